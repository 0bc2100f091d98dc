/*
 * Builds a centred panel for one stage slot of the parent UpgradeScreen. The constructor reads
 * that slot's stats and current level, picks localized heading and body texts, and sizes buttons
 * from their label widths. It then sets the panel height and places two or three buttons, either
 * side by side (table value 44 is 0) or stacked (it is 1). getTextHeight adds up the same vertical
 * steps that draw later takes from textBaseY, so the two must change together. drawStars picks
 * icon frames from the stage index and the parent's mode.
 */
package unnamed;

public class LevelMenuItem extends Widget {
	private String titleText;
	private String line1Text;
	private String line2Text;
	private int stageIndex;
	private int keyBase;
	private int bestScore;
	private int bestTime;
	private int stageNumber;

	public LevelMenuItem(UpgradeScreen screen, int mode, int boxWidth, int minHeight, int index, int slotW, int slotH) {
		super(screen, boxWidth, minHeight, null, null, slotW, slotH);
		this.stageIndex = index;
		// Each stage index owns a block of five text keys. Index 2 gives keyBase 30 and heading
		// "T30"; at level 1 the body is "T31" in mode 0 and "T32" otherwise.
		this.keyBase = this.stageIndex * 5 + 20;
		int[] stats = screen.getSlotSize(index);
		// Despite the names, stats[0] is used below as the icon's width and stats[1] as its
		// height.
		this.bestScore = stats[0];
		this.bestTime = stats[1];
		this.stageNumber = ((UpgradeScreen) this.parent).getLevel(index);
		// Mode 0 describes the current level; any other mode describes the next one (stageNumber +
		// 1), with its maximum looked up at index stageNumber.
		if (mode == 0) {
			this.titleText = Localization.get("T100") + " "
					+ Integer.toString(this.stageNumber);
			this.line1Text = Localization.get("T101") + " "
					+ Integer.toString(UpgradeScreen.getMaxLevel(index, this.stageNumber - 1));
			this.line2Text = Localization.get("T"
					+ (this.keyBase + this.stageNumber));
		} else {
			this.titleText = Localization.get("T100") + " "
					+ Integer.toString(this.stageNumber + 1);
			this.line1Text = Localization.get("T101") + " "
					+ Integer.toString(UpgradeScreen.getMaxLevel(index, this.stageNumber));
			this.line2Text = Localization.get("T"
					+ (this.keyBase + this.stageNumber + 1));
		}

		// The texts and stats above must be assigned first, because getTextHeight reads line2Text,
		// keyBase and bestTime.
		int textHeight = getTextHeight();
		int vertical = ScreenConfig.getTableValue(44);
		int[] metrics = this.getFontMetrics();
		int firstWidth = Renderer.measureTextWidth(GameCore.stages[5], Localization.get("T19"));
		int secondWidth = Renderer.measureTextWidth(GameCore.stages[5], Localization.get("T18"));
		// secondWidth becomes the wider of the two labels, so every button is at least as wide as
		// either.
		if (firstWidth >= secondWidth) {
			secondWidth = firstWidth;
		}

		int buttonWidth;
		// A third button exists only when vipSmsAvailable is set; its label is "T529" with three
		// leading spaces when marketBilling is present, otherwise "T286".
		if (GameCore.vipSmsAvailable) {
			if (GameCore.marketBilling != null) {
				buttonWidth = Renderer.measureTextWidth(GameCore.stages[5], "   "
						+ Localization.get("T529"));
			} else {
				buttonWidth = Renderer.measureTextWidth(GameCore.stages[5],
						Localization.get("T286"));
			}

			if (secondWidth >= buttonWidth) {
				buttonWidth = secondWidth;
			}
		} else {
			buttonWidth = secondWidth;
		}

		// In the stacked layout, buttons are widened to at least two thirds of the panel width,
		// snapped by the renderer.
		if (vertical == 1 && buttonWidth < width * 2 / 3) {
			buttonWidth = Renderer.snapToGrid(width * 2 / 3, width);
		}

		int buttonHeight = metrics[3];
		int gap = ScreenConfig.getTableValue(36);
		// Three buttons in one row need 3 widths plus 4 gaps. With boxWidth 300 and buttonWidth
		// 90, the gap shrinks to (300-270)/4 = 7; it is clamped to 0 when the buttons alone
		// overflow.
		if (vertical == 0
				&& mode != 0
				&& GameCore.vipSmsAvailable
				&& buttonWidth * 3 + gap * 4 > boxWidth) {
			gap = (boxWidth - buttonWidth * 3) / 4;
			if (gap < 0) {
				gap = 0;
			}
		}

		// Content is the line height, the measured text and one body-font line; the stacked layout
		// adds its button column below.
		int contentTop = this.lineHeight + textHeight;
		int contentHeight = GameCore.stages[4].getHeight() + contentTop;
		int columnHeight;
		if (vertical == 1) {
			int rows;
			if (mode == 0) {
				if (this.stageNumber < 4 && GameCore.vipSmsAvailable) {
					rows = 2;
				} else {
					rows = 1;
				}
			} else {
				// Row count is also the number of stacked buttons: mode 0 shows two only for
				// levels below 4 with the third option, and other modes show two or three.
				rows = GameCore.vipSmsAvailable ? 3 : 2;
			}
			int rowsHeight = buttonHeight * rows;
			// N rows have N-1 gaps. With height 40, gap 10 and 3 rows, columnHeight is 140 and
			// contentHeight grows by 100.
			rows--;
			columnHeight = rowsHeight + rows * gap;
			contentHeight = columnHeight - buttonHeight + contentHeight;
		} else {
			columnHeight = 0;
		}

		// Height is the larger of content and minHeight, then snapped. It and originY (which
		// centres the panel) are set before updateLayout is called.
		height = Renderer.snapY(minHeight <= contentHeight ? contentHeight : minHeight, screen.getHeight(), slotW);
		originY = screen.getHeight() - height >> 1;
		updateLayout();
		int halfButton = buttonWidth >> 1;
		if (vertical == 0) {
			int rowY = this.lineHeight;
			// Side-by-side layout: the text block is centred in the height left after the button
			// line.
			textBaseY = height - textHeight - this.lineHeight >> 1;
			if (mode == 0) {
				if (this.stageNumber < 4 && GameCore.vipSmsAvailable) {
					// Button ids 19, 18, 286 and 529 match the label keys measured above for
					// buttonWidth. Two buttons are offset by -gap and +gap around the centre.
					this.drawRow(-gap, rowY, buttonWidth, buttonHeight, 19, 0, buttonWidth,
							0, 33);
					if (GameCore.marketBilling != null) {
						this.drawRowEx(gap, rowY, buttonWidth, buttonHeight, 529, 2, 1,
								0, 0, 33);
					} else {
						this.drawRowEx(gap, rowY, buttonWidth, buttonHeight, 286, 2, 1,
								0, 0, 33);
					}

					this.primaryIds = 2;
				} else {
					this.drawRow(0, rowY, buttonWidth, buttonHeight, 19, 0, halfButton, 0, 33);
				}
			} else {
				int style;
				if (mode == 2) {
					style = 2;
				} else {
					style = 0;
				}

				if (!GameCore.vipSmsAvailable) {
					this.drawRow(-gap, rowY, buttonWidth, buttonHeight, 19, 0, buttonWidth,
							0, 33);
					this.drawRowEx(gap, rowY, buttonWidth, buttonHeight, 18, 1, style,
							0, 0, 33);
					this.primaryIds = 2;
				} else {
					// Three buttons: one centred, and one on each side shifted by half a button
					// width plus the gap.
					this.drawRow(0, rowY, buttonWidth, buttonHeight, 19, 0, halfButton, 0, 33);
					this.drawRowEx(-((buttonWidth >> 1) + gap), rowY, buttonWidth,
							buttonHeight, 18, 1, style, buttonWidth, 0, 33);
					if (GameCore.marketBilling != null) {
						this.drawRowEx((buttonWidth >> 1) + gap, rowY, buttonWidth,
								buttonHeight, 529, 2, 1, 0, 0, 33);
					} else {
						this.drawRowEx((buttonWidth >> 1) + gap, rowY, buttonWidth,
								buttonHeight, 286, 2, 1, 0, 0, 33);
					}
				}
			}
		} else {
			// The stacked column is placed so that it ends lineHeight above the bottom. The text
			// is centred in the space above its first row.
			int rowY = height - this.lineHeight + buttonHeight - columnHeight;
			textBaseY = rowY - textHeight >> 1;
			int rowStep = buttonHeight + gap;
			if (mode == 0) {
				if (this.stageNumber < 4 && GameCore.vipSmsAvailable) {
					this.drawRowEx(0, rowY, buttonWidth, buttonHeight, 286, 2, 1, halfButton,
							0, 1);
					this.drawRow(0, rowY + rowStep, buttonWidth, buttonHeight, 19, 0, halfButton, 0, 1);
				} else {
					this.drawRow(0, rowY, buttonWidth, buttonHeight, 19, 0, halfButton, 0, 1);
				}
			} else {
				int style;
				if (mode == 2) {
					style = 2;
				} else {
					style = 0;
				}

				if (!GameCore.vipSmsAvailable) {
					this.drawRowEx(0, rowY, buttonWidth, buttonHeight, 18, 1, style,
							halfButton, 0, 1);
					this.drawRow(0, rowY + rowStep, buttonWidth, buttonHeight, 19, 0,
							halfButton, 0, 1);
				} else {
					this.drawRowEx(0, rowY, buttonWidth, buttonHeight, 18, 1, style,
							halfButton, 0, 1);
					int nextY = rowY + rowStep;
					this.drawRowEx(0, nextY, buttonWidth, buttonHeight, 286, 2, 1, halfButton,
							0, 1);
					this.drawRow(0, nextY + rowStep, buttonWidth, buttonHeight, 19, 0, halfButton, 0, 1);
				}
			}
		}

		// The table-45 offset is added only after every button position has been computed from the
		// unshifted textBaseY.
		this.textBaseY += ScreenConfig.getTableValue(45);
	}

