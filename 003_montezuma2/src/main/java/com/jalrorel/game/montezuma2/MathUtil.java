/*
 * Integer math helpers for the game: random numbers, 16.16 fixed point, linear interpolation,
 * integer square root, time formatting, nearest-neighbour image scaling and directional focus
 * search. Both findNearestTarget overloads use angleBetween, which matches a cosine against
 * angleTable, and sqrtInt to pick the closest item in a direction. One overload works over visible
 * Button2 positions and the other over raw coordinate pairs.
 */
package com.jalrorel.game.montezuma2;

import java.util.Random;

public final class MathUtil {
   private static Random random = new Random(System.currentTimeMillis());
   // cosine values (x100) for 0..179 degrees
   private static final int[] angleTable = new int[]{100, 100, 99, 99, 99, 99, 99, 99, 99, 98, 98, 98, 97, 97, 97, 96, 96, 95, 95, 94, 93, 93, 92, 92, 91, 90, 89, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79, 78, 77, 76, 75, 74, 73, 71, 70, 69, 68, 66, 65, 64, 62, 61, 60, 58, 57, 55, 54, 53, 51, 50, 48, 46, 45, 43, 42, 40, 39, 37, 35, 34, 32, 30, 29, 27, 25, 24, 22, 20, 19, 17, 15, 13, 12, 10, 8, 7, 5, 3, 1, 0, -1, -3, -5, -6, -8, -10, -12, -13, -15, -17, -18, -20, -22, -24, -25, -27, -29, -30, -32, -34, -35, -37, -38, -40, -42, -43, -45, -46, -48, -49, -51, -52, -54, -55, -57, -58, -60, -61, -62, -64, -65, -66, -68, -69, -70, -71, -73, -74, -75, -76, -77, -78, -79, -80, -81, -82, -83, -84, -85, -86, -87, -88, -89, -89, -90, -91, -91, -92, -93, -93, -94, -95, -95, -96, -96, -96, -97, -97, -98, -98, -98, -99, -99, -99, -99, -99, -99, -99, -100};

   public static int randomInt(int limit) {
      int value = random.nextInt();
      // limit must be positive, because 0 throws ArithmeticException. Non-positive values are
      // reduced and then negated, so -7 with limit 5 gives 2, and the result lies in 0..limit-1.
      return (value > 0?value:-(value % limit)) % limit;
   }

   public static final int fixedFromPermille(int value, int unused) {
      // Converts thousandths to 16.16 fixed point; for example, 500 gives 32768 (0.5). The long
      // shift avoids overflow before the division.
      return (int)(((long)value << 16) / 1000L);
   }

   public static final int lerp(int min, int max, int total, int value) {
      // Maps value from 0..total onto min..max with integer division; for example, lerp(10, 20, 4,
      // 1) = 12. A total of 0 returns max.
      return total == 0?max:(max - min) * value / total + min;
   }

   /**
    * Returns the index of the closest visible button in the given direction from currentIndex,
    * where 0 is right, 1 left, 2 up and 3 down in screen coordinates. It returns currentIndex when
    * the direction is out of range, when its directionFlags entry is not 1, or when nothing
    * qualifies.
    */
   public static int findNearestTarget(int currentIndex, int direction, Button2[] buttonList, int buttonCount, int[] directionFlags) {
      int[][] startIndex = new int[buttonCount][5];
      int candidateCount = 0;
      if(direction >= 0 && direction <= 3) {
         for(int candidates = 0; candidates < buttonCount; ++candidates) {
            if(buttonList[candidates] != null && buttonList[candidates].visible) {
               boolean deltaY = false;
               int deltaX = buttonList[currentIndex].position[0] - buttonList[candidates].position[0];
               int distX = buttonList[currentIndex].position[1] - buttonList[candidates].position[1];
               int distY = 0;
               if(direction >= 0 && direction <= 3 && directionFlags[direction] == 1) {
                  if(currentIndex == candidates) {
                     distY = 0;
                  } else {
                     // A button at the same position as the current one gets angle -1, which fits
                     // no direction range, so it is never chosen.
                     distY = deltaX == 0 && distX == 0?-1:angleBetween(buttonList[currentIndex].position[0], buttonList[currentIndex].position[1], buttonList[candidates].position[0], buttonList[candidates].position[1]);
                  }

                  // At the boundaries, 45 and 135 count as up, 225 counts as right, and 315 counts
                  // as left.
                  if(direction == 0 && distY > 135 && distY <= 225) {
                     deltaY = true;
                  }

                  if(direction == 1 && (distY < 45 && distY >= 0 || distY >= 315)) {
                     deltaY = true;
                  }

                  if(direction == 2 && distY >= 45 && distY <= 135) {
                     deltaY = true;
                  }

                  if(direction == 3 && distY > 225 && distY < 315) {
                     deltaY = true;
                  }
               }

               if(candidates != currentIndex && deltaY) {
                  startIndex[candidateCount][0] = candidates;
                  startIndex[candidateCount][1] = sqrtInt(deltaX * deltaX + distX * distX);
                  startIndex[candidateCount][2] = distY;
                  startIndex[candidateCount][3] = abs(deltaX);
                  startIndex[candidateCount][4] = abs(distX);
                  ++candidateCount;
               }
            }
         }
      }

      int nearest = currentIndex;
      if(candidateCount != 0) {
         nearest = 0;
         // Only a candidate closer than 10000 can replace the initial 0. On equal distances the
         // earlier candidate wins.
         int minDistance = 10000;

         for(int k = 0; k < candidateCount; ++k) {
            if(startIndex[k][1] < minDistance) {
               nearest = startIndex[k][0];
               minDistance = startIndex[k][1];
            }
         }
      }

      return nearest;
   }

