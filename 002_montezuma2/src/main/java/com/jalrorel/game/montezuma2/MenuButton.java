/*
 * Builds and draws a framed menu panel holding a caption, a wrapped subtitle and a row or column
 * of buttons, and passes selections to ActionDispatcher. The private constructor fits the frame to
 * the screen and reads the frame metrics. The list constructors then recompute size and position
 * and add equal-width buttons through addButton. When zooming is set, the frame starts at three by
 * two cells and grows a step on each animate call, and paint draws the contents only once it
 * reaches full size. In any other case, animate replays queued input: touch events when
 * Game.bonusEnabled is set, key events when it is not.
 */
package com.jalrorel.game.montezuma2;

public class MenuButton extends Component {
	protected Screen screen;
	public int kind;
	/**
	 * True while the subtitle fits the panel. False means paint scrolls it through a clipped band.
	 */
	private boolean textAtTop = true;
	protected String subtitle;
	private String caption;
	private boolean hasOptions = false;
	/**
	 * The row layout sets this to the button count. The two-button key shortcuts in handleKey need
	 * it to equal 2.
	 */
	protected int state = -1;
	/**
	 * Static, so it is shared by every panel. Constructors, paint and animate all read it.
	 */
	public static boolean zooming = false;
	protected int mode;
	protected int cellWidth, cellHeight;
	private int sidePad, vertPad;
	protected int textY;
	/**
	 * scrollHigh is the height of the clipped band, and scrollY is the current y at which the
	 * scrolling text is drawn.
	 */
	private int scrollHigh, scrollY;
	private int scrollLen;
	/**
	 * The frame size currently drawn, which grows toward width and height during the zoom.
	 */
	private int drawW, drawH;
	private boolean runAnim;
	/**
	 * Set on the first paint, so the zoom offsets are computed once before drawing starts.
	 */
	private boolean layoutOk;

	private MenuButton(Screen screen, int x, int y, int w, int h, String caption,
			String subtitle, int mode, int kind) {
		this.screen = screen;
		posX = x;
		posY = y;
		width = Graphics.fitWidth(w, screen.width, mode);
		height = Graphics.fitHeight(h, screen.height, mode);
		this.caption = caption;
		this.subtitle = subtitle;
		this.mode = mode;
		this.kind = kind;

		// The four entries are read as cell width, cell height, side padding and vertical padding.
		// With null they all stay zero.
		int[] dims = Graphics.frameMetrics(mode);
		if (dims != null) {
			cellWidth = dims[0];
			cellHeight = dims[1];
			sidePad = dims[2];
			vertPad = dims[3];
		}

		// zoom-in animation setup
		if (zooming && mode >= 0) {
			drawW = 3 * cellWidth;
			drawH = 2 * cellHeight;
			runAnim = true;
		} else {
			drawW = width;
			drawH = height;
			runAnim = false;
		}

		// getTextHeight reads width, so width must already be fitted.
		int th = getTextHeight();
		// Centres the text in the height left after one cell, shifted down by vertPad. For
		// example, height 200, cellHeight 20, text 60 and vertPad 10 give 10 + (120 >> 1) = 70.
		textY = vertPad + ((height - cellHeight - th) >> 1);
		if (Metrics.layoutType == 2 && textY < cellHeight) {
			textY = cellHeight - 2;
		}
		// In touch mode (bonusEnabled) no button starts focused. Otherwise the first one does.
		focusIndex = (Game.bonusEnabled ? -1 : 0);
		touchIndex = -1;
	}

	public MenuButton(Screen screen, int w, int h, String caption,
			String subtitle, int mode, int kind) {
		// Subtraction binds tighter than the shift, so this is (screen width - fitted width) >> 1.
		// For example, 240 and 200 give 20, which centres the panel.
		this(screen,
				screen.width - (Graphics.fitWidth(w, screen.width, mode)) >> 1,
				screen.height - (Graphics.fitHeight(h, screen.height, mode)) >> 1,
				Graphics.fitWidth(w, screen.width, mode),
				Graphics.fitHeight(h, screen.height, mode),
				caption, subtitle, mode, kind);
	}

	public MenuButton(Screen s, int w, int h, String c, String sub,
			int[] items, int kind) {
		this(s, w, h, c, sub, items, null, null, 0, 0, kind);
	}

	public MenuButton(Screen s, int w, int h, String c, String sub,
			int[] items, int arg, int kind) {
		this(s, w, h, c, sub, items, null, null, arg, 0, kind);
	}

