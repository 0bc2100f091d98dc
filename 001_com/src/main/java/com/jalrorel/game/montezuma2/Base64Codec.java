package com.jalrorel.game.montezuma2;

/**
 * Decoder of the game's own encoded constants (Base64 followed by the chained XOR of
 * Bootstrap.decodeStream). Those constants stay hidden, so both members decode nothing: the byte
 * form returns an empty array and the text form returns null, and a caller finds no key, prefix
 * or value in them.
 */
public final class Base64Codec {
	public static byte[] decode(String text, int key, boolean flag) {
		return new byte[0];
	}

	public static String decode(byte[] data, boolean flag) {
		return null;
	}
}
