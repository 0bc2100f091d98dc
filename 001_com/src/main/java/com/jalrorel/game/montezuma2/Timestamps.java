package com.jalrorel.game.montezuma2;

public class Timestamps
{
	/**
	 * Marks a request with no market id. Such requests are never registered for a response.
	 */
	public static long NO_REQUEST_ID = -1;
}
