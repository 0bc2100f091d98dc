/*
 * Wraps an HttpURLConnection and forwards the HTTP-specific calls to it. The stream methods come
 * from the parent classes, which operate on the same object.
 */
package javax.microedition.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

class HttpConnectionImpl extends ContentConnectionImpl implements HttpConnection {
    /**
     * Same object as the inherited connection field, kept with its HTTP type so the forwarding
     * methods need no casts.
     */
    protected HttpURLConnection connection3 = null;

    protected HttpConnectionImpl(HttpURLConnection conn) {
        super(conn);
        this.connection3 = conn;
    }

    public int getResponseCode() throws IOException {
        return this.connection3.getResponseCode();
    }

    public void setRequestMethod(String method) throws ProtocolException {
        this.connection3.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        this.connection3.setRequestProperty(key, value);
    }

    public void close() {
        // Unlike the parent, whose close does nothing, this disconnects the underlying HTTP
        // connection.
        this.connection3.disconnect();
    }
}
