/*
 * Callback given an index and a ScoreRecord, plus a check for whether it is active.
 */
package com.jalrorel.game.montezuma2;

public interface SelectionHandler {
    abstract public void onAction(int index, ScoreRecord newRecord);

    abstract public boolean isActive();
}
