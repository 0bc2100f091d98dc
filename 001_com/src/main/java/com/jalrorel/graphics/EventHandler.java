package com.jalrorel.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * Something that paints itself onto a Graphics, as TextCanvas does.
 */
public interface EventHandler   {

    public void paint(Graphics g);

}