	@Override
	protected int getTextHeight() {
		// Total height of the block draw renders for levels below 4. Wrapped line counts times
		// font height cover the heading and body; half an icon height and body lines cover the
		// stats rows. The extra f4 + f4/2 + f4/2 step matches draw's spacing before the body.
		BitmapFont[] fonts = GameCore.stages;
		int titleFont = ScreenConfig.getTableValue(66);
		int textWidth = width - padding;
		int y = Renderer.measureWrappedText(
				Localization.get("T" + this.keyBase), titleFont, this.spacing, 0,
				0, textWidth, 0)
				* fonts[titleFont].getHeight()
				+ (GameCore.stages[4].getHeight() >> 1)
				+ ((this.bestTime >> 1) - GameCore.stages[4].getHeight())
				+ fonts[4].getHeight();
		int wrapWidth = width - padding;
		y = y + (fonts[4].getHeight() + (GameCore.stages[4].getHeight() >> 1))
				+ (fonts[4].getHeight() >> 1);
		return Renderer.measureWrappedText(this.line2Text, 4, width >> 1, y, 1,
				wrapWidth, 0)
				* GameCore.stages[4].getHeight() + y;
	}

	@Override
	public void draw() {
		// The row of icon plus title is centred: its width is the icon width plus two spaces plus
		// the title width.
		int top = this.textBaseY;
		BitmapFont[] fonts = GameCore.stages;
		int spaceWidth = fonts[4].getWidth(" ");
		int titleFont = ScreenConfig.getTableValue(66);
		int textWidth = width - padding;
		int titleHeight = Renderer.measureWrappedText(Localization.get("T" + this.keyBase),
				titleFont, this.spacing, 0, 0, textWidth, 0)
				* fonts[titleFont].getHeight();
		Renderer.drawWrappedText(Localization.get("T" + this.keyBase), titleFont,
				width >> 1, top, 1, textWidth, 0);
		int iconY = (fonts[4].getHeight() >> 1) + titleHeight + top;
		int rowWidth = this.bestScore + (spaceWidth << 1) + fonts[4].getWidth(this.titleText);
		int iconX = width - rowWidth >> 1;
		this.drawStars(iconX, iconY);
		int textX = iconX + (this.bestScore + (spaceWidth << 1));
		int textY;
		// Below level 4, title and line1 stack around the icon's vertical middle; from level 4 on,
		// only the title is drawn, centred on that middle.
		if (this.stageNumber < 4) {
			textY = iconY + ((this.bestTime >> 1) - fonts[4].getHeight());
		} else {
			textY = iconY + ((this.bestTime >> 1) - (fonts[4].getHeight() >> 1));
		}

		fonts[4].draw(this.titleText, textX, textY, 0);
		if (this.stageNumber < 4) {
			textY += fonts[4].getHeight();
		} else {
			textY += fonts[4].getHeight() >> 1;
		}

		if (this.stageNumber < 4) {
			fonts[4].draw(this.line1Text, textX, textY, 0);
		}

		// The gap before the wrapped body equals the one getTextHeight adds, so the measured
		// height matches what is drawn.
		textY += fonts[4].getHeight() + (fonts[4].getHeight() >> 1)
				+ (fonts[4].getHeight() >> 1);
		Renderer.drawWrappedText(this.line2Text, 4, width >> 1, textY, 1, textWidth, 0);
	}

