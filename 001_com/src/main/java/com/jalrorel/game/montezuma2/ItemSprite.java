/*
 * A layout box that carries a start frame and an end frame in addition to the values it passes on
 * to LayoutBox.
 */
package com.jalrorel.game.montezuma2;

public class ItemSprite extends LayoutBox {

    public int startFrame;
    public int endFrame;

    public ItemSprite(ItemMenu parentMenu, int l, int t, int r, int b,
                      int startFrame, int spriteEffects, int scale, int collisionId) {
        // The short form supplies a spriteId of -1 and an endFrame of 0.
        this(parentMenu, l, t, r, b, startFrame, -1, 0, spriteEffects, scale, collisionId);
    }

    public ItemSprite(ItemMenu parentMenu, int l, int t, int r, int b,
                      int startFrame, int spriteId, int endFrame, int spriteEffects, int scale, int collisionId) {
        super(parentMenu, l, t, r, b, spriteEffects, scale, collisionId, spriteId);
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
