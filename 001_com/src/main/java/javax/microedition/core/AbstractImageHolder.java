package javax.microedition.core;

import java.util.Stack;

import javax.microedition.lcdui.EmptyGraphics;

/**
 * Holds the graphics target to draw into; setTarget can swap it after construction.
 */
abstract class AbstractImageHolder {
    private static final float[] EMPTY_FLOATS = new float[0];
    public EmptyGraphics target = null;
    private final Transform transform = new Transform();
    private final Transform tempTransform = new Transform();
    private final Stack transformStack = new Stack();

    public AbstractImageHolder(EmptyGraphics target2) {
        setTarget(target2);
    }

    public void setTarget(EmptyGraphics target2) {
        this.target = target2;
    }
}
