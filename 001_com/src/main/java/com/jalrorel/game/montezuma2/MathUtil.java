/*
 * Integer-only helpers for the game: a bounded random number, 16.16 fixed-point conversion and
 * arithmetic, an integer square root, an angle lookup from a scaled-cosine table, nearest-item
 * search for directional focus movement, nearest-neighbour image scaling, time formatting and
 * rectangle shifting. The angle path runs from findNearest through angleBetween, which combines
 * sqrt and cosToAngle. BaseScreen.setFocus uses the LayoutBox overload of findNearest to move the
 * selection. The only shared state is the static random generator, seeded from the clock when the
 * class loads.
 */
package com.jalrorel.game.montezuma2;

import java.util.Random;

public final class MathUtil {
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Entries fall from 100 to -100 over 180 slots, and cosToAngle treats the slot index as the
     * angle, so the table must stay non-increasing for its bracket search to work.
     */
    private static final int[] cosTable = new int[]{
        100, 100, 99, 99, 99, 99, 99, 99, 99, 98,
        98, 98, 97, 97, 97, 96, 96, 95, 95, 94,
        93, 93, 92, 92, 91, 90, 89, 89, 88, 87,
        86, 85, 84, 83, 82, 81, 80, 79, 78, 77,
        76, 75, 74, 73, 71, 70, 69, 68, 66, 65,
        64, 62, 61, 60, 58, 57, 55, 54, 53, 51,
        50, 48, 46, 45, 43, 42, 40, 39, 37, 35,
        34, 32, 30, 29, 27, 25, 24, 22, 20, 19,
        17, 15, 13, 12, 10, 8, 7, 5, 3, 1,
        0, -1, -3, -5, -6, -8, -10, -12, -13, -15,
        -17, -18, -20, -22, -24, -25, -27, -29, -30, -32,
        -34, -35, -37, -38, -40, -42, -43, -45, -46, -48,
        -49, -51, -52, -54, -55, -57, -58, -60, -61, -62,
        -64, -65, -66, -68, -69, -70, -71, -73, -74, -75,
        -76, -77, -78, -79, -80, -81, -82, -83, -84, -85,
        -86, -87, -88, -89, -89, -90, -91, -91, -92, -93,
        -93, -94, -95, -95, -96, -96, -96, -97, -97, -98,
        -98, -98, -99, -99, -99, -99, -99, -99, -99, -100
    };

    /**
     * Returns a value in 0..bound-1 for a positive bound by first folding non-positive raw values
     * to a non-negative remainder; e.g. raw -7 with bound 5 gives -(-2)=2, then 2%5=2. A bound of
     * zero throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        int value = random.nextInt();
        if (value <= 0) {
            value = -(value % bound);
        }
        return value % bound;
    }

    /**
     * In 16.16 fixed point the low 16 bits hold the fraction, so toFixed(3) is 196608, and
     * fromFixed drops the fraction by arithmetic shift, which rounds negatives toward minus
     * infinity.
     */
    final public static int toFixed(int pixels)    { return pixels << 16; }

    final public static int fromFixed(int fixed)   { return fixed >> 16; }

    /**
     * Widening to long before the shift keeps the numerator from overflowing; a zero den throws
     * ArithmeticException.
     */
    final public static int divFixed(int num, int den) {
        return (int)(((long) num << 16) / den);
    }

    /**
     * The 64-bit product is shifted back to 16.16, e.g. 3.0 (196608) times 0.5 (32768) gives
     * 98304, which is 1.5.
     */
    final public static int mulFixed(int a, int b) { return (int)(((long)a * b) >> 16); }

    final public static int abs(int x)             { return x < 0 ? -x : x; }

    final public static int sign(int x)            { return x == 0 ? 0 : x < 0 ? -1 : 1; }

    /**
     * Newton iteration on integers that stops once the estimate no longer shrinks, giving the
     * floor square root; e.g. n=10 goes 10, 5, 3, 3 and returns 3. Zero and negative input return
     * 0.
     */
    public static int sqrt(int n) {
        if (n > 0) {
            int r = n;
            int l = n;
            while (true) {
                r = (r + n / r) >> 1;
                if (l <= r) {
                    break;
                }
                l = r;
            }
            return l;
        }
        return 0;
    }