   /**
    * Same search as the Button2 overload, over raw x,y pairs. Null entries are skipped, and the
    * current entry must be non-null.
    */
   public static int findNearestTarget(int currentIndex, int direction, int[][] coordinates, int[] directionFlags) {
      int[][] startIndex = new int[coordinates.length][5];
      int candidateCount = 0;
      if(direction >= 0 && direction <= 3) {
         for(int candidates = 0; candidates < coordinates.length; ++candidates) {
            if(coordinates[candidates] != null) {
               boolean deltaY = false;
               int deltaX = coordinates[currentIndex][0] - coordinates[candidates][0];
               int distX = coordinates[currentIndex][1] - coordinates[candidates][1];
               int distY = 0;
               if(direction >= 0 && direction <= 3 && directionFlags[direction] == 1) {
                  if(currentIndex == candidates) {
                     distY = 0;
                  } else {
                     distY = deltaX == 0 && distX == 0?-1:angleBetween(coordinates[currentIndex][0], coordinates[currentIndex][1], coordinates[candidates][0], coordinates[candidates][1]);
                  }

                  if(direction == 0 && distY > 135 && distY <= 225) {
                     deltaY = true;
                  }

                  if(direction == 1 && (distY < 45 && distY >= 0 || distY >= 315)) {
                     deltaY = true;
                  }

                  if(direction == 2 && distY >= 45 && distY <= 135) {
                     deltaY = true;
                  }

                  if(direction == 3 && distY > 225 && distY < 315) {
                     deltaY = true;
                  }
               }

               if(candidates != currentIndex && deltaY) {
                  startIndex[candidateCount][0] = candidates;
                  startIndex[candidateCount][1] = sqrtInt(deltaX * deltaX + distX * distX);
                  startIndex[candidateCount][2] = distY;
                  startIndex[candidateCount][3] = abs(deltaX);
                  startIndex[candidateCount][4] = abs(distX);
                  ++candidateCount;
               }
            }
         }
      }

      int nearest = currentIndex;
      if(candidateCount != 0) {
         nearest = 0;
         int minDistance = 10000;

         for(int k = 0; k < candidateCount; ++k) {
            if(startIndex[k][1] < minDistance) {
               nearest = startIndex[k][0];
               minDistance = startIndex[k][1];
            }
         }
      }

      return nearest;
   }

   /**
    * Adds offset to elements 1 and 3 of every row from startIndex through the last row, leaving
    * elements 0 and 2 unchanged. For example, {0, 10, 5, 20} with offset 4 becomes {0, 14, 5, 24}.
    */
   public static void offsetRows(int[][] rows, int startIndex, int endIndex, int offset) {
      int count = rows.length;

      for(int i = startIndex; i < count; ++i) {
         int[] row = rows[i];
         row[0] += 0;
         rows[i][1] += offset;
         int[] sameRow = rows[i];
         sameRow[2] += 0;
         rows[i][3] += offset;
      }

   }

