/*
 * Holds screen-dependent layout and tuning values as mutable statics with defaults, which
 * applyScreenConfig overwrites from MainCanvas.screenWidth and screenHeight. The size checks run
 * in order and the first match wins, so a screen matching none keeps the defaults. It also keeps a
 * private copy of an int table, filled by setTable and read by getTableValue, plus a fixed sine
 * table.
 */
package unnamed;

import javax.microedition.midlet.AppCtrl;

public class ScreenConfig {
    public static boolean appEnabled = false;
    /**
     * Null until setTable runs, so getTableValue fails before then.
     */
    private static int[] table;
    public static int columns = 6;
    public static int layout = 1;
    public static int[] primaryIds = new int[]{156, 155};
    public static int rowHeight = 19;
    public static int[] secondaryIds = new int[]{137, 138};
    public static int[] spacing = new int[]{2, 8};
    public static int itemHeight = 56;
    public static int itemPadding = 16;
    public static int offsetAdjust = 0;
    public static int margin = 8;
    public static int[] thresholds = new int[]{0, 0,
            350, 500,
            500, 700,
            550, 900,
            550, 800,
            800, 1200,
            1400, 1400,
            1400, 1400,
            1400};
    /**
     * sequences and frames both have 17 rows, as thresholds has 17 entries; in each of the two
     * arrays only row 2 differs from the rest.
     */
    public static int[][] sequences = new int[][]{{4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 15, 9, 16, 10, 17, 11, 18, 12, 13, 19, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14},
            {4, 9, 10, 11, 12, 13, 14}};
    public static int[][] frames = new int[][]{{15, 16, 17},
            {15, 16, 17},
            {20, 21, 22},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17},
            {15, 16, 17}};
    /**
     * Twenty samples of one full sine period in 18-degree steps scaled by 1024: index 5 (90
     * degrees) is 1024 and index 15 is -1024.
     */
    public static final int[] sineTable = new int[]{0, 316, 601, 828, 973, 1024, 973, 828, 601, 316,
            0, -317, -602, -829, -974, -1024, -974, -829, -602, -317};

    /**
     * Copies element by element, so later changes to the caller's array do not reach table.
     */
    public static void setTable(int[] data) {
        int count = data.length;
        table = new int[count];
        for (int i = 0; i < count; i++) {
            table[i] = data[i];
        }
    }

    public static final int getTableValue(int index) {
        return table[index];
    }

    /**
     * Only assigns and never restores defaults, so a second call after a size change keeps values
     * from the first, such as margin 5.
     */
    public static void applyScreenConfig() {
        appEnabled = AppCtrl.d;
        if (MainCanvas.screenWidth >= 480 && MainCanvas.screenWidth < 800) {
            margin = 5;
            // margin and Tuning.limit are changed only in this 480 to 799 width branch.
            Tuning.limit = 100;
            columns = 10;
            primaryIds[0] = 152;
            primaryIds[1] = 151;
            rowHeight = 19;
            secondaryIds[0] = 137;
            secondaryIds[1] = 138;
            spacing[0] = 2;
            spacing[1] = 10;
            itemHeight = 58;
            itemPadding = 17;
            return;
        }
        // This branch catches widths 880 to 899 before the next check, so 880x540 gets 11 columns
        // while 900x540 falls through and gets 14.
        if (MainCanvas.screenWidth >= 800 && MainCanvas.screenWidth < 900) {
            columns = 11;
            layout = 3;
            primaryIds[0] = 137;
            primaryIds[1] = 151;
            rowHeight = 18;
            secondaryIds[0] = 152;
            secondaryIds[1] = 138;
            spacing[0] = 5;
            spacing[1] = 14;
            itemHeight = 76;
            itemPadding = 22;
            return;
        }
        if (MainCanvas.screenHeight == 540 && MainCanvas.screenWidth >= 880 && MainCanvas.screenWidth <= 960) {
            columns = 14;
            layout = 3;
            primaryIds[0] = 137;
            primaryIds[1] = 151;
            rowHeight = 18;
            secondaryIds[0] = 152;
            secondaryIds[1] = 138;
            spacing[0] = 5;
            spacing[1] = 14;
            itemHeight = 76;
            itemPadding = 22;
            // offsetAdjust is set only for this size.
            offsetAdjust = -9;
            return;
        }
        // Other heights at width 1024 match nothing, since the last branch needs 1100 or more;
        // 1024x768 keeps the defaults, such as 6 columns.
        if (MainCanvas.screenWidth == 1024 && MainCanvas.screenHeight > 500 && MainCanvas.screenHeight <= 600) {
            columns = 12;
            layout = 3;
            primaryIds[0] = 147;
            primaryIds[1] = 146;
            rowHeight = 18;
            secondaryIds[0] = 138;
            secondaryIds[1] = 137;
            spacing[0] = 5;
            spacing[1] = 13;
            itemHeight = 76;
            itemPadding = 22;
            return;
        }
        if (MainCanvas.screenWidth >= 1100) {
            columns = 16;
            layout = 3;
            primaryIds[0] = 147;
            primaryIds[1] = 146;
            rowHeight = 18;
            secondaryIds[0] = 138;
            secondaryIds[1] = 137;
            spacing[0] = 6;
            spacing[1] = 20;
            itemHeight = 76;
            itemPadding = 22;
        }
    }
}
