/*
 * Connection wrapper whose getTime reports the content length of the underlying URLConnection, or
 * -1 when that length is unknown.
 */
package com.jalrorel.game.montezuma2;

import java.net.URLConnection;

class ContentConnection extends UrlConnectionWrapper implements TimeSource {

    protected ContentConnection(URLConnection conn) {
        super(conn);
    }

    @Override
    public long getTime() {
        return connection.getContentLength();
    }
}
