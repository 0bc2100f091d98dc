/*
 * Static resource tables: level directory prefixes, shared empty int and String arrays, the splash
 * image path and a byte table.
 */
package com.jalrorel.game.montezuma2;

public final class ResourceConfig {

    public static final String[] levelDirs = {"s6/", "s10/", "s11/", "s14/", "s12/", "s16/", "s17/"};
    public static final int[] emptyIntArray = new int[0];
    public static final String[] splashPaths = {"/splash.png"};
    public static final String[] emptyStringArray = new String[]{};
    public static final byte[][] extensionBytes = new byte[][]{new byte[]{0, 5, 46, 42, 103, 46, 108}};
}
