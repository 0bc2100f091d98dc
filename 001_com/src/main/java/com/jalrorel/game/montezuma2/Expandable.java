package com.jalrorel.game.montezuma2;

/**
 * Something that paints itself onto a Graphics, as TextLayout does.
 */
public interface Expandable   {

    public void paint(AbstractGraphics g);

}
