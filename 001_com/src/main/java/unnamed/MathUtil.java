/*
 * Shared integer math: a bounded random number, 16.16 fixed point, a Newton square root, a degree
 * lookup in a cosine table, nearest-neighbour image scaling, time formatting and box offsetting.
 * For focus navigation, findNearest and findNearestEntity use angleBetween to place each candidate
 * in one of four sectors around the source. They then pick the closest candidate by a distance
 * that also comes from sqrt. No floating point is used anywhere.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Image;

public final class MathUtil {

  private static Random random = new Random(System.currentTimeMillis());

  // Cosine of each whole degree, scaled by 100.
  private static final int[] cosTable = {100, 100, 99, 99, 99, 99, 99, 99, 99, 98, 98, 98, 97, 97, 97, 96, 96, 95, 95, 94, 93, 93, 92, 92, 91, 90, 89, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79, 78, 77, 76, 75, 74, 73, 71, 70, 69, 68, 66, 65, 64, 62, 61, 60, 58, 57, 55, 54, 53, 51, 50, 48, 46, 45, 43, 42, 40, 39, 37, 35, 34, 32, 30, 29, 27, 25, 24, 22, 20, 19, 17, 15, 13, 12, 10, 8, 7, 5, 3, 1, 0, -1, -3, -5, -6, -8, -10, -12, -13, -15, -17, -18, -20, -22, -24, -25, -27, -29, -30, -32, -34, -35, -37, -38, -40, -42, -43, -45, -46, -48, -49, -51, -52, -54, -55, -57, -58, -60, -61, -62, -64, -65, -66, -68, -69, -70, -71, -73, -74, -75, -76, -77, -78, -79, -80, -81, -82, -83, -84, -85, -86, -87, -88, -89, -89, -90, -91, -91, -92, -93, -93, -94, -95, -95, -96, -96, -96, -97, -97, -98, -98, -98, -99, -99, -99, -99, -99, -99, -99, -100};

  public static int nextRandom(int bound) {
    // Non-positive draws are negated after the modulo, so the result lies in 0..bound-1; a bound
    // of 0 throws ArithmeticException.
    int nextInt = random.nextInt();
    return (nextInt <= 0 ? -(nextInt % bound) : nextInt) % bound;
  }

  // 16.16 fixed-point helpers.
  public static final int toFixed(int value) {
    return value << 16;
  }

  public static final int fromFixed(int value) {
    return value >> 16;
  }

  public static final int fixedDivide(int a, int b) {
    // The dividend is widened to long before the shift so its high bits survive;
    // fixedDivide(3<<16, 2<<16) gives 98304, which is 1.5.
    return (int) (((long) a << 16) / b);
  }

  public static final int fixedMultiply(int a, int b) {
    // The product is formed in long and then shifted back; 98304 (1.5) times 131072 (2.0) gives
    // 196608 (3.0).
    return (int) ((long) a * b >> 16);
  }

  public static final int abs(int value) {
    return value < 0 ? -value : value;
  }

  public static final int signum(int value) {
    return value == 0 ? 0 : value < 0 ? -1 : 1;
  }

  // Integer square root by Newton's iteration.
  public static int sqrt(int value) {
    // Input of zero or below returns 0. Tracing 10: the guesses run 10, 5, 3, 3, and the loop
    // stops once the guess no longer shrinks, returning 3, the floor of the root.
    int r = 0;
    if (value > 0) {
      int r1 = value;
      int r2 = value;
      do {
        int v = r1 + value / r1;
        r1 = v >> 1;
        r = r2;
        r2 = r1;
      } while (r > r1);
    }
    return r;
  }

  /**
   * Returns the first degree i whose pair of entries brackets value from above, so 100 gives 0 and
   * 0 gives 89; a value no pair brackets gives 0.
   */
  public static int lookupAngle(int value) {
    int index = 0;
    for (int i = 0; i < 179; i++) {
      if (cosTable[i] >= value && cosTable[i + 1] <= value) {
        index = i;
        break;
      }
    }
    return index;
  }

  public static int angleBetween(int sx, int sy, int dx, int dy) {
    int relX = dx - sx;
    int relY = dy - sy;
    // sqrt(10000) is 100, the table's scale, so cosValue is -100*relX/length: the cosine between
    // the offset and the negative x axis. A zero-length offset would divide by zero, which is why
    // callers skip coincident points.
    int denom = sqrt(10000) * sqrt(relX * relX + relY * relY);
    int cosValue = (-100 * relX + 0 * relY) * 100 / denom;
    int angle = lookupAngle(cosValue);
    // Offsets with positive y are mirrored into the upper half of the circle. Traced: a point 10
    // to the left gives 0, a point 10 up (smaller y) gives 89, and a point 10 down gives 271.
    if (-100 * relY + 0 * relX < 0) {
      angle = 360 - angle;
    }
    return angle;
  }

  public static final int interpolate(int a, int b, int t, int offset) {
    // A t of 0 returns b outright to avoid dividing by zero; otherwise (b-a)*offset/t is added to
    // a.
    return t != 0 ? a + (b - a) * offset / t : b;
  }

  /**
   * From the angles above, direction 1 takes points with smaller x (below 45 or from 315), 2
   * smaller y (45..135), 0 larger x (over 135 up to 225) and 3 larger y (over 225, under 315).
   * Only directions flagged 1 in validDirections can match. Null boxes are skipped, but
   * boxes[sourceIndex] must be non-null.
   */
  public static int findNearest(int sourceIndex, int direction, int[][] boxes, int[] validDirections) {
    int nearestIndex = sourceIndex;
    int matchCount = 0;

    int total = boxes.length;

    int[][] candidates = new int[total][5];

    if (direction >= 0 && direction <= 3) {
      for (int i = 0; i < total; i++) {
        if (boxes[i] != null) {
          boolean directionValid = false;
          int relX = boxes[sourceIndex][0] - boxes[i][0];
          int relY = boxes[sourceIndex][1] - boxes[i][1];
          int angle = 0;

          if (direction >= 0 && direction <= 3 && validDirections[direction] == 1) {
            if (sourceIndex != i) {
              // Coincident points get angle -1, which falls in no sector, so they are never
              // chosen.
              angle = (relX == 0 && relY == 0) ? -1 : angleBetween(boxes[sourceIndex][0], boxes[sourceIndex][1], boxes[i][0], boxes[i][1]);
            }

            if (direction == 0 && angle > 135 && angle <= 225) {
              directionValid = true;
            }

            if (direction == 1 && ((angle < 45 && angle >= 0) || angle >= 315)) {
              directionValid = true;
            }

            if (direction == 2 && angle >= 45 && angle <= 135) {
              directionValid = true;
            }

            if (direction == 3 && angle > 225 && angle < 315) {
              directionValid = true;
            }
          }

          if (i != sourceIndex && directionValid) {
            candidates[matchCount][0] = i;
            candidates[matchCount][1] = sqrt((relX * relX) + (relY * relY));
            candidates[matchCount][2] = angle;
            candidates[matchCount][3] = abs(relX);
            candidates[matchCount][4] = abs(relY);

            matchCount++;
          }
        }
      }
    }

    // The candidate with the smallest distance below 10000 wins, and ties keep the earlier one;
    // with no candidate, sourceIndex comes back unchanged.
    if (matchCount != 0) {
      nearestIndex = 0;
      int smallestDistance = 10000;
      for (int i = 0; i < matchCount; i++) {
        if (candidates[i][1] < smallestDistance) {
          smallestDistance = candidates[i][1];
          nearestIndex = candidates[i][0];
        }
      }
    }
    return nearestIndex;
  }

  /**
   * Same search as findNearest over the first itemCount entities, using their centres and skipping
   * inactive ones.
   */
  public static int findNearestEntity(int sourceIndex, int direction, HitArea[] entities, int itemCount, int[] validDirections) {
    int nearestIndex = sourceIndex;
    int matchCount = 0;

    int total = itemCount;

    int[][] candidates = new int[total][5];

    if (direction >= 0 && direction <= 3) {
      for (int i = 0; i < total; i++) {
        if (entities[i] != null && entities[i].active) {
          boolean directionValid = false;
          int relX = entities[sourceIndex].center[0] - entities[i].center[0];
          int relY = entities[sourceIndex].center[1] - entities[i].center[1];
          int angle = 0;

          if (direction >= 0 && direction <= 3 && validDirections[direction] == 1) {
            if (sourceIndex != i) {
              angle = (relX == 0 && relY == 0) ? -1 : angleBetween(entities[sourceIndex].center[0], entities[sourceIndex].center[1], entities[i].center[0], entities[i].center[1]);
            }

            if (direction == 0 && angle > 135 && angle <= 225) {
              directionValid = true;
            }

            if (direction == 1 && ((angle < 45 && angle >= 0) || angle >= 315)) {
              directionValid = true;
            }

            if (direction == 2 && angle >= 45 && angle <= 135) {
              directionValid = true;
            }

            if (direction == 3 && angle > 225 && angle < 315) {
              directionValid = true;
            }
          }

          if (i != sourceIndex && directionValid) {
            candidates[matchCount][0] = i;
            candidates[matchCount][1] = sqrt((relX * relX) + (relY * relY));
            candidates[matchCount][2] = angle;
            candidates[matchCount][3] = abs(relX);
            candidates[matchCount][4] = abs(relY);

            matchCount++;
          }
        }
      }
    }

    if (matchCount != 0) {
      nearestIndex = 0;
      int smallestDistance = 10000;
      for (int i = 0; i < matchCount; i++) {
        if (candidates[i][1] < smallestDistance) {
          smallestDistance = candidates[i][1];
          nearestIndex = candidates[i][0];
        }
      }
    }
    return nearestIndex;
  }

  // Nearest-neighbour scaling using 22.10 fixed-point steps.
  public static int[] scaleImage(Image image, int dstW, int dstH) {
    int[] result = new int[dstW * dstH];
    int srcW = image.getWidth();
    int srcH = image.getHeight();
    int[] rowBuffer = new int[srcW];
    // Example: srcW 100 and dstW 50 give scaleX 2048, so each output pixel takes every second
    // source column; the clamps stop rounding from stepping past the last row or column.
    int scaleX = (srcW << 10) / dstW;
    int scaleY = (srcH << 10) / dstH;
    int dstIdx = 0;
    int srcY = 0;

    for (int y = 0; y < dstH; y++) {
      int row = srcY >> 10;
      if (row >= srcH) {
        row = srcH - 1;
      }
      // One source row is fetched per output row and held in rowBuffer.
      image.getRGB(rowBuffer, 0, srcW, 0, row, srcW, 1);
      int srcX = 0;

      for (int x = 0; x < dstW; x++) {
        int col = srcX >> 10;
        if (col >= srcW) {
          col = srcW - 1;
        }
        result[dstIdx] = rowBuffer[col];
        srcX = srcX + scaleX;
        dstIdx++;
      }

      srcY = srcY + scaleY;
    }
    return result;
  }

  public static String formatMinutes(int value) {
    // Example: 125 gives "02:05"; minutes are not capped, so 6000 gives "100:00".
    int mins = value / 60;
    int secs = value % 60;
    String minsStr = (mins < 10 ? "0" : "") + java.lang.Integer.toString(mins) + ":";
    return (secs < 10 ? minsStr + "0" : minsStr) + java.lang.Integer.toString(secs);
  }

  public static String formatDuration(int value) {
    // Seconds are dropped and the output reads days:hours:minutes; 90061 gives "1:01:01".
    int minutes = value / 60 % 60;
    int hours = value / 3600 % 24;
    int days = value / 86400;
    String minutesStr = java.lang.Integer.toString(minutes);
    minutesStr = minutes < 10 ? "0" + minutesStr : minutesStr;
    String hoursStr = java.lang.Integer.toString(hours);
    hoursStr = hours < 10 ? "0" + hoursStr : hoursStr;
    return java.lang.Integer.toString(days) + ":" + hoursStr + ":" + minutesStr;
  }

  public static void offsetBoxes(int[][] boxes, int startIdx, int dx, int dy) {
    int count = boxes.length;
    // Both corners move: entries 0 and 2 by dx and entries 1 and 3 by dy, for each box from
    // startIdx to the end.
    for (int i = startIdx; i < count; i++) {
      boxes[i][0] += dx;
      boxes[i][1] += dy;
      boxes[i][2] += dx;
      boxes[i][3] += dy;
    }
  }
}
