package com.jalrorel.game.montezuma2;

import java.util.Stack;

import android.graphics.Matrix;

/**
 * Holds the graphics target to draw into; setScene can swap it after construction.
 */
abstract class BaseScene {
    private static final float[] EMPTY_FLOATS = new float[0];
    public AbstractGraphics canvas = null;
    private final Matrix transform = new Matrix();
    private final Matrix tempTransform = new Matrix();
    private final Stack transformStack = new Stack();

    public BaseScene(AbstractGraphics target2) {
        setScene(target2);
    }

    public void setScene(AbstractGraphics target2) {
        this.canvas = target2;
    }
}
