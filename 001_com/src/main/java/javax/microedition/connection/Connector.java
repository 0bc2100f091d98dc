package javax.microedition.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.microedition.midlet.AppCtrl;

public class Connector {
    private static String SMS_PREFIX = "sms://";

    public static Connection open(String str) throws IOException {
        // Defaults to mode 3, so the connection is opened for both reading and writing.
        return open(str, 3);
    }

    public static Connection open(String url, int mode) throws IOException {
        Connection result = null;
        // Only modes 1, 2 and 3 are accepted; any other value, or a null url, raises
        // IllegalArgumentException before anything is opened.
        if (url == null || !(mode == 1 || mode == 3 || mode == 2)) {
            throw new IllegalArgumentException();
        } else if (url.startsWith(SMS_PREFIX)) {
            // sms:// connections are not supported
            return null;
        } else {
            URL urlCon;
            try {
                urlCon = new URL(url);
            } catch (MalformedURLException e2) {
                throw new InvalidUrlException();
            }
            URLConnection conn = urlCon.openConnection();
            conn.setUseCaches(false);
            if (conn instanceof HttpURLConnection) {
                // On SDK 14 and later, HTTP connections keep URLConnection's default input and
                // output flags instead of the ones derived from mode.
                if (AppCtrl.sdkVersion < 14) {
                    configure(conn, mode);
                }
                result = new HttpConnectionImpl((HttpURLConnection) conn);
            } else if (conn instanceof URLConnection) {
                configure(conn, mode);
                result = new StreamConnectionImpl(conn);
            }
            return result;
        }
    }

    // mode 1 = read, 2 = write, 3 = read/write
    private static void configure(URLConnection conn, int mode) {
        conn.setDoInput(mode == 1 || mode == 3);
        conn.setDoOutput(mode == 2 || mode == 3);
    }
}
