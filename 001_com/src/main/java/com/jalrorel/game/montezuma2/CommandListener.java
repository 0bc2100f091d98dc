/*
 * Callback invoked with a chosen command and the screen it came from.
 */
package com.jalrorel.game.montezuma2;

public interface CommandListener {
    void onCommand(Command command, GameScreen2 menu);
}
