/*
 * Contract for comparing two strings to an int result, plus a reset.
 */
package com.jalrorel.game.montezuma2;

public interface Resolver {
   int compare(String first, String second);

   void reset();
}
