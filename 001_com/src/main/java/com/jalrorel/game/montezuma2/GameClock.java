/*
 * Caches a wall-clock millisecond reading that updateTimestamp refreshes; getTimestamp returns its
 * low 32 bits made non-negative, and getElapsedSince the absolute difference from a given reading.
 */
package com.jalrorel.game.montezuma2;

import java.util.Calendar;

public class GameClock {
   protected static long timestamp;

   public static int getTimestamp() {
      return Math.abs((int) timestamp);
   }

   public static int getElapsedSince(int since) {
      return getTimestamp() - since < 0?since - getTimestamp():getTimestamp() - since;
   }

   public static void updateTimestamp() {
      timestamp = Calendar.getInstance().getTime().getTime();
   }
}
