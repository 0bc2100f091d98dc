/*
 * Connection that can be read through a DataInputStream.
 */
package javax.microedition.connection;

import java.io.DataInputStream;
import java.io.IOException;

public interface InputConnection extends Connection {
    DataInputStream openDataInputStream() throws IOException;
}
