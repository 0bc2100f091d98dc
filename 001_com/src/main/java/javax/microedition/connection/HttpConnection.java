/*
 * HTTP view of a connection: set the request method and headers, then read the status code.
 */
package javax.microedition.connection;

import java.io.IOException;
import java.net.ProtocolException;

public interface HttpConnection extends ContentConnection {
    void setRequestMethod(String str) throws ProtocolException;

    void setRequestProperty(String str, String str2);

    int getResponseCode() throws IOException;
}
