/*
 * Opens connections from URL strings. It checks the mode, parses the URL, opens a URLConnection
 * with caching turned off, and wraps the result as an HttpConnection for HTTP or as a
 * UrlConnectionWrapper for anything else.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnector {

    static private String smsPrefix = "sms://";

    public static Connection open(String url) throws IOException {
        return open(url, 3);
    }

    // mode: 1 = read, 2 = write, 3 = read/write
    public static Connection open(String url, int mode) throws IOException {

        if (null == url || (mode != 1 && mode != 3 && mode != 2)) {
            throw new IllegalArgumentException();
        }

        Connection connection = null;

        if (url.startsWith(smsPrefix)) {
            // sms connections are not opened here
        } else {
            URL urlObj;
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException e) {
                throw new BadUrlException();
            }
            URLConnection urlConn = urlObj.openConnection();
            urlConn.setUseCaches(false);

            // For HTTP, the input and output flags are set only when sdkVersion is below 14;
            // otherwise the URLConnection defaults of input on and output off stay in place.
            if (urlConn instanceof HttpURLConnection) {
                if (AppCtrl.sdkVersion < 14)
                    configure(urlConn, mode);
                connection = new HttpConnection((HttpURLConnection) urlConn);
            } else if (urlConn instanceof URLConnection) {
                configure(urlConn, mode);
                connection = new UrlConnectionWrapper(urlConn);
            }
        }
        return connection;
    }

    /**
     * Mode 1 enables input only, mode 2 enables output only, and mode 3 enables both.
     */
    private static void configure(URLConnection connection, int mode) {
        connection.setDoInput(mode == 1 || mode == 3);
        connection.setDoOutput(mode == 2 || mode == 3);
    }
}
