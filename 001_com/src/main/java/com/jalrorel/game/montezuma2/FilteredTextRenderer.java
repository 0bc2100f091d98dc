/*
 * Draws and measures text with a bitmap font after replacing each character the font lacks with a
 * space, so drawn and measured strings match.
 */
package com.jalrorel.game.montezuma2;

public class FilteredTextRenderer
implements TextRenderer
{
	private BitmapFont2 renderer;

	public FilteredTextRenderer (String resPath) {
		renderer = BitmapFont2.load(resPath, 0, 0, 0, false, false);
	}

	@Override
	public void drawText (AbstractGraphics g, String text, int posX, int posY, int anchor) {
		text = sanitize(text);
		renderer.draw(g, text, posX, posY, anchor);
	}

	@Override
	public int getLineHeight () { return renderer.getLineHeight(); }
	
	@Override
	public int measureText (String text) {
		text = sanitize(text);
		return renderer.getStringWidth(text);
	}
	
	/**
	 * Space, tab and newline are kept even when the font lacks them; replace swaps every
	 * occurrence of a missing character at once.
	 */
	private String sanitize (String text) {
		for (int i=0; i<text.length(); ++i) {
			char ch = text.charAt(i);
			if (ch != ' ' && ch != '\t' && ch != '\n') {
				if (!renderer.contains(ch)) {
					text = text.replace(ch, ' ');
				}
			}
		}
		return text;
	}
}
