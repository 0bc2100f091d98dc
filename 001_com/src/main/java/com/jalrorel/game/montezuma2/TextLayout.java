/*
 * Wraps a string into lines that fit a box width using a TextRenderer, and draws them with
 * vertical and horizontal alignment flags. Wrapping happens lazily on the first paint and the line
 * list is kept, so any truncation done there persists. getTextHeight caches the wrapped height
 * once.
 */
package com.jalrorel.game.montezuma2;

import java.util.Vector;

public class TextLayout implements Expandable {
	Vector lines = null;
	int cachedHeight = -1;
	int cachedWidth = -1;
	protected String text;
	protected TextRenderer font;
	protected int originX;
	protected int originY;
	protected int boxWidth;
	protected int boxHeight;
	protected int boxRight;
	protected int boxBottom;
	protected int alignFlags;

	/**
	 * Returns the wrapped text height, line height times line count, not a width.
	 */
	public static int measureWidth(String text, TextRenderer font, int boxWidth) {
		return font.getLineHeight() * wrapLines(text, font, boxWidth).size();
	}

	/**
	 * Greedy wrap: characters are added while the line measures under boxWidth, stopping at a
	 * newline. The break then moves back to the last space when more than one character follows
	 * and the line is longer than 4. Example: if "hello wo" fits, the break moves back to the
	 * space, giving "hello" and leaving "world". Empty text yields one empty line.
	 */
	public static Vector wrapLines(String text, TextRenderer font,
			int boxWidth) {
		Vector lines = new Vector();

		do {
			String currentLine = "";
			int charIndex = 0;

			do {
				if ((!(font.measureText(currentLine) < boxWidth))
						|| (text.length() <= charIndex))
					break;

				if (text.charAt(charIndex) == '\n') {
					break;
				}

				currentLine += text.charAt(charIndex);
				charIndex++;
			} while (true);

			if ((text.length() > charIndex + 1) && (charIndex > 4)) {
				do {
					if ((text.charAt(charIndex) == ' ')
							|| (text.charAt(charIndex) == '\n')
							|| (charIndex == 0)) {
						break;
					}

					charIndex--;
				} while (true);

				if (charIndex == 0) {
					charIndex = currentLine.length();
				}
			}

			lines.addElement(currentLine.substring(0, charIndex));

			if (text.length() == charIndex) {
				break;
			}

			if ((text.charAt(charIndex) == '\n')
					|| (text.charAt(charIndex) == ' ')) {
				charIndex++;
			}

			text = text.substring(charIndex);
		} while (true);

		return lines;
	}

	public TextLayout(String text, TextRenderer font, int originX, int originY,
			int width, int height, int alignFlags) {
		this.text = text;
		this.font = font;
		this.originX = originX;
		this.originY = originY;
		boxWidth = width;
		boxHeight = height;
		boxRight = (originX + width);
		boxBottom = (originY + height);
		this.alignFlags = alignFlags;
	}

	@Override
	public void paint(AbstractGraphics g) {
		if (lines == null) {

			lines = wrapLines(text, font, boxWidth);
		}

		int lineCount = lines.size();
		int totalHeight = font.getLineHeight() * lineCount;

		// Example: line height 20, box 50, four lines: 2 lines are kept, the last ends in "...",
		// and totalHeight stays 50 for alignment.
		if ((totalHeight > boxHeight) && (lineCount > 1)) {
			totalHeight = boxHeight;
			lineCount = Math.max(1, totalHeight / font.getLineHeight());
			lines.setSize(lineCount);
			String lastLine = (String) lines.elementAt(lineCount - 1);

			if (lastLine.length() > 3) {
				lastLine = lastLine.substring(0, lastLine.length() - 3)
						.concat("...");
			}

			lines.removeElementAt(lineCount - 1);
			lines.addElement(lastLine);
		}

		int startY;

		if ((alignFlags & 0x8) == 8) {
			startY = originY;
		} else if ((alignFlags & 0x10) == 16) {
			startY = boxBottom - totalHeight;
		} else if ((alignFlags & 0x40) == 64) {
			startY = originY + (boxHeight - totalHeight) / 2;
		} else {
			startY = originY;
		}

		for (int i = 0; i < lineCount; i++) {
			String line = (String) lines.elementAt(i);
			int textWidth = font.measureText(line);
			int lineX = alignOffset(originX, boxRight, textWidth);
			int lineY = startY + font.getLineHeight() * i;
			font.drawText(g, line, lineX, lineY, 0);
		}
	}

	/**
	 * Left flag 2 wins over right 4 and center 32; centering example: edges 10 and 110 with width
	 * 40 give x 40.
	 */
	protected int alignOffset(int leftEdge, int rightEdge, int textWidth) {
		int resultX = leftEdge;

		if ((alignFlags & 0x2) == 2)
			return resultX;

		if ((alignFlags & 0x4) == 4) {
			resultX = rightEdge - textWidth;
		} else if ((alignFlags & 0x20) == 32) {
			resultX = leftEdge + (rightEdge - leftEdge - textWidth) / 2;
		}

		return resultX;
	}

	/**
	 * Moving keeps the wrapped lines, since wrapping depends only on the box width.
	 */
	public void setOrigin(int x, int y) {
		originX = x;
		boxRight = (boxWidth + x);
		originY = y;
		boxBottom = (boxHeight + y);
	}

	public int getTextHeight() {
		if (cachedHeight == -1) {
			cachedHeight = measureWidth(text, font, boxWidth);
		}

		return cachedHeight;
	}
}
