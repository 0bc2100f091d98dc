/*
 * Base checked exception for record store failures, with an optional message.
 */
package com.jalrorel.game.montezuma2;

public class StoreException extends Exception {
    public StoreException() {
    }

    public StoreException(String myMessage) {
        super(myMessage);
    }

}
