/*
 * Holds process-wide display settings and constant tables: asset folder prefixes, splash image
 * paths, reusable empty arrays and two bitmap configs. The static block turns large assets on and
 * debug and HD off when the class loads.
 */
package com.jalrorel.game.montezuma2;

import android.graphics.Bitmap;

public final class GameConfig
{
    public static boolean debugMode;
    public static boolean useLargeAssets;
	public static boolean hdMode;

    public static final String assetFolders[] = {
        "s6/", "s10/", "s11/", "s14/", "s12/", "s16/", "s16HD/"
    };
    public static final int emptyInts[] = new int[0];
    public static final String splashPaths[] = {
        "/splash" + ".png"
    };
    public static final String emptyStrings[] = new String[0];

    public final static Bitmap.Config rgb565 = android.graphics.Bitmap.Config.RGB_565;

    public final static Bitmap.Config argb4444 = android.graphics.Bitmap.Config.ARGB_4444;
    public static final byte nullBytes[][] = (byte[][])null;

    static {
		useLargeAssets = true;
		debugMode = false;
		hdMode = false;

    }
}
