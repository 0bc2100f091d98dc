package com.jalrorel.game.montezuma2;

/**
 * Stand-in for the SSAD ads / interstitial manager. The ads services are not rebuilt: this class
 * only takes the calls of the game and shows no ad, so no listener is ever called.
 */
public final class GameRes {

	/** The answer a listener gets for an accepted ad; never sent here. */
	public static final Object YES = new Object();

	private GameRes() {
	}

	/** Sets up the ad slots. */
	public static void init(int slot, int type, int mode, int x, int y) {
	}

	/** Schedules an interstitial that would report to listener. */
	public static void schedule(int slot, int type, int mode, long interval, long delay, int width,
			int height, boolean modal, boolean repeat, int x, int y, ObjectListener listener) {
	}

	/** Shows the ad of a slot. */
	public static void select(int slot) {
	}

	/** Hides (true) or shows again (false) the ad of a slot. */
	public static void select(int slot, boolean hidden) {
	}

	/** Called once per frame by GameEngine2.update. */
	public static void refresh() {
	}

	/** Stops the ad worker. */
	public static void stop() {
	}
}
