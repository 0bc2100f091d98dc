/*
 * Connection that can be written through a DataOutputStream.
 */
package javax.microedition.connection;

import java.io.DataOutputStream;
import java.io.IOException;

public interface OutputConnection extends Connection {
    DataOutputStream openDataOutputStream() throws IOException;
}
