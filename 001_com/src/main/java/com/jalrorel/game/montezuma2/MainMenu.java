package com.jalrorel.game.montezuma2;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;

public class MainMenu extends BaseScreen {
	private int[][] menuRects;
	private int[][] buttonCenters;
	private static int[] menuItemIds;
	private int focusIndex;
	private int stepState = -1;
	private int pendingAction = 0;
	private int blinkShift = 1;
	private int savedIndex = -1;
	private int frameCounter;
	private int tileWidth;
	private int tileHeight;
	private int labelWidth;
	private boolean pendingRefresh;
	private boolean dialogOpen;
	private static int selectedResult;
	static byte[] bufferA = {};
	static byte[] bufferB = {};
	static byte[] bufferC = {};
	static byte[] bufferD = {};
	static byte[] bufferE = {};
	static byte[] bufferF = {};
	static byte[] bufferG = {};
	static byte[] bufferH = {};
	static byte[] bufferI = {};
	static byte[] bufferJ = {};
	static final byte[] bufferK = {};
	static byte[] bufferL = {};
	static byte[] bufferM = {};
	static byte[] bufferN = {};
	static byte[] bufferO = {};
	static byte[] bufferQ = {};
	public static final Random random = new Random(System.currentTimeMillis());

	public MainMenu() {
		if (LocalizedStrings.langIndex > 0) {
			menuItemIds = new int[LocalizedStrings.langIndex == 1 ? 2 : 3];
			menuItemIds[0] = 503;
			if (LocalizedStrings.langIndex == 2) {
				menuItemIds[1] = 505;
				menuItemIds[2] = 3;
			} else {
				menuItemIds[1] = 3;
			}
		}
	}

	@Override
	public void init() {
		activate();
	}

	// Collects the centers of the menu buttons followed by those of the player slots.
	private void layoutButtons() {
		int count;
		if (LocalizedStrings.langIndex == 0) {
			count = 3;
		} else {
			count = 4;
		}
		int length = GameSession.saveSlots.length;
		int[] dims = new int[2];
		dims[0] = count + length;
		dims[1] = 2;
		buttonCenters = (int[][]) Array.newInstance(int.class,
				dims);
		int index = 0;
		int k = 0;
		for (; index < count; index++) {
			if (index == 3) {
				buttonCenters[k][0] = this.tiles[5][0]
						+ (this.tiles[5][2] - this.tiles[5][0] >> 1);
				buttonCenters[k][1] = this.tiles[5][1]
						+ (this.tiles[5][3] - this.tiles[5][1] >> 1);
			} else {
				buttonCenters[k][0] = this.tiles[(index + 1)][0]
						+ (this.tiles[(index + 1)][2] - this.tiles[(index + 1)][0] >> 1);
				buttonCenters[k][1] = this.tiles[(index + 1)][1]
						+ (this.tiles[(index + 1)][3] - this.tiles[(index + 1)][1] >> 1);
			}
			k++;
		}
		int slot = 0;
		while (slot < length) {
			buttonCenters[k][0] = (this.menuRects[slot][0] + (this.menuRects[slot][2] - this.menuRects[slot][0] >> 1));
			buttonCenters[k][1] = (this.menuRects[slot][1] + (this.menuRects[slot][3] - this.menuRects[slot][1] >> 1));
			k++;slot++;
		}
	}

