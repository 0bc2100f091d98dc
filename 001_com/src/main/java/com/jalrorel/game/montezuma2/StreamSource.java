/*
 * A Connection that can be opened as a DataInputStream, which may throw IOException.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;

public abstract interface StreamSource
  extends Connection
{
  public abstract DataInputStream openStream()
    throws IOException;
}
