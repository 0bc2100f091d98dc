/*
 * Minimal connection handle whose only operation is close; HttpConnector.open returns it.
 */
package com.jalrorel.game.montezuma2;

public interface Connection {
    void close();
}
