/*
 * Turns a URL string into one of the program's Connection wrappers. Null input throws
 * IllegalArgumentException, and URLs with the SMS prefix return null. Any other URL is parsed with
 * java.net.URL and opened with caching off and both input and output enabled.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class ConnectionFactory {

	private static String smsPrefix = "sms://";

	public static Connection open(String url) throws IOException {
		return openWithMode(url, 3);
	}

	public static Connection openWithMode(String url, int configTest) throws IOException {
		if (url == null) {
			throw new IllegalArgumentException();
		} else if (url.startsWith(smsPrefix)) {
			return null;
		} else {
			URL parsedUrl;
			try {
				parsedUrl = new URL(url);
			} catch (MalformedURLException e) {
				// A parse failure is rethrown as the program's own MalformedUrlException, without
				// the original cause.
				throw new MalformedUrlException();
			}

			URLConnection conn = parsedUrl.openConnection();
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// An HttpURLConnection gets the HTTP wrapper, and every other URLConnection gets the
			// stream wrapper.
			return conn instanceof HttpURLConnection ? new HttpConnection((HttpURLConnection) conn) : (conn instanceof URLConnection ? new StreamConnection(conn) : null);
		}
	}
}
