/*
 * HTTP layer on top of BaseConnection: set the request method and headers, then read the status
 * code.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.net.ProtocolException;

public interface HttpConnection2 extends BaseConnection{
	void setRequestMethod(String method) throws ProtocolException;


	void setRequestProperty(String key, String value);

	int getResponseCode() throws IOException;
}
