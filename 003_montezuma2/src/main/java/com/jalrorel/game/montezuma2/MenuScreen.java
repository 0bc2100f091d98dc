/*
 * Main menu for choosing, adding and deleting player slots (Game.levels), entering a code and
 * running a store flow. onEnter reads sprite boxes into cells and itemRects once. buildItemCenters
 * then lists the menu buttons first and the level slots after them, and keyboard navigation
 * indexes that list through selectedIndex. Input calls openMenu to push Widget dialogs, and
 * onAction pops each dialog and opens the next one or arms a deferred step. onDeactivate advances
 * tickCount every tick, applies deferred deletions and steps the purchase and restore transitions,
 * and update draws from the same fields.
 */
package com.jalrorel.game.montezuma2;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;

public final class MenuScreen extends GameScreen {

	static {
		byte[] heapSizeKey = new byte[]{85, 28, 72, 57, 66, 97, 93, 16, 86, 91, 89, 111, 6, 20, 117, 36};
	}

	static byte[] vendorHeaderKey = new byte[]{ 77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114 };

	final static byte[] codeTable = new byte[]{15, 18, 81, 9, 14, 21, 34, 30, 97, 17};

	static byte[] fileScheme = new byte[]{102, 105, 108, 101, 58, 47, 47};

	/**
	 * -1 means no transition. From 0 it counts ticks in onDeactivate until the blocking store call
	 * runs at 2.
	 */
	private int transitionStep = -1;

	/**
	 * 1 runs Config.checkPurchase and 2 runs Config.restorePurchase when the transition completes.
	 */
	private int transitionKind = 0;

	private int animShift = 1;

	/**
	 * Screen that back or exit returns to. It defaults to the current menu screen's index and is
	 * reset to -1 after use.
	 */
	private int pendingScreen = -1;

	/**
	 * True while a dialog opened by openMenu is up, which hides the keyboard cursor. onAction
	 * clears it.
	 */
	private boolean actionPending;

	/**
	 * Rectangles of the level slots as {left, top, right, bottom}. Their count caps how many slots
	 * addPlayer can create.
	 */
	private int[][] itemRects;

	/**
	 * One {x, y} centre per navigable item: the menu buttons first, then one for each level.
	 */
	private int[][] itemCenters;

	private int selectedIndex;

	private int tickCount;

	private int cellWidth;

	private int cellHeight;

	private int iconWidth;

	private static byte[] sdkKey = new byte[]{ 44, 68, 19, 119, 114, 19, 115, 75, 108, 59, 21, 13, 66, 83, 41, 44 };

	private static byte[] cldcKey = new byte[]{ 77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67 };

	private static byte[] midpKey = new byte[]{ 77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80 };

	static byte[] httpScheme = new byte[]{104, 116, 116, 112, 58, 47, 47};

	static byte[] httpsScheme = new byte[]{104, 116, 116, 112, 115, 58, 47, 47};

	/**
	 * Set when deletion is confirmed. The current level is removed on the next onDeactivate, not
	 * inside the dialog callback.
	 */
	private boolean refreshPending;