	public MenuButton(Screen parent, int w, int h, String c, String sub,
			int[] items, int[] icons, int[] keys, int layout, int mode,
			int kind) {
		// The base constructor runs first with the caller's w and h. The fields it sets are then
		// overwritten below.
		this(parent, w, h, c, sub, mode, kind);

		if (layout == 0) {
			// buttons side by side in one row
			hasOptions = true;
			int n = items.length;
			// Records the button count, which the shortcuts in handleKey compare with 2.
			state = n;
			int maxW = widestEntry(items);
			int spacing = Metrics.value(36);
			// totalHeight actually returns the row width. For example, 3 entries 60 wide with
			// spacing 10 give 2*10 + 3*60 = 200.
			int totalW = totalHeight(items);

			int thCaption = 0;
			if (c != null) {
				thCaption = Game.sprites[0].stringWidth(c) + cellWidth;
			}
			int contentW = (totalW > thCaption) ? totalW : thCaption;
			// Adds a cell on each side. The caller's w only acts as a minimum.
			contentW += (cellWidth << 1);
			if (w > contentW) {
				contentW = w;
			}

			width = Graphics.fitWidth(contentW, screen.getWidth(), mode);
			int textH = getTextHeight();
			// Mode 1 leaves half a cell below the text instead of a full cell.
			int layoutH = (mode == 1)
					? cellHeight + textH + cellHeight / 2
					: (cellHeight << 1) + textH;
			height = Graphics.fitHeight(layoutH, screen.getHeight(), mode);
			posX = screen.getWidth() - width >> 1;
			posY = screen.getHeight() - height >> 1;

			int selH = Graphics.buttonMetrics()[3];
			// The row starts half its width left of zero, so the buttons straddle x = 0 in
			// addButton's coordinates.
			int itemX = -(totalW >> 1);
			int itemY_ = cellHeight;

			for (int idx = 0; idx < n; idx++) {
				int iconId = (icons == null) ? -1 : icons[idx];
				int keyId = (keys == null) ? 0 : keys[idx];
				addButton(itemX, itemY_, maxW, selH, items[idx],
						iconId, keyId, 0, 0, 33);
				itemX += maxW + spacing;
			}

			// When the caption cell, the text, the bottom cell and two margins overflow, the text
			// scrolls in a band of height - 2*cellHeight - 2*margin. For example, height 150, cell
			// 20 and margin 5 give a band of 100, with textY 25 and scrolling starting at 125.
			if (cellHeight + textH + cellHeight + (Metrics.margin << 1) > height) {
				textY = cellHeight + Metrics.margin;
				textAtTop = false;
				scrollHigh = height - cellHeight;
				scrollHigh = scrollHigh - cellHeight - (Metrics.margin << 1);
				scrollLen = textH;
				scrollY = textY + scrollHigh;
			} else {
				textY = height - textH >> 1;
				textAtTop = true;
			}
			return;
		}

		// buttons stacked in one column
		int selH = Graphics.buttonMetrics()[3];
		int n = items.length;
		int maxW = widestEntry(items);
		int spacing = Metrics.value(37);
		// For example, 3 buttons 30 high with spacing 8 give 2*8 + 3*30 = 106.
		int listH = (n - 1) * spacing + n * selH;
		int thCaption = 0;
		if (c != null) {
			thCaption = Game.sprites[0].stringWidth(c);
		}
		int contentW = (maxW > thCaption) ? maxW : thCaption;
		// Mode 0 adds a cell on each side, mode 1 without a caption adds one cell in total, and
		// other cases add nothing.
		if (mode == 0) {
			contentW += (cellWidth << 1);
		} else if (mode == 1 && c == null) {
			contentW += cellWidth;
		}

		width = Graphics.fitWidth((w > contentW) ? w : contentW, screen.getWidth(), mode);

		// When the caption is wider than every entry, buttons widen to Graphics.limit of two
		// thirds of the panel and the panel less two cells.
		if (maxW < thCaption) {
			int cap = ((width << 1) / 3);
			maxW = Graphics.limit(cap, width - (cellWidth << 1));
		}

		int textH = getTextHeight();
		int totalH = Graphics.fitHeight(textH, screen.getHeight(), mode);

		int layoutH;
		if (mode == 0) {
			layoutH = totalH + listH + cellHeight;
		} else if (mode == 1 && c == null) {
			layoutH = listH + totalH;
			layoutH = Graphics.fitHeight(layoutH, screen.getHeight(), mode);
			// Adds a cell when less than half a cell is left beyond the list.
			if (layoutH - listH < cellHeight >> 1) {
				layoutH = layoutH + cellHeight;
			}
		} else {
			// Modes other than 0, and mode 1 with a caption, leave the height to the caller's h.
			layoutH = 0;
		}
		if (h > layoutH) {
			layoutH = h;
		}

		height = Graphics.fitHeight(layoutH, screen.getHeight(), mode);
		posX = screen.getWidth() - width >> 1;
		posY = screen.getHeight() - height >> 1;

		int itemX = -(maxW >> 1);
		int itemY;

		// A bare mode-1 list is centred vertically. Otherwise the list ends at height - cellHeight.
		if (mode == 1 && c == null && sub == null) {
			itemY = height - listH >> 1;
		} else {
			itemY = height - cellHeight - listH;
		}

		// Centres the subtitle between vertPad and the list top. For example, itemY 100, vertPad
		// 10 and text 40 give 10 + (50 >> 1) = 35.
		this.textY = vertPad + ((itemY - vertPad - textH) >> 1);

		for (int idx = 0; idx < n; idx++) {
			int iconId = (icons == null) ? -1 : icons[idx];
			int keyId = (keys == null) ? 0 : keys[idx];
			addButton(itemX, itemY, maxW, selH, items[idx],
					iconId, keyId, 0, 0, 1);
			itemY += selH + spacing;
		}
	}

