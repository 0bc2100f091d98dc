package com.jalrorel.game.montezuma2;

/**
 * Signature of the SMS texts the game sends, checked by the SMS server. Its key is one of the
 * game's hidden constants and stays absent, so no signature is made and hash returns "".
 */
public final class Hasher {
	public static final int key = 0;

	public static String hash(String text) {
		return "";
	}
}