	static byte[] jarSizeKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};

	static byte[] manifestPath = new byte[]{47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};

	static byte[] platformKey = new byte[]{109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109};

	private static int errorCode;

	private static int[] menuItemIds;

	static byte[] javaVersionKey = new byte[]{77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};

	private static Random random = new Random(System.currentTimeMillis());

	static byte[] versionKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};

	static byte[] jarUrlKey = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};

	static byte[] ratingCodes = new byte[]{65, 67, 68, 70, 78};

	// Compares the manifest vendor with the decoded code and records the result under the vendor key.
	static int fillDeviceHeaders(ManifestSource ms, Hashtable reqProps, String codeKey, int encoding) {
		// randomToken returns 290876..320986, so credit is that value capped at lockTimeout/4. It
		// is non-positive only if lockTimeout is below 4, and then 10 is returned.
		int credit = Math.min(Math.abs(randomToken()), Game.lockTimeout >> 2);
		String actualCode = null;
		try {
			String vendorKey = new String(MenuScreen.vendorHeaderKey);
			String vendorValue = ms.getValue(vendorKey);
			actualCode = (String)Strings.strings.get(codeKey);
			byte[] decoded = Decoder.decode(actualCode, encoding, false);
			String expected = new String(decoded);
			if (credit > 0) {
				if (vendorValue.equals(expected)) {
					reqProps.put(vendorKey, "" + credit);
					if (ms.getValue(new String(cldcKey)).equals("1.1")) {
						reqProps.put(vendorKey, "1.1");
					} else {
						reqProps.put(vendorKey, "1.0");
					}
					if (ms.getValue(new String(midpKey)).equals("1.0")) {
						reqProps.put(vendorKey, "1.0");
					} else {
						reqProps.put(vendorKey, "2.0");
					}
				} else {
					String sdkName = new String(MenuScreen.sdkKey);
					// When the vendor check fails but the sdkKey value matches, the negated credit
					// is stored.
					if (ms.getValue(sdkName).equals(expected)) {
						reqProps.put(vendorKey, "" + -credit);
					}
				}
			} else {
				credit = 10;
			}
		} catch (Exception e) {
			// When the code lookup yields null or throws before actualCode is set, the negated
			// credit is stored under the vendor key.
			if (actualCode == null) {
				credit = -credit;
				String vendorKey = new String(MenuScreen.vendorHeaderKey);
				reqProps.put(vendorKey, "" + credit);
			}
		}
		return credit;
	}

	private void addPlayer() {
		// Adds a slot only while free rectangles remain. For example, two levels create "PLAYER2".
		// The new slot's code entry then opens.
		if (itemRects.length > Game.levels.length) {
			String defaultName = "PLAYER" + Integer.toString(Game.levels.length);
			Game.addLevel(defaultName, 0);
			buildItemCenters();
			openMenu(1);
		}
	}

	private static void changeLevel(int targetIndex) {
		// Choosing the current level opens the initial menu. Choosing another valid level saves
		// the old one, loads the new one and saves the game.
		if (targetIndex == Game.currentIndex) {
			Game.showMenu(GameScreen2.initialMenuId);
		}
		if (targetIndex < Game.levels.length && targetIndex != Game.currentIndex) {
			Game.vibrateIfEnabled();
			Game.playEffect(0);
			Game.saveLevel(Game.currentIndex);
			Game.currentIndex = targetIndex;
			Game.loadLevelData(targetIndex);
			Game.saveGame();
		}
	}

	private void openMenu(int menuType) {
		// Set before any dialog. Dialog types 3 to 6 appear only when langIndex is positive.
		actionPending = true;
		if (menuType == 0) {
			Widget widget0 = new Widget(this, width >> 1, height / 3, Strings.get("T258"), Strings.get("T259"), new int[]{14, 15}, 0);
			Display.setScreen(widget0);
		} else if (menuType == 1) {
			CodeEntryScreen dialog = new CodeEntryScreen(this, 5, 1);
			dialog.typed = Game.currentLevel.savedCode;
			dialog.tab = Game.currentLevel.savedTab;
			Display.setScreen(dialog);
		} else if (menuType == 3) {
			if (Strings.langIndex > 0) {
				// The first store entry shows text 504 once the current level is purchased and 503
				// otherwise.
				if (Game.currentLevel.purchased) {
					menuItemIds[0] = 504;
				} else {
					menuItemIds[0] = 503;
				}
				Widget widget3 = new Widget(this, 0, 0, Strings.get("T502"), null, menuItemIds, null, null, 1, 0, 3);
				Display.setScreen(widget3);
			}
		} else if (menuType == 4) {
			if (Strings.langIndex > 0) {
				Widget widget4 = new Widget(this, width, height << 1, Strings.get("T502"), Strings.get("YCR_TXT"), new int[]{14, 15}, 4);
				Display.setScreen(widget4);
			}
		} else if (menuType == 5) {
			if (Strings.langIndex > 0) {
				Widget errDlg = new Widget(this, width >> 1, height / 3, Strings.get("T502"), Strings.get("er" + errorCode), new int[]{104}, 5);
				Display.setScreen(errDlg);
			}
		} else if (menuType == 6) {
			if (Strings.langIndex > 0) {
				Widget buyDlg = new Widget(this, width >> 1, height / 3, Strings.get("T502"), Strings.get("T513"), new int[]{104}, 6);
				Display.setScreen(buyDlg);
			}
		} else if (menuType == 7) {
			Widget restoreDlg = new Widget(this, width >> 1, height / 3, Strings.get("T502"), Strings.get("T522"), new int[]{14, 15}, 7);
			Display.setScreen(restoreDlg);
		} else if (menuType == 8) {
			// Waiting dialog shown while the store call in onDeactivate runs.
			Widget smsDlg = new Widget(this, LayoutConfig.getEntry(101), height >> 2, Strings.get("T502"), Strings.get("T314"), 0, 8);
			Display.setScreen(smsDlg, 1);
		}
	}

	public static final int randomToken() {
		Random rng = random;
		// The remainder lies in -30110..30110, so the result is 290876..320986.
		return Math.abs(rng.nextInt() % 30111) + 290876;
	}

	private void buildItemCenters() {
		int menuCount;
		// The store button exists only when langIndex is non-zero, which gives a fourth menu item.
		if (Strings.langIndex == 0) {
			menuCount = 3;
		} else {
			menuCount = 4;
		}

		int[] dims = new int[2];
		int levelCount = Game.levels.length;
		dims[0] = menuCount + levelCount;
		dims[1] = 2;
		itemCenters = (int[][]) Array.newInstance(Integer.TYPE, dims);
		int index = 0;

		int i;
		for (i = 0; i < menuCount; ++i) {
			if (i == 3) {
				// The store button uses cells[5], and the other buttons use cells 1 to 3. A centre
				// is left + (right-left)/2, so [10,20,50,60] gives (30,40).
				itemCenters[index][0] = cells[5][0] + (cells[5][2] - cells[5][0] >> 1);
				itemCenters[index][1] = cells[5][1] + (cells[5][3] - cells[5][1] >> 1);
			} else {
				itemCenters[index][0] = cells[i + 1][0] + (cells[i + 1][2] - cells[i + 1][0] >> 1);
				itemCenters[index][1] = cells[i + 1][1] + (cells[i + 1][3] - cells[i + 1][1] >> 1);
			}

			++index;
		}

		for (i = 0; i < levelCount; ++i) {
			itemCenters[index][0] = itemRects[i][0] + (itemRects[i][2] - itemRects[i][0] >> 1);
			itemCenters[index][1] = itemRects[i][1] + (itemRects[i][3] - itemRects[i][1] >> 1);
			++index;
		}
	}

	private void confirmStart() {
		if (Game.levels.length > 1) {
			refreshPending = false;
			openMenu(0);
		}
	}

	@Override
	public final void update() {
		// One extra column and row cover partial tiles. For example, a width of 240 with 64-pixel
		// tiles draws 4 columns.
		int layoutStride = width / cellWidth + 1;
		int layoutRows = height / cellHeight + 1;
		for (int row = 0, yPos = 0; row < layoutRows; ++row, yPos += cellHeight) {
			for (int col = 0, xPos = 0; col < layoutStride; ++col, xPos += cellWidth) {
				MapRenderer.drawSprite(1, 17, xPos, yPos);
			}
		}

		if (LayoutConfig.getEntry(86) == 1) {
			MapRenderer.drawSprite(3, 0, 0, 0);
			MapRenderer.drawSprite(3, 1, 0, Display.screenHeight - Display.viewHeight);
		} else {
			MapRenderer.drawSprite(3, Game.scaleMode, 0, 0);
		}

		BitmapFont[] fonts = Game.menus;
		int btnCount = 3;
		for (int i = 0; i < btnCount; ++i) {
			// In hardMode, pointer focus (cells index i+1) drives the highlight. Otherwise
			// selectedIndex drives it.
			int spriteIdx = Game.hardMode ? (focusIndex == i + 1 ? 1 : 0) : (selectedIndex == i ? 1 : 0);
			MapRenderer.drawSprite(4, spriteIdx, cells[i + 1][0], cells[i + 1][1]);
			MapRenderer.drawSprite(4, i + 2, cells[i + 1][0], cells[i + 1][1]);
		}

		if (Strings.langIndex > 0) {
			int spriteIdx1 = Game.hardMode ? (focusIndex == 5 ? 1 : 0) : (selectedIndex == 3 ? 1 : 0);
			MapRenderer.drawSprite(4, spriteIdx1, cells[5][0], cells[5][1]);
			MapRenderer.drawSprite(4, 7, cells[5][0], cells[5][1]);
		}

		if (Game.hardMode) {
			if (focusIndex > 0 && focusIndex < 4) {
				// Focus on cells 1 to 3 shows texts T254 to T256, the same text as selectedIndex 0
				// to 2.
				String descText = Strings.get("T" + (focusIndex + 254 - 1));
				fonts[4].drawString(descText, cells[4][0], cells[4][1], 0);
			}

			if (focusIndex == 5 && Strings.langIndex > 0) {
				String restoreText = Strings.get("T502");
				fonts[4].drawString(restoreText, cells[4][0], cells[4][1], 0);
			}
		} else {
			if (selectedIndex >= 0 && selectedIndex < 3) {
				String descText1 = Strings.get("T" + (selectedIndex + 254));
				fonts[4].drawString(descText1, cells[4][0], cells[4][1], 0);
			}

			if (selectedIndex == 3 && Strings.langIndex > 0) {
				String restoreText1 = Strings.get("T502");
				fonts[4].drawString(restoreText1, cells[4][0], cells[4][1], 0);
			}
		}

		int rectStride = Game.levels.length;
		int currentIndex = Game.currentIndex;
		for (int i2 = 0; i2 < rectStride; ++i2) {
			// Only the current level's icon bobs, scaled by layout entry 92 times sineTable/1024.
			int yOffset = i2 == currentIndex ? LayoutConfig.getEntry(92) * LayoutConfig.sineTable[tickCount % LayoutConfig.sineTable.length] / 1024 : 0;
			int centerX = itemRects[i2][0] + (itemRects[i2][2] - itemRects[i2][0] >> 1);
			int drawX = centerX - (iconWidth >> 1);
			MapRenderer.drawSprite(4, Game.levels[i2].iconIndex + 5, drawX, yOffset + itemRects[i2][1]);
			if (i2 == currentIndex) {
				MapRenderer.drawSprite(4, 8, drawX, itemRects[i2][1]);
			}

			int labelY = itemRects[i2][3];
			fonts[4].drawString(Game.levels[i2].name, centerX, labelY, 3);
		}

		if (!Game.hardMode && !actionPending) {
			// With animShift 1, the cursor sprite switches every 4 ticks.
			int blinkPhase = tickCount >> animShift >> 1 & 1;
			int cursorX = itemCenters[selectedIndex][0] + LayoutConfig.getEntry(39);
			int cursorY = itemCenters[selectedIndex][1] + LayoutConfig.getEntry(40);
			MapRenderer.drawSprite(7, blinkPhase, cursorX, cursorY);
		}

		MapRenderer.drawSprite(2, focusIndex == 0 ? 1 : 0, cells[0][0], cells[0][1]);
	}

	@Override
	public final void setPressState(int key) {
		int direction = KeyMapper.input.getGameAction(key);
		// Game action 6 leaves to pendingScreen, 4 activates the selected item, and 0 to 3 move to
		// the nearest centre in that direction.
		if (direction == 6) {
			Game.vibrateIfEnabled();
			Game.showMenu(pendingScreen);
			pendingScreen = -1;
		} else if (direction == 4) {
			if (selectedIndex == 0) {
				Game.vibrateIfEnabled();
				addPlayer();
			} else if (selectedIndex == 1) {
				Game.vibrateIfEnabled();
				openMenu(1);
			} else if (selectedIndex == 2) {
				Game.vibrateIfEnabled();
				confirmStart();
			} else if (selectedIndex == 3 && Strings.langIndex != 0) {
				Game.vibrateIfEnabled();
				openMenu(3);
			} else {
				// Level items follow the 3 or 4 menu items. For example, with the store shown,
				// selectedIndex 5 is level 1.
				int extraItems = Strings.langIndex == 0 ? 3 : 4;
				int levelIndex = selectedIndex - extraItems;
				changeLevel(levelIndex);
			}
		} else if (direction == 1 || direction == 0 || direction == 2 || direction == 3) {
			int[] extras = new int[]{1, 1, 1, 1};
			selectedIndex = MathUtil.findNearestTarget(selectedIndex, direction, itemCenters, extras);
		}
	}

	@Override
	public final void selectAt(int x, int y) {
		focusIndex = MapRenderer.findBestMatch(cells, x, y);
		// Cell 5 is the store button, so it is ignored when no store is shown.
		if (Strings.langIndex <= 0 && focusIndex == 5) {
			focusIndex = -1;
		}

		if (focusIndex < 0) {
			// Touching a level slot switches level at once, but buttons act only on release.
			int idx = MapRenderer.findBestMatch(itemRects, x, y);
			if (idx >= 0) {
				changeLevel(idx);
			}
		}

		if (focusIndex >= 0) {
			Game.vibrateIfEnabled();
			Game.playEffect(0);
		}
	}

	@Override
	public final void onAction(Widget widget, int buttonIndex) {
		actionPending = false;
		// Pops the dialog before handling the choice, so any dialog opened below stacks on the
		// menu.
		Display.popState();

		if (widget.mode == 0) {
			if (buttonIndex == 0) {
				refreshPending = true;
			}
		} else if (widget.mode == 1) {
			String code = ((CodeEntryScreen) widget).typed;
			if (code.equals("IDKFA") && Game.cheatEnabled) {
				Game.setGameOver();
			}

			Game.currentLevel.savedCode = code;
			Game.currentLevel.savedTab = ((CodeEntryScreen) widget).tab;
			Game.saveGame();
			if (Game.freshStart) {
				Game.freshStart = false;
				GameScreen2.gameOverFlag = true;
				Game.showMenu(pendingScreen);
				pendingScreen = -1;
			}
		} else if (widget.mode == 3) {
			if (buttonIndex == 0) {
				openMenu(4);
			} else if (buttonIndex != menuItemIds.length - 1) {
				if (Game.currentLevel.purchased) {
					Game.stopped = true;
					String defaultUrl = Config.getResourceUrl();
					if (defaultUrl != null) {
						boolean loaded = Display.loadResourceSafely(defaultUrl);
						if (loaded) {
							KeyMapper.instance.refresh();
						}
					}

					Game.stopped = false;
				} else {
					openMenu(6);
				}
			}
		} else if (widget.mode == 4) {
			if (buttonIndex == 0) {
				// The store call is not made here. onDeactivate starts it through transitionStep.
				transitionStep = 0;
				transitionKind = 1;
			} else if (buttonIndex == 1) {
				openMenu(3);
			}
		} else if (widget.mode == 5) {
			if (buttonIndex == 0 && Strings.langIndex == 2) {
				openMenu(3);
			}
		} else if (widget.mode == 6) {
			if (buttonIndex == 0) {
				openMenu(3);
			}
		}

		if (widget.mode == 7) {
			if (buttonIndex == 0) {
				transitionStep = 0;
				transitionKind = 2;
			} else {
				openMenu(3);
			}
		}
	}

	@Override
	public final void onDeactivate() {
		// Step 0 opens the waiting dialog, and the next tick moves to 2. The store call at 2
		// therefore runs after the dialog was opened.
		if (transitionStep >= 0) {
			Widget.animating = false;
			if (transitionStep == 0) {
				if (!Display.isStateType(8)) {
					openMenu(8);
				}

				++transitionStep;
			} else if (transitionStep >= 2) {
				transitionStep = -1;
				// Animation is off while the transition runs, then restored from layout entry 78.
				Widget.animating = LayoutConfig.getEntry(78) == 1;
				int state;
				if (transitionKind == 1) {
					Game.stopped = true;
					state = Config.checkPurchase();
					Display.popState();
					// 9191 returns to the store list, 0 offers a restore, and any other code is
					// mapped and shown as error text "er" plus that code.
					if (state == 9191) {
						openMenu(3);
					} else if (state == 0) {
						openMenu(7);
					} else {
						errorCode = state;
						errorCode = Game.mapLocaleKey(errorCode);
						openMenu(5);
					}

					Game.stopped = false;
				} else if (transitionKind == 2) {
					Game.stopped = true;
					state = Config.restorePurchase(true);
					errorCode = Game.mapLocaleKey(state);
					Display.popState();
					openMenu(5);
					Game.stopped = false;
				}
			} else {
				++transitionStep;
			}
		} else {
			if (refreshPending) {
				Game.removeLevel(Game.currentIndex);
				refreshPending = false;
				buildItemCenters();
			}

			++tickCount;
		}
	}

	@Override
	public final void onPointerRelease(int x, int y) {
		// A button fires only if the release lands on the cell that was pressed.
		hoverIndex = MapRenderer.findBestMatch(cells, x, y);
		if (Strings.langIndex <= 0 && hoverIndex == 5) {
			focusIndex = -1;
		}

		if (hoverIndex != focusIndex) {
			hoverIndex = -1;
		}

		if (hoverIndex == 0) {
			Game.showMenu(pendingScreen);
			pendingScreen = -1;
		} else if (hoverIndex > 0) {
			if (hoverIndex == 1) {
				addPlayer();
			} else if (hoverIndex == 2) {
				openMenu(1);
			} else if (hoverIndex == 3) {
				confirmStart();
			} else if (hoverIndex == 5 && Strings.langIndex != 0) {
				openMenu(3);
			}
		}

		focusIndex = -1;
	}

	@Override
	public final void onCreate() {
		active = true;
	}

	@Override
	public final void onEnter() {
		MapRenderer.loadLevel("/f.l", 5);
		if (cells == null) {
			cells = MapRenderer.readSpriteBoxes(0, Game.scaleMode);
			// Moves box 0 to the bottom-right corner and keeps its size. Box 4 keeps its distance
			// from the bottom.
			cells[0][0] = width - (cells[0][2] - cells[0][0]);
			cells[0][2] = width;
			cells[0][1] = height - (cells[0][3] - cells[0][1]);
			cells[0][3] = height;
			cells[4][1] = height - (Display.viewHeight - cells[4][1]);
			int[][] cellBoxes = MapRenderer.readSpriteBoxes(1, 17);
			cellWidth = cellBoxes[0][2];
			cellHeight = cellBoxes[0][3];
			itemRects = MapRenderer.readSpriteBoxes(6, 0);
			iconWidth = MapRenderer.readSpriteBoxes(4, 5)[0][2];
		}

		buildItemCenters();
		refreshPending = false;
		// Keeps an earlier target, so returning to the menu does not overwrite it.
		if (pendingScreen < 0) {
			pendingScreen = Game.menuScreen.index;
		}

		MapRenderer.setPrimarySlot(1);
		// On a fresh start, code entry opens at once, and exit then leads to screen 2.
		if (Game.freshStart) {
			pendingScreen = 2;
			openMenu(1);
		}
	}

	public MenuScreen() {
		// Store entries: 503, then 505 only when langIndex is 2, then 3. The last entry acts as
		// close in onAction.
		if (Strings.langIndex > 0) {
			int itemCount = 3;
			if (Strings.langIndex == 1) {
				itemCount -= 1;
			}

			int[] items = new int[itemCount];
			(menuItemIds = items)[0] = 503;
			if (Strings.langIndex == 2) {
				items[1] = 505;
				items[2] = 3;
			} else {
				items[1] = 3;
			}
		}
	}
}
