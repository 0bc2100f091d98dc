/*
 * Activity2 whose event and message handlers ignore their input.
 */
package com.jalrorel.game.montezuma2;

public final class NullEventListener extends Activity2 {
    static {
        new Command("", 4, 0);
    }

    @Override
    public final void onEvent(Command c) {
    }

    @Override
    public final void onMessage(ResultListener r) {
    }
}
