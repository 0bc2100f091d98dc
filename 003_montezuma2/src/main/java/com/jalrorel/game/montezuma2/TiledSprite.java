/*
 * A Button2 subclass that adds only a tile row and a tile column to the usual position, size,
 * padding, flags and anchor.
 */
package com.jalrorel.game.montezuma2;

public final class TiledSprite extends Button2
{
    public int tileRow;
    public int tileColumn;
    
    public TiledSprite(final UiContainer uiContainer, final int x, final int y, final int width, final int height, final int tileRow, final int paddingX, final int paddingY, final int flags) {
        // Short form that passes an anchor of -1 and a tile column of 0.
        this(uiContainer, x, y, width, height, tileRow, -1, 0, paddingX, paddingY, flags);
    }
    
    public TiledSprite(final UiContainer uiContainer, final int x, final int y, final int width, final int height, final int tileRow, final int anchor, final int tileColumn, final int paddingX, final int paddingY, final int flags) {
        super(uiContainer, x, y, width, height, paddingX, paddingY, flags, anchor);
        this.tileRow = tileRow;
        this.tileColumn = tileColumn;
    }
}
