/*
 * Callback handed a Command and a Screen when a result arrives.
 */
package com.jalrorel.game.montezuma2;

public interface ResultListener {
    void onResult(Command cmd, Screen s);
}
