/*
 * Holds global layout numbers: defaults from the field initializers, per-width overrides applied
 * by applyScreenLayout, and an entry table that setEntries fills and getEntry reads. setEntries
 * must run before getEntry, since entries starts out null.
 */
package com.jalrorel.game.montezuma2;

public final class LayoutConfig {
    private static int[] entries;
    public static int cellCount = 6;
    public static int variant = 1;
    public static int[] iconIds = new int[]{156, 155};
    public static int fontSize = 19;
    public static int[] altIconIds = new int[]{137, 138};
    public static int[] margins = new int[]{2, 8};
    public static int rowHeight = 56;
    public static int lineGap = 16;
    public static int offsetY = 0;
    public static int padding = 8;
    /**
     * prices, menuIds and menuIds2 each have 17 rows, so one index selects a matching row in all
     * three. Row 2 differs from the other rows in both menu tables.
     */
    public static int[] prices = new int[]{0, 0, 350, 500, 500, 700, 550, 900, 550, 800, 800, 1200, 1400, 1400, 1400, 1400, 1400};
    public static int[][] menuIds = new int[][]{{4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 15, 9, 16, 10, 17, 11, 18, 12, 13, 19, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}, {4, 9, 10, 11, 12, 13, 14}};
    public static int[][] menuIds2 = new int[][]{{15, 16, 17}, {15, 16, 17}, {20, 21, 22}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}, {15, 16, 17}};
    /**
     * Twenty steps of 18 degrees over one full period, scaled so the peak is 1024: index 5 gives
     * 1024 and index 15 gives -1024.
     */
    public static final int[] sineTable = new int[]{0, 316, 601, 828, 973, 1024, 973, 828, 601, 316, 0, -317, -602, -829, -974, -1024, -974, -829, -602, -317};

    public static final int getEntry(int index) {
        return entries[index];
    }

    /**
     * Picks a band by screen width: 480-799, 800-899, 900-999, 1000-1199, or 1200 and up. Widths
     * under 480 keep the current values. Fields a band does not assign keep their previous values.
     * Only the 900-999 band sets offsetY, and only the 480-799 band sets padding and
     * LayoutSettings.scale while leaving variant alone.
     */
    public static void applyScreenLayout() {
        if (ScreenManager.screenWidth >= 480 && ScreenManager.screenWidth < 800) {
            padding = 5;
            LayoutSettings.scale = 100;
            cellCount = 10;
            iconIds[0] = 152;
            iconIds[1] = 151;
            fontSize = 19;
            altIconIds[0] = 137;
            altIconIds[1] = 138;
            margins[0] = 2;
            margins[1] = 10;
            rowHeight = 58;
            lineGap = 17;
        } else if (ScreenManager.screenWidth >= 800 && ScreenManager.screenWidth < 900) {
            cellCount = 11;
            variant = 3;
            iconIds[0] = 137;
            iconIds[1] = 151;
            fontSize = 18;
            altIconIds[0] = 152;
            altIconIds[1] = 138;
            margins[0] = 5;
            margins[1] = 14;
            rowHeight = 76;
            lineGap = 22;
        } else if (ScreenManager.screenWidth >= 900 && ScreenManager.screenWidth < 1000) {
            // Same as the 800-899 band, except for 14 cells and an offsetY of -9.
            cellCount = 14;
            variant = 3;
            iconIds[0] = 137;
            iconIds[1] = 151;
            fontSize = 18;
            altIconIds[0] = 152;
            altIconIds[1] = 138;
            margins[0] = 5;
            margins[1] = 14;
            rowHeight = 76;
            lineGap = 22;
            offsetY = -9;
        } else if (ScreenManager.screenWidth >= 1000 && ScreenManager.screenWidth < 1200) {
            cellCount = 12;
            variant = 3;
            iconIds[0] = 147;
            iconIds[1] = 146;
            fontSize = 18;
            altIconIds[0] = 138;
            altIconIds[1] = 137;
            margins[0] = 5;
            margins[1] = 13;
            rowHeight = 76;
            lineGap = 22;
        } else if (ScreenManager.screenWidth >= 1200) {
            cellCount = 16;
            variant = 3;
            iconIds[0] = 147;
            iconIds[1] = 146;
            fontSize = 18;
            altIconIds[0] = 138;
            altIconIds[1] = 137;
            margins[0] = 6;
            margins[1] = 20;
            rowHeight = 76;
            lineGap = 22;
        }
    }

    /**
     * Copies into a new array element by element, so later changes to the caller's array do not
     * reach entries. An empty array gives an empty table.
     */
    public static void setEntries(int[] entryIds) {
        int count = entryIds.length;
        entries = new int[count];

        for (int i = 0; i < count; i++) {
            entries[i] = entryIds[i];
        }
    }
}
