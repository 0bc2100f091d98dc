/*
 * Holds a wall-clock millisecond timestamp that AppLoader.render refreshes through updateTimestamp
 * on each rendered frame, and hands it out truncated to a non-negative int.
 */
package com.jalrorel.game.engine;

import java.util.Calendar;

public class FrameClock {
	protected static long timestamp;

	public static int getTimestamp() {
		return Math.abs((int) timestamp);
	}

	public static int elapsedSince(int time) {
		return Math.abs(getTimestamp() - time);
	}

	public static void updateTimestamp() {
		Calendar cal = Calendar.getInstance();
		timestamp = cal.getTime().getTime();
	}
}
