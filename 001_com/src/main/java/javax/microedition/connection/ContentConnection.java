/*
 * Stream connection that can also report the length of its content.
 */
package javax.microedition.connection;

public interface ContentConnection extends StreamConnection {
    long getLength();
}
