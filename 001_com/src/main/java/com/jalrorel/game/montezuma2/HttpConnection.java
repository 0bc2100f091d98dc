/*
 * HTTP form of the connection wrapper. It keeps the same URLConnection a second time as an
 * HttpURLConnection to expose the response code, the request method and request headers.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

class HttpConnection extends ContentConnection implements HttpRequest {

    protected HttpURLConnection connection2 = null;

    protected HttpConnection(HttpURLConnection conn) {
        super(conn);
        connection2 = conn;
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection2.getResponseCode();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        connection2.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String prop, String value) {
        connection2.setRequestProperty(prop, value);
    }

    /**
     * Unlike the base wrapper, whose close does nothing, closing here disconnects the HTTP
     * connection.
     */
    @Override
    public void close() {
        connection2.disconnect();
    }
}
