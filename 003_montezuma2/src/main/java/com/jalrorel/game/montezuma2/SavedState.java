/*
 * restore keeps a copy of its bundle and sets restored, clear resets both, and saveState passes
 * the outgoing bundle to GameUtils.storeBundle.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;

/**
 * Stores activity state.
 */
public class SavedState {
    public boolean restored;
    Bundle bundle;

    SavedState() {
        restored = false;
        bundle = null;
    }

    public void clear() {
        restored = false;
        bundle = null;
    }

    public void restore(Bundle savedInstanceState) {
        // A null bundle leaves the earlier state as it was.
        if (savedInstanceState != null) {
            restored = true;
            bundle = new Bundle(savedInstanceState);
        }
    }

    public void saveState(Bundle saveState) {
        GameUtils.storeBundle(saveState);
    }
}
