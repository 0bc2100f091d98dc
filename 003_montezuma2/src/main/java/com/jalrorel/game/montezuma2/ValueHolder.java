/*
 * A GameState holding an int array and an index. selectValue always returns its third argument and
 * describeItem returns null.
 */
package com.jalrorel.game.montezuma2;

public class ValueHolder extends GameState {

    public int[] values;
    public int index = 0;

    public int selectValue(int a, int b, int c, int[] ints) {
        return c;
    }

    public String describeItem(int a, int b, int[] ints) {
        return null;
    }

}