	@Override
	public void enter() {
		TileMapRenderer.loadLevel("", 5);
		if (this.tiles == null) {
			this.tiles = TileMapRenderer.readHitboxes(0, GameSession.scaleFlag);
			this.tiles[0][0] = (this.width - (this.tiles[0][2] - this.tiles[0][0]));
			this.tiles[0][1] = (this.height - (this.tiles[0][3] - this.tiles[0][1]));
			this.tiles[0][3] = this.height;
			this.tiles[4][1] = (this.height - (GameCanvas.baseHeight - this.tiles[4][1]));
			int[][] sizes = TileMapRenderer.readHitboxes(1, 17);
			this.tileWidth = sizes[0][2];
			this.tileHeight = sizes[0][3];
			this.menuRects = TileMapRenderer.readHitboxes(6, 0);
			this.labelWidth = TileMapRenderer.readHitboxes(4, 5)[0][2];
		}
		layoutButtons();
		this.pendingRefresh = false;
		if (this.savedIndex < 0) {
			MontezumaMenuScreen menuScreen = GameSession.menuScreen;
			this.savedIndex = MontezumaMenuScreen.defaultMenuIndex;
		}
		TileMapRenderer.setBankZero(1);
		if (GameSession.firstRun) {
			this.savedIndex = 2;
			startGame();
		}
	}

	@Override
	public void draw() {
		int cols = this.width / this.tileWidth + 1;
		int rows = this.height / this.tileHeight + 1;
		int yPos = 0;

		for (int row = 0; row < rows; row++) {
			int xPos = 0;
			for (int col = 0; col < cols; col++) {
				TileMapRenderer.animateFrame(1, 17, xPos, yPos);
				xPos += this.tileWidth;
			}
			yPos += this.tileHeight;
		}
		if (LayoutConfig.getTableValue(86) == 1) {
			TileMapRenderer.animateFrame(3, 0, 0, 0);
			TileMapRenderer.animateFrame(3, 1, 0, GameCanvas.screenHeight - GameCanvas.baseHeight);
		} else {
			TileMapRenderer.animateFrame(3, GameSession.scaleFlag, 0, 0);
		}
		BitmapFont[] fonts = GameSession.stages;
		for (int i = 0; i < 3; i++) {
			if ((i != 2) || (GameSession.saveSlots.length > 1)) {
				TileMapRenderer.animateFrame(4, GameSession.soundEnabled ? this.pressedIndex == i + 1 ? 1 : 0 : this.focusIndex == i ? 1 : 0, this.tiles[(i + 1)][0],
						this.tiles[(i + 1)][1]);

				TileMapRenderer.animateFrame(4, i + 2, this.tiles[(i + 1)][0],
						this.tiles[(i + 1)][1]);
			}
		}
		if (LocalizedStrings.langIndex > 0) {
			TileMapRenderer.animateFrame(4, GameSession.soundEnabled ? this.pressedIndex == 5 ? 1 : 0 : this.focusIndex == 3 ? 1 : 0, this.tiles[5][0], this.tiles[5][1]);

			TileMapRenderer.animateFrame(4, 7, this.tiles[5][0], this.tiles[5][1]);
		}
		if (GameSession.soundEnabled) {
			if ((this.pressedIndex > 0) && (this.pressedIndex < 4)) {
				fonts[4].drawText(LocalizedStrings.get("" + (this.pressedIndex + 254 - 1)), this.tiles[4][0], this.tiles[4][1], 0);
			}
			if ((this.pressedIndex == 5) && (LocalizedStrings.langIndex > 0)) {
				fonts[4].drawText(LocalizedStrings.get(""), this.tiles[4][0], this.tiles[4][1], 0);
			}
		} else {
			if ((this.focusIndex >= 0) && (this.focusIndex < 3)) {
				fonts[4].drawText(LocalizedStrings.get("" + (this.focusIndex + 254)), this.tiles[4][0], this.tiles[4][1], 0);
			}

			if ((this.focusIndex == 3) && (LocalizedStrings.langIndex > 0)) {
				fonts[4].drawText(LocalizedStrings.get(""), this.tiles[4][0], this.tiles[4][1], 0);
			}
		}

		int length = GameSession.saveSlots.length;
		int selectedSlot = GameSession.currentSlot;
		for (int i = 0; i < length; i++) {
			int bounce = i == selectedSlot ? LayoutConfig.getTableValue(92) * LayoutConfig.sineTable[(this.frameCounter % LayoutConfig.sineTable.length)] / 1024 : 0;

			int centerX = this.menuRects[i][0] + (this.menuRects[i][2] - this.menuRects[i][0] >> 1);

			TileMapRenderer.animateFrame(4, GameSession.saveSlots[i].tabIndex + 5, centerX - (this.labelWidth >> 1), bounce + this.menuRects[i][1]);

			if (i == selectedSlot) {
				TileMapRenderer.animateFrame(4, 8, centerX - (this.labelWidth >> 1), this.menuRects[i][1]);
			}
			int labelY = this.menuRects[i][3];
			fonts[4].drawText(GameSession.saveSlots[i].playerName, centerX, labelY, 3);
		}
		if ((!GameSession.soundEnabled) && (!this.dialogOpen)) {
			TileMapRenderer.animateFrame(7, this.frameCounter >> this.blinkShift >> 1 & 0x1, this.buttonCenters[this.focusIndex][0] + LayoutConfig.getTableValue(39), this.buttonCenters[this.focusIndex][1] + LayoutConfig.getTableValue(40));
		}
		TileMapRenderer.animateFrame(2, this.pressedIndex == 0 ? 1 : 0, this.tiles[0][0], this.tiles[0][1]);
	}

