/*
 * Minimal connection contract: anything this API opens can be closed.
 */
package javax.microedition.connection;

public interface Connection {
    void close();
}
