/*
 * Draws a string wrapped into a fixed box, with horizontal and vertical alignment chosen by bit
 * flags. wrapLines breaks the text into lines about as wide as the box. paint wraps once on first
 * use, cuts overflowing lines with "...", and draws each line through the TextRenderer.
 * measureHeight and getHeight give the wrapped height without drawing.
 */
package com.jalrorel.graphics;

import com.jalrorel.game.engine.screen.graphics.text.TextRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextCanvas implements EventHandler {

	/**
	 * Built on the first paint and then reused: later changes to text or box size don't rewrap it,
	 * and the truncation in paint edits this Vector in place.
	 */
	Vector lines = null;
	int cachedHeight = -1;
	int cachedWidth = -1;
	protected String text;
	protected TextRenderer font;
	protected int x, y, boxWidth, boxHeight, right, bottom;
	protected int alignment;

	/**
	 * Height of the wrapped text; empty text still counts as one line.
	 */
	public static int measureHeight(String text, TextRenderer font, int width) {
		return font.getHeight() * wrapLines(text, font, width).size();

	}

	/**
	 * Each pass takes characters until the running width reaches the limit or a line break, so a
	 * line can end one character past the width; it then cuts back at the last space or break.
	 * Example: "ab\ncd" stops at the break after two characters, emits "ab", skips the break and
	 * emits "cd". One space or break after each line is dropped.
	 */
	public static Vector wrapLines(String text, TextRenderer font, int width) {
		Vector result = new Vector();
		int wrapIndex;
		String currentWord;

		while (true) {
			currentWord = "";
			wrapIndex = 0;
			while (font.getStringWidth(currentWord) < width && text.length() > wrapIndex && text.charAt(wrapIndex) != '\n') {
				currentWord += text.charAt(wrapIndex);
				wrapIndex++;
			}
			// step back to the last space or line break so words are not split
			if (text.length() > wrapIndex + 1 && wrapIndex > 4) {
				while (text.charAt(wrapIndex) != ' ' && text.charAt(wrapIndex) != '\n' && wrapIndex != 0) {
					wrapIndex--;
				}
				// No space was found, so all collected characters are kept and the word is split.
				if (wrapIndex == 0) {
					wrapIndex = currentWord.length();
				}
			}

			result.addElement(currentWord.substring(0, wrapIndex));

			// The whole remainder fit, so this was the last line.
			if (text.length() == wrapIndex) {
				return result;
			}

			if (text.charAt(wrapIndex) == '\n' || text.charAt(wrapIndex) == ' ') {
				wrapIndex++;
			}
			text = text.substring(wrapIndex);

		}
	}

	public TextCanvas(String text, TextRenderer font, int x, int y, int width, int height, int alignment) {
		this.text = text;
		this.font = font;
		this.x = x;
		this.y = y;
		this.boxWidth = width;
		this.boxHeight = height;
		this.right = x + width;
		this.bottom = y + height;
		this.alignment = alignment;
	}

	public void paint(Graphics g) {


		if (lines == null) {
			lines = wrapLines(text, font, boxWidth);
		}


		int lineCount = lines.size();
		int textualHeight = lineCount * font.getHeight();
		String line;

		int align = 0;
		// cut the text to the box height and mark the cut with "..."
		if (textualHeight > boxHeight && lineCount > 1) {

			textualHeight = boxHeight;
			// Example: line height 12 and box height 30 keep 30 / 12 = 2 lines. textualHeight
			// stays at the box height, so bottom and centre alignment use the full box.
			lineCount = Math.max(1, textualHeight / font.getHeight());

			lines.setSize(lineCount);
			int lastLineIndex = lineCount - 1;

			String lastLine = (String) lines.elementAt(lastLineIndex);
			String newRawLine =
					lastLine.length() > 3 ? lastLine.substring(0, lastLine.length() - 3).concat("...") :
							lastLine;

			lines.removeElementAt(lastLineIndex);
			lines.addElement(newRawLine);
		}

		// Vertical flags: 8 is top, 16 is bottom, 64 is centred; with none set the text starts at
		// the top.
		if ((alignment & 8) == 8) {
			align = y;
		} else if ((alignment & 16) == 16) {
			align = bottom - textualHeight;
		} else if ((alignment & 64) == 64) {
			align = y + (boxHeight - textualHeight) / 2;
		} else {
			align = y;
		}

		for (int i = 0; i < lineCount; i++) {
			line = (String) lines.elementAt(i);
			this.font.draw(g, line, align(x, right, font.getStringWidth(line)), align + font.getHeight() * i, 0);
		}
	}

	/**
	 * Bit 2 forces left; otherwise bit 4 aligns right and bit 32 centres, and with neither the
	 * line stays left. Example: x1 10, x2 110 and width 40, centred, give 10 + (100 - 40) / 2 =
	 * 40.
	 */
	protected int align(int x1, int x2, int width) {
		if ((alignment & 2) != 2) {
			if ((alignment & 4) == 4) {
				x1 = x2 - width;
			} else if ((alignment & 32) == 32) {
				x1 = x1 + (x2 - x1 - width) / 2;
			}
		}
		return x1;
	}

	/**
	 * Moves the box and keeps right and bottom in step with the stored size.
	 */
	public void setPosition(int posx, int posy) {
		x = posx;
		right = boxWidth + posx;
		y = posy;
		bottom = boxHeight + y;

	}

	/**
	 * Cached after the first call, so later calls return the height for the text and width at that
	 * moment.
	 */
	public int getHeight() {
		if (cachedHeight == -1) {
			cachedHeight = measureHeight(text, font, boxWidth);
		}
		return cachedHeight;
	}
}
