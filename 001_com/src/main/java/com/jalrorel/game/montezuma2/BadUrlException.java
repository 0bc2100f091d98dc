/*
 * Signals a URL string that java.net.URL cannot parse; HttpConnector.open throws it.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;

public class BadUrlException extends IOException {
    public BadUrlException() {
    }

}
