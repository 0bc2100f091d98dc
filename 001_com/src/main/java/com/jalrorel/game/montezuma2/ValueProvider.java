/*
 * BaseScreen subclass whose resolveValue returns x unchanged and whose describe returns null; the
 * static count starts at zero.
 */
package com.jalrorel.game.montezuma2;

public class ValueProvider extends BaseScreen
{
    public static int count = 0;
    public int sizes[];

    public ValueProvider() { }

    public int resolveValue(int destPos, int destLeft, int x, int params[])
    {
        return x;
    }

    public String describe(int widget, int type, int params[])
    {
        return null;
    }
}
