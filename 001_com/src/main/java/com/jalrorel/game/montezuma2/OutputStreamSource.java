package com.jalrorel.game.montezuma2;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A resource that can be opened for writing.
 */
public interface OutputStreamSource extends Connection {
	/**
	 * Open an output stream to the resource
	 */
	public DataOutputStream openOutputStream() throws IOException;
}
