/*
 * Adds content length to the stream wrapper by asking the wrapped URLConnection.
 */
package javax.microedition.connection;

import java.net.URLConnection;

class ContentConnectionImpl extends StreamConnectionImpl implements ContentConnection {
    protected ContentConnectionImpl(URLConnection conn) {
        super(conn);
    }

    public long getLength() {
        // URLConnection returns -1 when the length is unknown, and that value is passed through
        // unchanged.
        return (long) this.connection.getContentLength();
    }
}
