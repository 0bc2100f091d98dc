/*
 * Connection that can be both read and written.
 */
package javax.microedition.connection;

public interface StreamConnection extends InputConnection, OutputConnection {
}