    /**
     * Returns the first index whose table value and the next one bracket cos, so the result lies
     * in 0..178; e.g. cos 0 matches at index 89 (values 1 then 0). A value outside -100..100
     * matches nothing and gives 0.
     */
    public static int cosToAngle(int cos) {
        for (int i = 0; i < 179; i++) {
            if (cosTable[i] >= cos && cosTable[i + 1] <= cos) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Measures the direction from a to b against the reference vector (-100, 0), so b at smaller x
     * on the same row gives 0, and results with b at larger y are mirrored to 360 minus the angle.
     * E.g. a=(0,0), b=(0,10): dot 0, cos 0, angle 89, then uy>0 turns it into 271. The points must
     * differ because their distance is a divisor; findNearest avoids calling it for coincident
     * points.
     */
    public static int angleBetween(int ax, int ay, int bx, int by) {
        int ux = bx - ax;
        int uy = by - ay;
        int dot = -100 * ux + 0 * uy;
        int angle = cosToAngle((dot * 100) / (sqrt(10000) * sqrt(ux * ux + uy * uy)));
        if (-100 * uy + 0 * ux < 0) {
            angle = 360 - angle;
        }
        return angle;
    }

    /**
     * Linear interpolation in integers, multiplying before dividing to keep precision; e.g. a=10,
     * b=20, total=4, elapsed=1 gives 12. A zero total jumps straight to b.
     */
    public static final int lerp(int a, int b, int total, int elapsed) {
        if (total == 0) {
            return b;
        }
        return a + (b - a) * elapsed / total;
    }

    /**
     * Picks, among the rows of rects, the one closest to rects[idx] that lies inside the 90-degree
     * cone for dir, each row being read as an (x, y) point: 1 selects smaller x, 0 larger x, 2
     * smaller y and 3 larger y. Null rows are skipped. A dir outside 0..3, or one whose activeDirs
     * entry is not 1, finds nothing, so idx comes back unchanged.
     */
    public static int findNearest(int idx, int dir, int[][] rects, int[] activeDirs) {
        int n = 0;
        int[][] results = new int[rects.length][5];
        if (dir >= 0 && dir <= 3) {
            int total = rects.length;
            for (int i = 0; i < total; i++) {
                if (rects[i] != null) {
                    boolean inCone = false;
                    int dx = rects[idx][0] - rects[i][0];
                    int dy = rects[idx][1] - rects[i][1];
                    int angle = 0;
                    if (dir >= 0 && dir <= 3 && activeDirs[dir] == 1) {
                        if (idx != i) {
                            // A coincident point gets -1, which falls in no cone, instead of
                            // reaching angleBetween with a zero distance.
                            angle = (dx == 0 && dy == 0) ? -1 : angleBetween(rects[idx][0], rects[idx][1], rects[i][0], rects[i][1]);
                        }
                        if (dir == 0 && angle > 135 && angle <= 225) {
                            inCone = true;
                        }
                        if (dir == 1 && ((angle < 45 && angle >= 0) || angle >= 315)) {
                            inCone = true;
                        }
                        if (dir == 2 && angle >= 45 && angle <= 135) {
                            inCone = true;
                        }
                        if (dir == 3 && angle > 225 && angle < 315) {
                            inCone = true;
                        }
                    }
                    if (i != idx && inCone) {
                        results[n][0] = i;
                        results[n][1] = sqrt(dx * dx + dy * dy);
                        results[n][2] = angle;
                        results[n][3] = abs(dx);
                        results[n][4] = abs(dy);
                        n++;
                    }
                }
            }
        }
        // Only candidates nearer than 10000 count, and the strict comparison keeps the
        // lowest-index one on a tie.
        int nearestDist = 10000;
        if (n != 0) {
            idx = 0;
            for (int i = 0; i < n; i++) {
                if (results[i][1] < nearestDist) {
                    nearestDist = results[i][1];
                    idx = results[i][0];
                }
            }
        }
        return idx;
    }

    /**
     * Runs the same search over the first count boxes using their centres, and also skips boxes
     * that are not visible; BaseScreen.setFocus calls it with all four directions enabled.
     */
    public static int findNearest(int idx, int dir, LayoutBox[] boxes, int count, int[] activeDirs) {
        int n = 0;
        int[][] results = new int[count][5];
        if (dir >= 0 && dir <= 3) {
            int total = count;
            for (int i = 0; i < total; i++) {
                if (boxes[i] != null && boxes[i].visible) {
                    boolean inCone = false;
                    int dx = boxes[idx].center[0] - boxes[i].center[0];
                    int dy = boxes[idx].center[1] - boxes[i].center[1];
                    int angle = 0;
                    if (dir >= 0 && dir <= 3 && activeDirs[dir] == 1) {
                        if (idx != i) {
                            angle = (dx == 0 && dy == 0) ? -1 : angleBetween(boxes[idx].center[0], boxes[idx].center[1], boxes[i].center[0], boxes[i].center[1]);
                        }
                        if (dir == 0 && angle > 135 && angle <= 225) {
                            inCone = true;
                        }
                        if (dir == 1 && ((angle < 45 && angle >= 0) || angle >= 315)) {
                            inCone = true;
                        }
                        if (dir == 2 && angle >= 45 && angle <= 135) {
                            inCone = true;
                        }
                        if (dir == 3 && angle > 225 && angle < 315) {
                            inCone = true;
                        }
                    }
                    if (i != idx && inCone) {
                        results[n][0] = i;
                        results[n][1] = sqrt(dx * dx + dy * dy);
                        results[n][2] = angle;
                        results[n][3] = abs(dx);
                        results[n][4] = abs(dy);
                        n++;
                    }
                }
            }
        }
        int nearestDist = 10000;
        if (n != 0) {
            idx = 0;
            for (int i = 0; i < n; i++) {
                if (results[i][1] < nearestDist) {
                    nearestDist = results[i][1];
                    idx = results[i][0];
                }
            }
        }
        return idx;
    }

    /**
     * Nearest-neighbour scaling with a 10-bit fractional step; e.g. a 100-pixel row scaled to 50
     * gives a ratio of 2048, so each output pixel advances two source pixels. One source row is
     * fetched per output row, and the result is packed row-major, dstWidth*dstHeight long.
     */
    public static int[] scaleImage(GameImage2 img, int dstWidth, int dstHeight) {
        int[] dstPixels = new int[dstWidth * dstHeight];
        int srcWidth = img.getWidth();
        int srcHeight = img.getHeight();
        int[] srcRowBuf = new int[srcWidth];
        int xRatio = (srcWidth << 10) / dstWidth;
        int yRatio = (srcHeight << 10) / dstHeight;
        int dstRow = 0;
        int sy = 0;
        for (int dy = 0; dy < dstHeight; dy++) {
            int srcY = sy >> 10;
            // Clamps indices that accumulated rounding could push past the last source row or
            // column.
            if (srcY >= srcHeight) {
                srcY = srcHeight - 1;
            }
            img.getRGB(srcRowBuf, 0, srcWidth, 0, srcY, srcWidth, 1);
            int sx = 0;
            for (int dx = 0; dx < dstWidth; dx++) {
                int srcX = sx >> 10;
                if (srcX >= srcWidth) {
                    srcX = srcWidth - 1;
                }
                dstPixels[dstRow] = srcRowBuf[srcX];
                sx += xRatio;
                dstRow++;
            }
            sy += yRatio;
        }
        return dstPixels;
    }

    /**
     * Formats as MM:SS without wrapping minutes, e.g. 125 gives 02:05 and 6000 gives 100:00.
     */
    public static String formatMinutes(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        String result = (minutes < 10 ? "0" : "") + Integer.toString(minutes) + ":";
        result += (seconds < 10 ? "0" : "") + Integer.toString(seconds);
        return result;
    }
    /**
     * Formats as D:HH:MM, dropping seconds and leaving days unpadded; e.g. 90061 is 1 day, 1 hour
     * and 1 minute, so 1:01:01.
     */
    public static String formatDuration(int totalSeconds) {
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600 % 24;
        int days = totalSeconds / 86400;
        String minutesStr = Integer.toString(minutes);
        if (minutes < 10) {
            minutesStr = "0" + minutesStr;
        }
        String hoursStr = Integer.toString(hours);
        if (hours < 10) {
            hoursStr = "0" + hoursStr;
        }
        return Integer.toString(days) + ":" + hoursStr + ":" + minutesStr;
    }


    /**
     * Shifts every row from start to the end, treating entries 0 and 2 as x and entries 1 and 3 as
     * y, so each row needs at least four entries.
     */
    public static void offsetRects(int[][] rects, int start, int shiftX, int shiftY) {
        int count = rects.length;
        for (int i = start; i < count; i++) {
            rects[i][0] += shiftX;
            rects[i][1] += shiftY;
            rects[i][2] += shiftX;
            rects[i][3] += shiftY;
        }
    }

}