	@Override
	public void updateFrame() {
		if (this.stepState >= 0) {
			MenuItem2.transitionEnabled = false;
			if (this.stepState == 0) {
				if (!GameCanvas.isStateActive(8)) {
					openDialog(8);
				}
				this.stepState += 1;
			} else if (this.stepState >= 2) {
				this.stepState = -1;
				MenuItem2.transitionEnabled = (LayoutConfig.getTableValue(78) == 1);
				if (this.pendingAction == 1) {
					GameSession.exitRequested = true;
					int result = Account2.restoreProgress();
					GameCanvas.restorePreviousState();

					if (result == 9191) {
						openDialog(3);
					} else if (result == 0) {
						if (GameSession.freeVersion) {
							openDialog(3);
						} else {
							openDialog(7);
						}
					} else {
						selectedResult = result;
						selectedResult = GameSession.normalizeLevel(selectedResult);
						openDialog(5);
					}
					GameSession.exitRequested = false;
				} else if (this.pendingAction == 2) {
					GameSession.exitRequested = true;
					selectedResult = Account2.loadProgress(true);
					selectedResult = GameSession.normalizeLevel(selectedResult);
					GameCanvas.restorePreviousState();

					openDialog(5);
					GameSession.exitRequested = false;
				}
			} else {
				this.stepState += 1;
			}
		} else {
			if (this.pendingRefresh) {
				GameSession.removeSaveSlot(GameSession.currentSlot);
				this.pendingRefresh = false;
				layoutButtons();
			}
			this.frameCounter += 1;
		}
	}

	private void switchPlayer(int index) {
		if (index == GameSession.currentSlot) {
			GameSession.setEzMode(MontezumaMenuScreen.startLevel);
		}

		if ((index < GameSession.saveSlots.length) && (index != GameSession.currentSlot)) {
			GameSession.vibrate();
			GameSession.playEffect(0);
			GameSession.storeSlot(GameSession.currentSlot);
			GameSession.currentSlot = index;

			GameSession.loadSlot(GameSession.currentSlot);

			GameSession.writeSlots();
		}
	}

	private void addPlayer() {
		if (GameSession.saveSlots.length < this.menuRects.length) {
			GameSession.addSaveSlot("PLAYER" + Integer.toString(GameSession.saveSlots.length), 0);
			layoutButtons();
			openDialog(1);
		}
	}

	private void startGame() {
		openDialog(1);
	}

	private void removePlayer() {
		if (GameSession.saveSlots.length > 1) {
			this.pendingRefresh = false;
			openDialog(0);
		}
	}

	private void openConfirm() {
		openDialog(3);
	}

	private void resumeFromSave() {
		String name = Account2.getLink();
		if ((name != null) && (GameCanvas.checkFeature(name))) {
			Gamelet.instance.setPaused(false);
		}
	}

