/*
 * Supplies data as a DataInputStream through openStream, and can also be closed and reset.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;

public interface DataSource
extends Closeable,
Resettable {
    public DataInputStream openStream() throws IOException;
}
