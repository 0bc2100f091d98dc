/*
 * Contract for drawing text, reporting line height and measuring width.
 */
package com.jalrorel.game.montezuma2;

public interface TextRenderer
{
	void drawText (AbstractGraphics g, String text, int posX, int posY, int anchor);
	int getLineHeight ();
	int measureText (String text);
}
