/*
 * Wraps an HttpURLConnection and forwards the request method, request headers, response code and
 * disconnect to it; the superclass UrlResponse is built from the same connection.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

final class HttpConnection extends UrlResponse implements HttpConnection2
{
    private HttpURLConnection connection = null;
    
    @Override
    public final void setRequestMethod(final String method) throws ProtocolException {
        this.connection.setRequestMethod(method);
    }
    
    @Override
    public final void setRequestProperty(final String field, final String newValue) {
        this.connection.setRequestProperty(field, newValue);
    }
    
    @Override
    public final void disconnect() {
        this.connection.disconnect();
    }
    
    @Override
    public final int getResponseCode() throws IOException {
        return this.connection.getResponseCode();
    }
    
    /**
     * The same connection is handed to UrlResponse and also kept here, so both act on one
     * connection.
     */
    protected HttpConnection(final HttpURLConnection connection) {
        super(connection);
        this.connection = connection;
    }
}
