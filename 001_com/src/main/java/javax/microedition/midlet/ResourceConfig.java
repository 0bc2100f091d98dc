package javax.microedition.midlet;

import android.graphics.Bitmap;

/**
 * Static build settings read by the engine. Only useLowMemory, debugMode and showLogo are
 * non-final, so they can change at run time. RGB_565 has no alpha channel, while ARGB_4444 keeps
 * alpha at 4 bits.
 */
public final class ResourceConfig {
	/**
	 * Specify Screen-specific resource folders order for use.
	 */
	public static final String[] screenFolders =  new String[] {
		"s6/",
		"s10/",
		"s11/",
		"s14/",
		"s12/",
		"s16/",
		"s16HD/",
	};
	
	/**
	 * Exclude a given list of ids from being loaded explicitly.
	 */
	public static final int[] excludedIds = new int[] {};
	
	/**
	 * Specify a chain of splash image paths, with none at all to disable this feature.
	 */
	public static final String[] splashPaths = new String[] {
		"/splash.png",
	};
	
	/**
	 * Specify a list of extra resource file paths.
	 */
	public static final String[] extraPaths = new String[] {
	};
	
	/**
	 * Decide the high-color format for the core engine.
	 */
	public static final Bitmap.Config highColorFormat = Bitmap.Config.RGB_565;
	
	/**
	 * Decide whether or not low-bit colour format should be used by the engine by default.
	 */
	public static boolean useLowMemory = false;
	
	/**
	 * Decide the low-color format for the core engine.
	 */
	public static final Bitmap.Config lowColorFormat = Bitmap.Config.ARGB_4444;
	
	/**
	 * Decide the raw chunk file bytes.
	 */
	public static final byte[][] rawChunks = null;
	
	/**
	 * Decide whether to show debug output or not.
	 */
	public static boolean debugMode = false;
	
	/**
	 * Decide whether to show logo on top of loading screen or not.
	 */
	public static boolean showLogo = true;
}
