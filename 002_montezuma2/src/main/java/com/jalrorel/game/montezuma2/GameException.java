/*
 * A checked exception for game errors, with an optional message.
 */
package com.jalrorel.game.montezuma2;

public final class GameException extends Exception {
    public GameException() {}
    public GameException(String message) {
        super(message);
    }
}
