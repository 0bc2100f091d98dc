/*
 * Extends TimeSource with the HTTP operations used here: setting the method and headers, and
 * reading the response status code.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.net.ProtocolException;

public abstract interface HttpRequest extends TimeSource {
	public abstract void setRequestMethod(String method) throws ProtocolException;
	public abstract void setRequestProperty(String key, String value);

	public abstract int getResponseCode() throws IOException;
}
