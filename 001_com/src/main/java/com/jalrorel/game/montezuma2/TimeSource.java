/*
 * A CombinedListener that also reports a time value, as a long, through getTime.
 */
package com.jalrorel.game.montezuma2;

public interface TimeSource extends CombinedListener
{
    public long getTime();
}
