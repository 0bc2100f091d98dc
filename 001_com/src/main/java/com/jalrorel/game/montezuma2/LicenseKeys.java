package com.jalrorel.game.montezuma2;

/**
 * Hidden key names and seed of the licence check values (LocalizedStrings.checkValues), and the
 * keyed checksum of the update request. The keys are hidden constants and stay absent: the one
 * key the callers read is empty, the seed is 0, and hash gives 0.
 */
public final class LicenseKeys {
	public static final byte[][] nameChunks = {{}};
	public static final int secret = 0;

	public static long hash(String text) {
		return 0L;
	}
}
