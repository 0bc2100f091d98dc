/*
 * Adapts a URLConnection to BaseConnection and reports its content length as a long, which is -1
 * when unknown.
 */
package com.jalrorel.game.montezuma2;

import java.net.URLConnection;

class UrlResponse extends UrlConnectionAdapter implements BaseConnection {
  protected UrlResponse(URLConnection conn) {
    super(conn);
  }

	@Override
	public final long getContentLength() {
		return this.connection.getContentLength();
	}
}
