/*
 * Measuring and drawing contract used by TextUtils2.wrapText and implemented by FontTextRenderer.
 */
package com.jalrorel.game.engine.screen.graphics.text;

import javax.microedition.lcdui.r;

public interface TextRenderer {
    public int getStringWidth(String str);

    public int getHeight();

    public void draw(r g, String str, int x, int y, int anchor);
}
