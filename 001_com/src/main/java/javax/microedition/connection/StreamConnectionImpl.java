/*
 * Exposes a URLConnection's input and output as raw or data streams. Each open call asks the
 * URLConnection for its stream and wraps it where needed.
 */
package javax.microedition.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

class StreamConnectionImpl implements StreamConnection {
    protected URLConnection connection = null;

    protected StreamConnectionImpl(URLConnection conn) {
        this.connection = conn;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream() throws IOException {
        // URLConnection.getInputStream connects first if the connection is not connected yet.
        return this.connection.getInputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    /**
     * Writing needs output enabled on the URLConnection, which Connector sets through the mode.
     */
    public OutputStream openOutputStream() throws IOException {
        return this.connection.getOutputStream();
    }

    /**
     * Nothing is released here, so callers must close the streams they opened themselves.
     */
    public void close() {
    }
}
