/*
 * Implements TextRenderer on a BitmapFont loaded once in the constructor. draw and getStringWidth
 * both pass the text through normalize first, so widths are measured on the same string that gets
 * drawn, and getHeight reports the font's ascent.
 */
package com.jalrorel.game.engine.screen.graphics.text;

import com.jalrorel.graphics.BitmapFont;

import javax.microedition.lcdui.r;

public class FontTextRenderer implements TextRenderer {
    private BitmapFont font;

    public FontTextRenderer(String resourcePath) {
        this.font = BitmapFont.load(resourcePath, 0, 0, 0, false, false);
    }

    @Override
    public void draw(r g, String text, int x, int y, int anchor) {
        text = normalize(text);
        this.font.drawString(g, text, x, y, anchor);
    }

    @Override
    public int getHeight() {
        return this.font.getAscent();
    }

    @Override
    public int getStringWidth(String text) {
        text = normalize(text);
        return this.font.getStringWidth(text);
    }

    // Replaces every character the font cannot draw (except whitespace) with a space.
    private String normalize(String text) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // String.replace swaps every copy of c at once, so later copies are already spaces
            // when the loop reaches them; the length never changes, so the index stays valid.
            if (!(c == ' ' || c == '\t' || c == '\n' || this.font.hasGlyph(c))) {
                text = text.replace(c, ' ');
            }
            i++;
        }
        return text;
    }
}
