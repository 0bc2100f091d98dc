/*
 * Scene that on each setScene also keeps the graphics, cast to MatrixLayer, in owner; the cast
 * throws for any other type.
 */
package com.jalrorel.game.montezuma2;

public class ScreenWrapper extends BaseScene {
    private MatrixLayer owner = null;

    public ScreenWrapper(AbstractGraphics g) {
        super(g);
    }

    @Override
    public void setScene(AbstractGraphics g) {
        super.setScene(g);
        this.owner = (MatrixLayer)g;
    }
}
