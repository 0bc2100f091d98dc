/*
 * Checked exception for application errors, created with or without a message.
 */
package com.jalrorel.game.montezuma2;

public final class AppException extends Exception {

    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }
}
