/*
 * Opens a Connection by passing the url and mode straight to HttpConnector.open.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;

public final class ResourceLoader {
	public static final Connection open(String url, int mode) throws IOException {
		return HttpConnector.open(url, mode);
	}
}
