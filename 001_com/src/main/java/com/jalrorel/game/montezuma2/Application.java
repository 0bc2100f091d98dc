package com.jalrorel.game.montezuma2;

/**
 * Registry of the listener that AppCtrl hands the Activity's saved state: it writes the state
 * when Android saves it and gets it back when the Activity is created again.
 */
public final class Application {
    static StateSaveable hibernateListener;

    public static void hibernateListenerSet(StateSaveable listener) {
        hibernateListener = listener;
        AppCtrl.restoreState();
    }
}