	/**
	 * Stages fall into three ranges: 0-6, 7-12 and 13 and up. In parent mode 0, animation 3 gets a
	 * base frame of 1, 3 or 5 plus a per-stage frame; stage 2 gives frames 1 and 12. Otherwise
	 * animation 29 draws frame 0, 2 or 4 plus a separate animation per stage; stage 15 uses
	 * animation 19 frame 1.
	 */
	private void drawStars(int x, int y) {
		int stage = this.stageIndex;
		if (((UpgradeScreen) this.parent).mode == 0) {
			if (stage < 7) {
				Renderer.drawAnimation(3, 1, x, y);
				Renderer.drawAnimation(3, stage * 2 + 7 + 1, x, y);
			} else if (stage < 13) {
				// Second-range stage 3 takes its frame from the parent's maxSecondLevels. Stage 1
				// also gets an overlay whose frame depends on that level.
				stage -= 7;
				Renderer.drawAnimation(3, 3, x, y);
				if (stage == 3) {
					Renderer.drawAnimation(3, 3, x, y);
					Renderer.drawAnimation(3,
							((UpgradeScreen) this.parent).maxSecondLevels[stage] - 1
									+ 39, x, y);
				} else {
					Renderer.drawAnimation(3, stage * 2 + 21 + 1, x, y);
				}

				if (stage == 1) {
					Renderer.drawAnimation(3,
							((UpgradeScreen) this.parent).maxSecondLevels[stage] - 1
									+ 43, x, y);
				}
			} else {
				Renderer.drawAnimation(3, 5, x, y);
				Renderer.drawAnimation(3, (stage - 13) * 2 + 33 + 1, x, y);
			}
		} else if (stage < 7) {
			Renderer.drawAnimation(29, 0, x, y);
			Renderer.drawAnimation(stage + 4, 1, x, y);
		} else if (stage < 13) {
			int secondIndex = stage - 7;
			Renderer.drawAnimation(29, 2, x, y);
			Renderer.drawAnimation(secondIndex + 11,
					((UpgradeScreen) this.parent).maxSecondLevels[secondIndex],
					x, y);
		} else {
			Renderer.drawAnimation(29, 4, x, y);
			Renderer.drawAnimation(stage - 13 + 17, 1, x, y);
		}

	}
}