	/**
	 * minLen, fillChar and a are ignored. This builds a bare mode-1 column of kind 2.
	 */
	public MenuButton(Screen s, int[] items, int[] icons, int[] keys,
			int minLen, int fillChar, int a) {
		this(s, 0, 0, null, null, items, icons, keys, 1, 1, 2);
	}

	/**
	 * Measures each "T"+id label with sprite set 5 and keeps the first widest, then returns
	 * Graphics.textWidth of that label. It needs at least one item, because an empty array still
	 * reads items[0] and throws.
	 */
	protected static int widestEntry(int[] items) {
		int n = items.length;
		int maxW = 0;
		int arg = 0;
		for (int idx = 0; idx < n; idx++) {
			String s = Strings.get("T" + items[idx]);
			int w = Game.sprites[5].stringWidth(s);
			if (w > maxW) {
				maxW = w;
				arg = idx;
			}
		}
		return Graphics.textWidth(
				Game.sprites[5], Strings.get("T" + items[arg]));
	}

	public static int[] getDefaultSizes() {
		return Graphics.buttonMetrics();
	}

	@Override
	public void handleKey(int key) {
		super.handleKey(key);
		if (buttons == null) {
			return;
		}

		// Action 4 selects the focused button, and actions 0 to 3 move focus. Any other action
		// tries the shortcuts below.
		int action = KeyMapping.instance.toAction(key);
		if (action == 4) {
			selectItem(buttons[focusIndex].actionId);
		} else if ((action != 1) && (action != 0) && (action != 2) && (action != 3)) {
			// direct shortcuts to the first or second of two buttons
			if (action == 8 && hasOptions && state == 2) {
				selectItem(buttons[0].actionId);
			} else if (action == 6 && hasOptions && state == 2) {
				selectItem(buttons[1].actionId);
			} else if (action == 8 && this instanceof DialogScreen && state == 2) {
				selectItem(buttons[0].actionId);
			} else if (action == 6 && this instanceof DialogScreen && state == 2) {
				selectItem(buttons[1].actionId);
			} else if (action == 8 && this instanceof ChoiceScreen && state == 2) {
				selectItem(buttons[1].actionId);
			} else if (action == 6 && this instanceof ChoiceScreen && state == 2) {
				selectItem(buttons[0].actionId);
			} else if (action == 8 && this instanceof ListScreen
					&& Metrics.value(44) == 0 && state == 2) {
				selectItem(buttons[0].actionId);
			} else if (action == 6 && this instanceof ListScreen
					&& Metrics.value(44) == 0 && state == 2) {
				selectItem(buttons[1].actionId);
			} else if ((screen instanceof ModeScreen) && kind == 2) {
				if (Game.gameMode == 1 || Game.gameMode == 0) {
					if (action == 9) {
						for (int idx = 0; idx < buttons.length; idx++) {
							if (buttons[idx].actionId == 4) {
								selectItem(buttons[idx].actionId);
								return;
							}
						}
					} else if (action == 10) {
						for (int idx = 0; idx < buttons.length; idx++) {
							if (buttons[idx].actionId == 5) {
								selectItem(buttons[idx].actionId);
								return;
							}
						}
					}
				} else if (Game.gameMode == 2 && action == 9) {
					for (int idx = 0; idx < buttons.length; idx++) {
						if (buttons[idx].actionId == 6) {
							selectItem(buttons[idx].actionId);
							return;
						}
					}
				}
			}
		} else {
			focusIndex = FocusManager.moveFocus(
					focusIndex, action, buttons, focusMap, new int[] { 1, 1, 1, 1 });
		}
	}

