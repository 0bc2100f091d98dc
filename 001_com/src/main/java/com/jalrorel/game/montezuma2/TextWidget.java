/*
 * Text label widget that loads the main font from Config and computes a centered text position in
 * updateTextPosition. It then lets setAlignment resize the width to fit the longest line.
 */
package com.jalrorel.game.montezuma2;

public class TextWidget extends Widget {
	public String text = null;
	private int textX = 0;
	private int textY = 0;
	public int offsetX = 0;
	public int paddingLeft = 0;
	public int paddingRight = 0;
	public int lineSpacing = 0;
	public int maxLines = 0;
	TextRenderer font = null;
	private boolean centerHorizontally = true;
	private boolean centerVertically = true;
	public boolean wrapText = false;
	private int alignment = 0;
	public MessageListener listener = new TextWidgetListener(this);

	public void setAlignment(int flags) {
		alignment = flags;

		if (alignment != 0) {
			String processedText = text;

			if (wrapText) {
				processedText = TextUtils2.wrapText(text, getWidth()
						- paddingLeft - paddingRight - 4, font);
			}

			if ((alignment & 1) != 0) {
				if (!wrapText) {
					if (text.length() > 0) {
						int textWidth = font.measureText(TextUtils2
								.longestLine(text));
						setWidth(textWidth + paddingLeft + paddingRight);
					}
				}
			}

			if ((alignment & 4) != 0) {
				if (!wrapText) {
					if (text.length() > 0) {
						int textWidth = font.measureText(TextUtils2
								.longestLine(text));
						setWidth(textWidth + paddingLeft + paddingRight);
					}
				}
			}
		}
	}

	public TextWidget(int width, int height, String initialText) {
		super(width, height);
		text = initialText;
		font = TextRendererFactory.getRenderer(Config.getInstance().getMainFontPath());
		updateTextPosition();
	}

	private void updateTextPosition() {
		int lineHeight;
		String textToProcess = text;

		if (wrapText) {
			textToProcess = TextUtils2.wrapText(text, getWidth() - paddingLeft
					- paddingRight - 4, font);
		}

		if (centerHorizontally) {
			int longestLineWidth = font.measureText(TextUtils2
					.longestLine(textToProcess));
			textX = getWidth() / 2 - longestLineWidth / 2;

			if (textX < 0) {
				textX = 0;
			}
		}

		if (centerVertically) {
			int halfHeight = getHeight() / 2;
			lineHeight = font.getLineHeight();
			int lineCount = TextUtils2.countLines(textToProcess);
			// Example: height 40, line height 12 and two lines give textY 20 - 12 = 8.
			textY = halfHeight - (lineHeight * lineCount) / 2;

			if (textY < 0) {
				textY = 0;
			}
		}

		// Runs after centering, so positions come from the width before any auto-resize.
		setAlignment(alignment);
	}
}