   /**
    * Nearest-neighbour resize that returns a row-major array of targetWidth*targetHeight pixels. A
    * 100-wide source scaled to 50 gets xStep 2048, so output column n samples source column 2n.
    * Indexes past the edge are clamped to the last row or column.
    */
   public static int[] scaleImage(Image img, int targetWidth, int targetHeight) {
      int[] pixels = new int[targetWidth * targetHeight];
      int sourceWidth = img.getWidth();
      int sourceHeight = img.getHeight();
      int[] buffer = new int[sourceWidth];
      int srcY = 0;
      int srcX = 0;
      int dstPixelIndex = 0;
      // 22.10 fixed-point steps through the source image
      int xStep = (sourceWidth << 10) / targetWidth;
      int yStep = (sourceHeight << 10) / targetHeight;

      for(int row = 0; row < targetHeight; srcY += yStep) {
         int srcRowIndex = srcY >> 10;
         if(srcRowIndex >= sourceHeight) {
            srcRowIndex = sourceHeight - 1;
         }

         img.getRGB(buffer, 0, sourceWidth, 0, srcRowIndex, sourceWidth, 1);

         for(int col = 0; col < targetWidth; srcX += xStep) {
            int srcColIndex = srcX >> 10;
            if(srcColIndex >= sourceWidth) {
               srcColIndex = sourceWidth - 1;
            }

            pixels[dstPixelIndex] = buffer[srcColIndex];
            ++col;
            ++dstPixelIndex;
         }

         ++row;
         // srcX restarts for each output row, while srcY keeps accumulating across rows.
         srcX = 0;
      }

      return pixels;
   }

   public static final int toFixed(int value) {
      return value << 16;
   }

   /**
    * The long product keeps 32 fraction bits before the shift back to 16; for example, toFixed(3)
    * times 32768 (0.5) gives 98304, which is 1.5.
    */
   public static final int fixedMultiply(int a, int b) {
      return (int)((long)a * (long)b >> 16);
   }

   /**
    * Returns degrees from 0 to 360, measured from the negative x direction. Here deltaY holds x2 -
    * x1 and deltaX holds y2 - y1. The cosine against (-100, 0), scaled to -100..100, is matched in
    * angleTable, and the angle becomes 360 minus it when y2 > y1. A point straight right gives
    * 178; straight below gives 271. Equal points would divide by zero, so callers exclude them.
    */
   private static int angleBetween(int x1, int y1, int x2, int y2) {
      int angle = 0;
      int deltaY = x2 - x1;
      int deltaX = y2 - y1;
      int cosine = (deltaY * -100 + deltaX * 0) * 100 / (sqrtInt(10000) * sqrtInt(deltaY * deltaY + deltaX * deltaX));

      // The first index whose entry and next entry bracket the cosine wins, so a cosine of exactly
      // 100 gives 0.
      for(int i = 0; i < 179; ++i) {
         if(angleTable[i] >= cosine && angleTable[i + 1] <= cosine) {
            angle = i;
            break;
         }
      }

      if(deltaY * 0 + deltaX * -100 < 0) {
         angle = 360 - angle;
      }

      return angle;
   }

   public static final int fixedToInt(int fixedValue) {
      return fixedValue >> 16;
   }

   public static final int abs(int value) {
      return value < 0?-value:value;
   }

   public static final int signum(int value) {
      return value == 0?0:(value < 0?-1:1);
   }

   // integer square root by Newton's method
   public static int sqrtInt(int input) {
      if(input > 0) {
         int x = input;

         int y;
         // The Newton step x = (x + input / x) / 2 repeats while it strictly decreases, and y
         // keeps the last decreasing value. For example, 10 goes 10, 5, 3, then 3 again, so 3 is
         // returned. Inputs of 0 or less return 0.
         for(y = input; x > (x = x + input / x >> 1); y = x) {
            ;
         }

         return y;
      } else {
         return 0;
      }
   }

   /**
    * Zero-padded mm:ss, so 125 gives "02:05". Minutes are not capped, so 6000 gives "100:00".
    */
   public static String formatMinutes(int totalSeconds) {
      int minutes = totalSeconds / 60;
      int seconds = totalSeconds % 60;
      String s = "";
      if(minutes < 10) {
         s = s + "0";
      }

      s = s + Integer.toString(minutes) + ":";
      if(seconds < 10) {
         s = s + "0";
      }

      s = s + Integer.toString(seconds);
      return s;
   }

   /**
    * days:hh:mm with seconds dropped and days unpadded, so 90061 gives "1:01:01".
    */
   public static String formatDuration(int totalSeconds) {
      int minutes = totalSeconds / 60 % 60;
      int hours = totalSeconds / 3600 % 24;
      int days = totalSeconds / 86400;
      String minStr = Integer.toString(minutes);
      if(minutes < 10) {
         minStr = "0" + minStr;
      }

      String hourStr = Integer.toString(hours);
      if(hours < 10) {
         hourStr = "0" + hourStr;
      }

      String dayStr = Integer.toString(days);
      return dayStr + ":" + hourStr + ":" + minStr;
   }
}
