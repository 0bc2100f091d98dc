/*
 * Adapts a URLConnection to the project's stream interfaces, returning data streams over the
 * connection's input and output.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

class UrlConnectionWrapper implements CombinedListener {

    protected URLConnection connection = null;

    protected UrlConnectionWrapper(URLConnection conn) {
        connection = conn;
    }

    /**
     * Each call asks the connection for its input stream again and wraps it in a new
     * DataInputStream.
     */
    @Override
    public DataInputStream openStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public DataOutputStream openOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream2());
    }

    public OutputStream openOutputStream2() throws IOException {
        return connection.getOutputStream();
    }

    /**
     * Does nothing here; HttpConnection overrides it to disconnect.
     */
    @Override
    public void close() {
    }
}
