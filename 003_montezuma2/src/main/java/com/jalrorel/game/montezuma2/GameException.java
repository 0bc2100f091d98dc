/*
 * A checked exception with no fields or messages of its own.
 */
package com.jalrorel.game.montezuma2;

public final class GameException extends Exception {
}
