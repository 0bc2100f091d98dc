/*
 * Single-method callback that receives an event type, three strings and a time, and returns a
 * boolean.
 */
package com.jalrorel.game.montezuma2;

public interface EventHandler {
   boolean handleEvent(int type, String first, String second, long time, String extra);
}