	/**
	 * Touch mode vibrates on touch down in animate instead, so it is skipped here.
	 */
	public void selectItem(int arg) {
		if (!Game.bonusEnabled) {
			Game.vibrate();
		}
		ActionDispatcher.dispatch(arg);
	}

	protected final int totalHeight(int[] items) {
		int n = items.length;
		int w = widestEntry(items);
		return (n - 1) * Metrics.value(36) + w * n;
	}

	@Override
	public void onTick() { }

	@Override
	public void pointerPressed(int tx, int ty) {
		super.pointerPressed(tx, ty);
		if (touchIndex >= 0) {
			selectItem(buttons[touchIndex].actionId);
		}
	}

	/**
	 * Wraps the subtitle with font 4 to the width less one cell, then multiplies the line count by
	 * the sprite 4 height.
	 */
	protected int getTextHeight() {
		int lineW = width - cellWidth;
		int lines = Graphics.lineCount(subtitle, 4, lineW);
		return Game.sprites[4].getHeight() * lines;
	}

	public void paintExtra() { }

	private int offsetX, offsetY;

	/**
	 * Centres the smaller frame. For example, width 200 and drawW 60 give an offset of 70.
	 */
	protected final void updateOffset() {
		if (zooming) {
			offsetX = width - drawW >> 1;
			offsetY = height - drawH >> 1;
		} else {
			offsetX = 0;
			offsetY = 0;
		}
	}

	public final Screen getParent() {
		return screen;
	}

	public final void paint() {
		if (!layoutOk) {
			updateOffset();
			layoutOk = true;
		}
		if (mode >= 0) {
			if (zooming) {
				Graphics.drawFrame(posX + offsetX, posY + offsetY,
						drawW, drawH, mode);
			} else {
				Graphics.drawFrame(posX, posY, width, height, mode);
			}
		}
		// Contents appear only after the zoom finishes. They are drawn relative to the panel
		// origin, which the final translate undoes.
		if (!runAnim) {
			Painter g = Game.getGraphics();
			g.translate(posX, posY);
			if (caption != null && mode == 0) {
				Game.sprites[0].drawString(caption, width >> 1,
						sidePad + (vertPad >> 1), 3);
			}
			if (subtitle != null) {
				int lineW = width - cellWidth;
				if (mode == 0) {
					if (textAtTop) {
						Graphics.drawText(subtitle, 4,
								width >> 1, textY, 1, lineW, 0);
					} else {
						Graphics.setClip(0, textY,
								ActionDispatcher.viewWidth, scrollHigh);
						Graphics.drawText(subtitle, 4,
								width >> 1, scrollY, 1, lineW, 0);
						Graphics.resetClip();
						// The text moves up by touchSensitivity on each paint. Once it is
						// scrollLen above the band top, it restarts at the bottom. For example,
						// textY 25 and length 60 wrap below -35 back to 125.
						scrollY -= Game.touchSensitivity;
						if (scrollY < textY - scrollLen) {
							scrollY = textY + scrollHigh;
						}
					}
				}
			}
			paintButtons();
			paintOverlay();
			paintExtra();
			g.translate(-posX, -posY);
		}
	}

	/**
	 * Each call grows the frame by one cell per axis, clamps it to full size and recentres it.
	 * runAnim clears once both sizes match.
	 */
	public final void animate() {
		if (zooming && mode >= 0
				&& (drawW != width || drawH != height)) {
			// grow toward full size
			if (drawW < width) {
				drawW += cellWidth;
				if (drawW >= width) {
					drawW = width;
				}
			}
			if (drawH < height) {
				drawH += cellHeight;
				if (drawH >= height) {
					drawH = height;
				}
			}
			updateOffset();
			if (drawW == width && drawH == height) {
				runAnim = false;
			}
		} else {
			onTick();
			if (Game.bonusEnabled) {
				// Replays queued touches in order: down, move, then up. The up goes to
				// pointerPressed, which selects the touched button.
				if (pendingTouchDown) {
					touchDown(touchDownPos[0], touchDownPos[1]);
					if (focusIndex >= 0) {
						Game.vibrate();
						Game.playSfx(0);
					}
					pendingTouchDown = false;
				}
				if (pendingTouchMove) {
					touchMove(touchMovePos[0], touchMovePos[1]);
					pendingTouchMove = false;
				}
				if (pendingTouchUp) {
					pointerPressed(touchUpPos[0], touchUpPos[1]);
					pendingTouchUp = false;
				}
			} else {
				if (pendingKeyPress) {
					handleKey(pressedKey);
					pendingKeyPress = false;
				}
				if (pendingKeyRelease) {
					keyReleased(releasedKey);
					pendingKeyRelease = false;
				}
			}
		}
	}

	public final int[] getLayout() {
		return Graphics.frameMetrics(mode);
	}
}
