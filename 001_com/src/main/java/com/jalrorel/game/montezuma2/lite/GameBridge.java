package com.jalrorel.game.montezuma2.lite;

import android.app.Activity;

/**
 * Stand-in for the bridge between the outer loader and the packed game. The packed game and the
 * names that decode() hides are not part of this build, so decode() decodes nothing and no
 * connection is ever made: the loader cannot start anything here (README, "The start").
 */
final class GameBridge {
    /** The packed game's connection; it stays null because nothing connects. */
    static Object connection = null;

    /** Gives null: the hidden names stay hidden. */
    static String decode(String hidden) {
        return null;
    }

    /** Nothing to attach to without the packed game. */
    static void attach(Activity host) {
    }

    /** Never reached: connection stays null. */
    static void resumeConnection() {
    }

    /** Nothing to release. */
    static void onFinish() {
    }
}
