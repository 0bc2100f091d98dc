/*
 * Purchase states, with an ordinal lookup that falls back to CANCELED for out-of-range indexes
 * such as 5 or -1.
 */
package com.jalrorel.game.montezuma2;

public enum PurchaseState {
   PURCHASED,
   CANCELED,
   REFUNDED;

   public static PurchaseState fromIndex(int index) {
      PurchaseState[] values = values();
      return index >= 0 && index < values.length?values[index]:CANCELED;
   }
}