	private void openDialog(int kind) {
		this.dialogOpen = true;

		if (kind == 0) {
			GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get(""), LocalizedStrings.get(""), new int[]{14, 15}, 0));
		} else if (kind == 1) {
			NameInputScreen nameInput = new NameInputScreen(this, 5, 1);
			nameInput.name = GameSession.currentSave.playerName;
			nameInput.selectedTab = GameSession.currentSave.tabIndex;
			GameCanvas.showState(nameInput);
		} else if (kind == 3) {
			if (LocalizedStrings.langIndex > 0) {
				if (GameSession.currentSave.purchased) {
					menuItemIds[0] = 504;
				} else {
					menuItemIds[0] = 503;
				}
				GameCanvas.showState(new MenuItem2(this, 0, 0, LocalizedStrings.get(""), null, menuItemIds, null, null, 1, 0, 3));
			}
		} else if (kind == 4) {
			if (LocalizedStrings.langIndex > 0) {
				GameCanvas.showState(new MenuItem2(this, this.width, this.height << 1, LocalizedStrings.get(""), LocalizedStrings.get(""), new int[]{14, 15}, 4));
			}
		} else if (kind == 5) {
			if (LocalizedStrings.langIndex > 0) {
				GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get(""), LocalizedStrings.get("" + selectedResult), new int[]{104}, 5));
			}
		} else if (kind == 6) {
			if (LocalizedStrings.langIndex > 0) {
				GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get(""), LocalizedStrings.get(""), new int[]{104}, 6));
			}
		} else if (kind == 7) {
			GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get(""), LocalizedStrings.get(""), new int[]{14, 15}, 7));
		} else if (kind == 8) {
			GameCanvas.showState(new MenuItem2(this, LayoutConfig.getTableValue(101), this.height >> 2, LocalizedStrings.get(""), LocalizedStrings.get(""), 0, 8), 1);
		}
	}

	@Override
	public void setFocus(int keyCode) {
		int action = Gamelet.gameState.getAction(keyCode);
		int offset = LocalizedStrings.langIndex == 0 ? 3 : 4;
		if (action == 6) {
			GameSession.vibrate();
			GameSession.setEzMode(this.savedIndex);
			this.savedIndex = -1;
		} else if (action == 4) {
			if (this.focusIndex == 0) {
				GameSession.vibrate();
				addPlayer();
			} else if (this.focusIndex == 1) {
				GameSession.vibrate();
				startGame();
			} else if ((this.focusIndex == 2) && (GameSession.saveSlots.length > 1)) {
				GameSession.vibrate();
				removePlayer();
			} else if ((this.focusIndex == 3) && (LocalizedStrings.langIndex != 0)) {
				GameSession.vibrate();
				openConfirm();
			} else {
				switchPlayer(this.focusIndex - offset);
			}
		} else if ((action == 1) || (action == 0) || (action == 2) || (action == 3)) {
			this.focusIndex = MathUtil.findNearest(this.focusIndex, action, this.buttonCenters, new int[]{1, 1, 1, 1});
		}
	}

	@Override
	public void onPressAt(int x, int y) {
		this.pressedIndex = TileMapRenderer.findRectAt(this.tiles, x, y);

		if ((this.pressedIndex == 3) && (GameSession.saveSlots.length <= 1)) {
			this.pressedIndex = -1;
		}
		if ((this.pressedIndex == 5) && (LocalizedStrings.langIndex <= 0)) {
			this.pressedIndex = -1;
		}

		if (this.pressedIndex < 0) {
			int hit = TileMapRenderer.findRectAt(this.menuRects, x, y);
			if (hit >= 0) {
				switchPlayer(hit);
			}
		}
		if (this.pressedIndex >= 0) {
			GameSession.vibrate();
			GameSession.playEffect(0);
		}
	}

	@Override
	public void onReleaseAt(int x, int y) {
		this.releasedIndex = TileMapRenderer.findRectAt(this.tiles, x, y);

		if ((this.releasedIndex == 5) && (LocalizedStrings.langIndex <= 0)) {
			this.pressedIndex = -1;
		}
		if ((this.releasedIndex == 3) && (GameSession.saveSlots.length <= 1)) {
			this.pressedIndex = -1;
		}
		if (this.releasedIndex != this.pressedIndex) {
			this.releasedIndex = -1;
		}

		if (this.releasedIndex == 0) {
			GameSession.setEzMode(this.savedIndex);
			this.savedIndex = -1;
		} else if (this.releasedIndex > 0) {
			if (this.releasedIndex == 1) {
				addPlayer();
			} else if (this.releasedIndex == 2) {
				startGame();
			} else if (this.releasedIndex == 3) {
				removePlayer();
			} else if ((this.releasedIndex == 5)
					&& (LocalizedStrings.langIndex != 0)) {
				openConfirm();
			}
		}
		this.pressedIndex = -1;
	}

	@Override
	public void onEvent(MenuItem2 item, int action) {
		this.dialogOpen = false;
		GameCanvas.restorePreviousState();
		if (item.styleType == 0) {
			if (action == 0) {
				this.pendingRefresh = true;
			}
		} else if (item.styleType == 1) {
			String name = ((NameInputScreen) item).name;

			if ((name.equals("")) && (GameSession.cheatEnabled)) {
				GameSession.restartSession();
			}

			GameSession.currentSave.playerName = name;
			GameSession.currentSave.tabIndex = ((NameInputScreen) item).selectedTab;

			GameSession.writeSlots();
			if (GameSession.firstRun) {
				GameSession.firstRun = false;
				MontezumaMenuScreen.loginFailed = true;

				GameSession.setEzMode(this.savedIndex);
				this.savedIndex = -1;
			}
		} else if (item.styleType == 3) {
			if (action == 0) {
				openDialog(4);
			} else if (action == menuItemIds.length - 1) {
			} else if (GameSession.currentSave.purchased) {
				GameSession.exitRequested = true;
				resumeFromSave();
				GameSession.exitRequested = false;
			} else {
				openDialog(6);
			}
		} else if (item.styleType == 4) {
			if (action == 0) {
				this.stepState = 0;
				this.pendingAction = 1;
			} else if (action == 1) {
				openDialog(3);
			}
		} else if (item.styleType == 5) {
			if ((action == 0) && (LocalizedStrings.langIndex == 2)) {
				openDialog(3);
			}
		} else if ((item.styleType == 6) &&
				(action == 0)) {
			openDialog(3);
		}

		if (item.styleType == 7) {
			if (action == 0) {
				this.stepState = 0;
				this.pendingAction = 2;
			} else {
				openDialog(3);
			}
		}
	}

	public static final int nextRandomOffset() {
		return Math.abs(random.nextInt() % 30111) + 290876;
	}

	// Compares application properties with the stored values and records the outcome in the table.
	static int checkAppProperty(GameBase app, Hashtable results, String key, int mode) {
		int min = Math.min(Math.abs(nextRandomOffset()), GameSession.refreshInterval >> 2);

		String cached = null;
		try {
			String keyName = new String(bufferB);
			String expected = app.getProperty(keyName);
			cached = (String) LocalizedStrings.keyTable.get(key);
			String actual = new String(Base64Codec.decode(cached, mode, false));
			if (min <= 0) {
				min = 10;
			} else if (!expected.equals(actual)) {
				if (app.getProperty(new String(bufferD)).equals(actual)) {
					results.put(keyName, "" + -min);
				}
			} else {
				results.put(keyName, "" + min);
				if (app.getProperty(new String(bufferG)).equals("1.1")) {
					results.put(keyName, "1.1");
				} else {
					results.put(keyName, "1.0");
				}
				if (app.getProperty(new String(bufferJ)).equals("1.0")) {
					results.put(keyName, "1.0");
				} else {
					results.put(keyName, "2.0");
				}
			}
		} catch (Exception e) {
			if (cached == null) {
				min = -min;
				results.put(new String(bufferB), "" + min);
			}
		}

		return min;
	}
}
