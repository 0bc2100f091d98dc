/*
 * Player profile menu. It draws the back, add, start, remove and optional fourth buttons, plus one
 * icon and name per save slot, and handles both key focus and touch input. Button rectangles
 * (tiles) and slot rectangles (menuRects) come from TileMapRenderer hitbox sets. layoutButtons
 * turns them into one list of centers that key navigation walks with MathUtil.findNearest. Actions
 * open dialogs through openDialog, and each answer returns through onEvent, which branches on the
 * dialog's styleType. A confirmed login does not run in onEvent: it sets stepState and
 * pendingAction, and onPaint shows a wait dialog and then calls Account2 a few frames later.
 */
package com.jalrorel.game.montezuma2;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;

public class MainMenu extends BaseScreen {
	/**
	 * Rectangles as {x1, y1, x2, y2}, one per possible save slot; the count of rectangles also
	 * caps how many players addPlayer allows.
	 */
	private int[][] menuRects;
	/**
	 * Center points indexed by focusIndex: the menu buttons come first, then one entry per save
	 * slot.
	 */
	private int[][] buttonCenters;
	/**
	 * Entries for dialog 3: {503, 3} when langIndex is 1 and {503, 505, 3} when it is 2; entry 0
	 * switches between 503 and 504 depending on whether the active save is unlocked.
	 */
	private static int[] menuItemIds;
	private int focusIndex;
	/**
	 * -1 means idle, 0 opens the wait dialog 8, and 1 waits one frame; at 2 the pendingAction runs
	 * and the state returns to -1.
	 */
	private int stepState = -1;
	/**
	 * 1 selects Account2.login() and 2 selects Account2.login(true), consumed in onPaint.
	 */
	private int pendingAction = 0;
	/**
	 * The cursor frame is frameCounter >> blinkShift >> 1 & 1, so with a shift of 1 it toggles
	 * every 4 frames.
	 */
	private int blinkShift = 1;
	/**
	 * Menu mode to return to when leaving; -1 means it has not been captured yet, and enter then
	 * reads it from MontezumaMenuScreen.count.
	 */
	private int savedIndex = -1;
	private int frameCounter;
	private int tileWidth;
	private int tileHeight;
	private int labelWidth;
	/**
	 * Set when a delete is confirmed; the next idle onPaint deletes the current slot and rebuilds
	 * the button centers.
	 */
	private boolean pendingRefresh;
	/**
	 * While true, onHide skips the focus cursor.
	 */
	private boolean dialogOpen;
	/**
	 * Normalized login result; dialog 5 shows the string "er" plus this value.
	 */
	private static int selectedResult;
	/**
	 * Byte arrays turned into strings with new String; of these, checkAppProperty reads bufferB,
	 * bufferD, bufferG and bufferJ as manifest keys.
	 */
	static byte[] bufferA = {85, 28, 72, 57, 66, 97, 93, 16, 86, 91, 89, 111, 6, 20, 117, 36};
	static byte[] bufferB = {77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
	static byte[] bufferC = {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
	static byte[] bufferD = {44, 68, 19, 119, 114, 19, 115, 75, 108, 59, 21, 13, 66, 83, 41, 44};
	static byte[] bufferE = {109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109};
	static byte[] bufferF = {77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
	static byte[] bufferG = {77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
	static byte[] bufferH = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
	static byte[] bufferI = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
	static byte[] bufferJ = {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
	static final byte[] bufferK = {15, 18, 81, 9, 14, 21, 34, 30, 97, 17};
	static byte[] bufferL = {47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
	static byte[] bufferM = {102, 105, 108, 101, 58, 47, 47};
	static byte[] bufferN = {104, 116, 116, 112, 58, 47, 47};
	static byte[] bufferO = {104, 116, 116, 112, 115, 58, 47, 47};
	static byte[] bufferQ = {65, 67, 68, 70, 78};
	// The expected value and the two prefixes of the jar URL check are hidden and stay absent.
	static byte[] referenceValue;
	static byte[] firstPrefix;
	static byte[] secondPrefix;
	/**
	 * Time-seeded generator used only by nextRandomOffset.
	 */
	public static final Random random = new Random(System.currentTimeMillis());

	/**
	 * With langIndex 0 the static menuItemIds is left as it was, and the dialogs that read it are
	 * not opened in that case.
	 */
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
		// The count is 3 buttons, or 4 when langIndex > 0; the fourth button uses tiles[5], while
		// button i uses tiles[i + 1].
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
		// Builds a (count + slots) by 2 array; each row holds a center as {x, y}.
		buttonCenters = (int[][]) Array.newInstance(int.class,
				dims);
		int index = 0;
		int k = 0;
		for (; index < count; index++) {
			if (index == 3) {
				// A center is x1 + ((x2 - x1) >> 1); for a tile {10, 20, 50, 40} this gives (30,
				// 30).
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
		// Slot centers follow the buttons, so focus index count + n selects slot n, which matches
		// the offset used in setFocus.
		while (slot < length) {
			buttonCenters[k][0] = (this.menuRects[slot][0] + (this.menuRects[slot][2] - this.menuRects[slot][0] >> 1));
			buttonCenters[k][1] = (this.menuRects[slot][1] + (this.menuRects[slot][3] - this.menuRects[slot][1] >> 1));
			k++;slot++;
		}
	}

	@Override
	public void enter() {
		// Hitboxes are read only on the first entry, but the centers are rebuilt on every entry
		// because the slot count can change.
		TileMapRenderer.loadLevel("/f.l", 5);
		if (this.tiles == null) {
			this.tiles = TileMapRenderer.readHitboxes(0, GameSession.smallLayout);
			// Moves tile 0 to the bottom-right corner while keeping its size: with a width of 240
			// and a tile 40 wide, x runs from 200 to 240.
			this.tiles[0][0] = (this.width - (this.tiles[0][2] - this.tiles[0][0]));
			this.tiles[0][2] = this.width;
			this.tiles[0][1] = (this.height - (this.tiles[0][3] - this.tiles[0][1]));
			this.tiles[0][3] = this.height;
			// Keeps tile 4 at the same distance from the bottom as on a screen of
			// GameCanvas.baseHeight.
			this.tiles[4][1] = (this.height - (GameCanvas.baseHeight - this.tiles[4][1]));
			int[][] sizes = TileMapRenderer.readHitboxes(1, 17);
			this.tileWidth = sizes[0][2];
			this.tileHeight = sizes[0][3];
			this.menuRects = TileMapRenderer.readHitboxes(6, 0);
			this.labelWidth = TileMapRenderer.readHitboxes(4, 5)[0][2];
		}
		layoutButtons();
		this.pendingRefresh = false;
		// The return mode is captured only once, so entering again after a dialog keeps the first
		// value.
		if (this.savedIndex < 0) {
			MontezumaMenuScreen menuScreen = GameSession.mainMenu;
			this.savedIndex = MontezumaMenuScreen.count;
		}
		TileMapRenderer.setBankZero(1);
		// A freshly created default profile sets the return mode to 2 and goes straight to the
		// name dialog.
		if (GameSession.defaultProfileCreated) {
			this.savedIndex = 2;
			startGame();
		}
	}

	/**
	 * Draws the whole menu; the +1 column and row cover a partial tile at the edge, so a width of
	 * 240 with 32-pixel tiles gives 8 columns.
	 */
	@Override
	public void onHide() {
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
			TileMapRenderer.animateFrame(3, GameSession.smallLayout, 0, 0);
		}
		BitmapFont[] fonts = GameSession.stages;
		for (int i = 0; i < 3; i++) {
			// Button 2 (remove) is hidden while only one save slot exists.
			if ((i != 2) || (GameSession.saveSlots.length > 1)) {
				// Frame 1 highlights a button: in touch mode when selected equals the tile index i
				// + 1, otherwise when focusIndex equals i.
				TileMapRenderer.animateFrame(4, GameSession.fastPuzzleEnabled ? this.selected == i + 1 ? 1 : 0 : this.focusIndex == i ? 1 : 0, this.tiles[(i + 1)][0],
						this.tiles[(i + 1)][1]);

				TileMapRenderer.animateFrame(4, i + 2, this.tiles[(i + 1)][0],
						this.tiles[(i + 1)][1]);
			}
		}
		if (LocalizedStrings.langIndex > 0) {
			TileMapRenderer.animateFrame(4, GameSession.fastPuzzleEnabled ? this.selected == 5 ? 1 : 0 : this.focusIndex == 3 ? 1 : 0, this.tiles[5][0], this.tiles[5][1]);

			TileMapRenderer.animateFrame(4, 7, this.tiles[5][0], this.tiles[5][1]);
		}
		if (GameSession.fastPuzzleEnabled) {
			if ((this.selected > 0) && (this.selected < 4)) {
				// Touch indices are one higher than focus indices, hence the - 1: selected 1 and
				// focusIndex 0 both show T254.
				fonts[4].drawText(LocalizedStrings.get("T" + (this.selected + 254 - 1)), this.tiles[4][0], this.tiles[4][1], 0);
			}
			if ((this.selected == 5) && (LocalizedStrings.langIndex > 0)) {
				fonts[4].drawText(LocalizedStrings.get("T502"), this.tiles[4][0], this.tiles[4][1], 0);
			}
		} else {
			if ((this.focusIndex >= 0) && (this.focusIndex < 3)) {
				fonts[4].drawText(LocalizedStrings.get("T" + (this.focusIndex + 254)), this.tiles[4][0], this.tiles[4][1], 0);
			}

			if ((this.focusIndex == 3) && (LocalizedStrings.langIndex > 0)) {
				fonts[4].drawText(LocalizedStrings.get("T502"), this.tiles[4][0], this.tiles[4][1], 0);
			}
		}

		int length = GameSession.saveSlots.length;
		int selectedSlot = GameSession.currentSlot;
		for (int i = 0; i < length; i++) {
			// Only the current slot's icon bobs, by table value 92 times the sine entry divided by
			// 1024; the sine index wraps by taking frameCounter modulo the table length.
			int bounce = i == selectedSlot ? LayoutConfig.getTableValue(92) * LayoutConfig.sineTable[(this.frameCounter % LayoutConfig.sineTable.length)] / 1024 : 0;

			int centerX = this.menuRects[i][0] + (this.menuRects[i][2] - this.menuRects[i][0] >> 1);

			// The icon frame is the slot's level + 5, and the name is drawn centered (anchor 3) at
			// the bottom edge of the slot rectangle.
			TileMapRenderer.animateFrame(4, GameSession.saveSlots[i].level + 5, centerX - (this.labelWidth >> 1), bounce + this.menuRects[i][1]);

			if (i == selectedSlot) {
				TileMapRenderer.animateFrame(4, 8, centerX - (this.labelWidth >> 1), this.menuRects[i][1]);
			}
			int labelY = this.menuRects[i][3];
			fonts[4].drawText(GameSession.saveSlots[i].name, centerX, labelY, 3);
		}
		if ((!GameSession.fastPuzzleEnabled) && (!this.dialogOpen)) {
			// The key cursor sits at the focused center plus the offsets in table values 39 and
			// 40; it is hidden in touch mode and while a dialog is open.
			TileMapRenderer.animateFrame(7, this.frameCounter >> this.blinkShift >> 1 & 0x1, this.buttonCenters[this.focusIndex][0] + LayoutConfig.getTableValue(39), this.buttonCenters[this.focusIndex][1] + LayoutConfig.getTableValue(40));
		}
		TileMapRenderer.animateFrame(2, this.selected == 0 ? 1 : 0, this.tiles[0][0], this.tiles[0][1]);
	}

	@Override
	public void onPaint() {
		// Running the login only at step 2 places it two onPaint calls after the wait dialog is
		// shown; menu transitions stay off until then and are restored from table value 78.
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
					// menuDisabled stays set for the duration of the blocking login call and the
					// dialog that follows.
					GameSession.menuDisabled = true;
					int result = Account2.login();
					GameCanvas.restorePreviousState();

					// Results 9191 and 0 lead to dialog 3, or to dialog 7 when the result is 0
					// outside the free version; any other result becomes an error message in
					// dialog 5.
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
						selectedResult = GameSession.normalizeTile(selectedResult);
						openDialog(5);
					}
					GameSession.menuDisabled = false;
				} else if (this.pendingAction == 2) {
					GameSession.menuDisabled = true;
					selectedResult = Account2.login(true);
					selectedResult = GameSession.normalizeTile(selectedResult);
					GameCanvas.restorePreviousState();

					openDialog(5);
					GameSession.menuDisabled = false;
				}
			} else {
				this.stepState += 1;
			}
		} else {
			if (this.pendingRefresh) {
				GameSession.deleteSaveSlot(GameSession.currentSlot);
				this.pendingRefresh = false;
				layoutButtons();
			}
			this.frameCounter += 1;
		}
	}

	/**
	 * Picking the current slot again leaves for MontezumaMenuScreen.startLevel; picking another
	 * valid slot writes the current one, loads the new one and saves; indices past the last slot
	 * are ignored.
	 */
	private void switchPlayer(int index) {
		if (index == GameSession.currentSlot) {
			GameSession.setMenuMode(MontezumaMenuScreen.startLevel);
		}

		if ((index < GameSession.saveSlots.length) && (index != GameSession.currentSlot)) {
			GameSession.vibrateIfEnabled();
			GameSession.playSound(0);
			GameSession.writeSaveSlot(GameSession.currentSlot);
			GameSession.currentSlot = index;

			GameSession.loadSaveSlot(GameSession.currentSlot);

			GameSession.saveGame();
		}
	}

	private void addPlayer() {
		// The default name is PLAYER plus the slot count before adding, so with 2 slots it is
		// PLAYER2; the name dialog that follows edits GameSession.activeSave.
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
		// The last remaining slot cannot be removed; the actual deletion waits for the
		// confirmation in onEvent and the next onPaint.
		if (GameSession.saveSlots.length > 1) {
			this.pendingRefresh = false;
			openDialog(0);
		}
	}

	private void openConfirm() {
		openDialog(3);
	}

	private void resumeFromSave() {
		// The game is unpaused only when Account2 returns a link and GameCanvas.checkFeature
		// accepts it.
		String name = Account2.getLink();
		if ((name != null) && (GameCanvas.checkFeature(name))) {
			Gamelet.instance.setPaused(false);
		}
	}

	/**
	 * Kinds 3 to 6 open nothing when langIndex is 0, and kind 2 has no branch; the answer from the
	 * shown dialog returns through onEvent.
	 */
	private void openDialog(int kind) {
		this.dialogOpen = true;

		if (kind == 0) {
			GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T258"), LocalizedStrings.get("T259"), new int[]{14, 15}, 0));
		} else if (kind == 1) {
			NameInputScreen nameInput = new NameInputScreen(this, 5, 1);
			nameInput.name = GameSession.activeSave.name;
			nameInput.selectedTab = GameSession.activeSave.level;
			GameCanvas.showState(nameInput);
		} else if (kind == 3) {
			if (LocalizedStrings.langIndex > 0) {
				if (GameSession.activeSave.unlocked) {
					menuItemIds[0] = 504;
				} else {
					menuItemIds[0] = 503;
				}
				GameCanvas.showState(new MenuItem2(this, 0, 0, LocalizedStrings.get("T502"), null, menuItemIds, null, null, 1, 0, 3));
			}
		} else if (kind == 4) {
			if (LocalizedStrings.langIndex > 0) {
				GameCanvas.showState(new MenuItem2(this, this.width, this.height << 1, LocalizedStrings.get("T502"), LocalizedStrings.get("YCR_TXT"), new int[]{14, 15}, 4));
			}
		} else if (kind == 5) {
			if (LocalizedStrings.langIndex > 0) {
				GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("er" + selectedResult), new int[]{104}, 5));
			}
		} else if (kind == 6) {
			if (LocalizedStrings.langIndex > 0) {
				GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("T513"), new int[]{104}, 6));
			}
		} else if (kind == 7) {
			GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("T522"), new int[]{14, 15}, 7));
		} else if (kind == 8) {
			GameCanvas.showStateWithMode(new MenuItem2(this, LayoutConfig.getTableValue(101), this.height >> 2, LocalizedStrings.get("T502"), LocalizedStrings.get("T314"), 0, 8), 1);
		}
	}

	@Override
	public void setFocus(int keyCode) {
		// Mapped actions: 6 is back, 4 is select, and 0 to 3 are directions; offset is the number
		// of menu buttons before the slot centers, so focusIndex 5 with offset 4 selects slot 1.
		int action = Gamelet.game.mapKeyCode(keyCode);
		int offset = LocalizedStrings.langIndex == 0 ? 3 : 4;
		if (action == 6) {
			GameSession.vibrateIfEnabled();
			GameSession.setMenuMode(this.savedIndex);
			this.savedIndex = -1;
		} else if (action == 4) {
			if (this.focusIndex == 0) {
				GameSession.vibrateIfEnabled();
				addPlayer();
			} else if (this.focusIndex == 1) {
				GameSession.vibrateIfEnabled();
				startGame();
			} else if ((this.focusIndex == 2) && (GameSession.saveSlots.length > 1)) {
				GameSession.vibrateIfEnabled();
				removePlayer();
			} else if ((this.focusIndex == 3) && (LocalizedStrings.langIndex != 0)) {
				GameSession.vibrateIfEnabled();
				openConfirm();
			} else if (this.focusIndex >= offset) {
				switchPlayer(this.focusIndex - offset);
			}
		} else if ((action == 1) || (action == 0) || (action == 2) || (action == 3)) {
			// Moves focus to the center nearest in the pressed direction among all buttons and
			// slots.
			this.focusIndex = MathUtil.findNearest(this.focusIndex, action, this.buttonCenters, new int[]{1, 1, 1, 1});
		}
	}

	@Override
	public void onPressAt(int x, int y) {
		// The remove tile (3) is ignored with a single slot, and tile 5 is ignored when langIndex
		// is 0.
		this.selected = TileMapRenderer.findBestRect(this.tiles, x, y);

		if ((this.selected == 3) && (GameSession.saveSlots.length <= 1)) {
			this.selected = -1;
		}
		if ((this.selected == 5) && (LocalizedStrings.langIndex <= 0)) {
			this.selected = -1;
		}

		// A touch outside every button is tested against the slot rectangles, and a slot switches
		// on press rather than on release.
		if (this.selected < 0) {
			int hit = TileMapRenderer.findBestRect(this.menuRects, x, y);
			if (hit >= 0) {
				switchPlayer(hit);
			}
		}
		if (this.selected >= 0) {
			GameSession.vibrateIfEnabled();
			GameSession.playSound(0);
		}
	}

	@Override
	public void onReleaseAt(int x, int y) {
		// An action fires only when the release lands on the same tile that was pressed; any
		// mismatch, including a tile disabled above, turns hovered into -1.
		this.hovered = TileMapRenderer.findBestRect(this.tiles, x, y);

		if ((this.hovered == 5) && (LocalizedStrings.langIndex <= 0)) {
			this.selected = -1;
		}
		if ((this.hovered == 3) && (GameSession.saveSlots.length <= 1)) {
			this.selected = -1;
		}
		if (this.hovered != this.selected) {
			this.hovered = -1;
		}

		if (this.hovered == 0) {
			GameSession.setMenuMode(this.savedIndex);
			this.savedIndex = -1;
		} else if (this.hovered > 0) {
			if (this.hovered == 1) {
				addPlayer();
			} else if (this.hovered == 2) {
				startGame();
			} else if (this.hovered == 3) {
				removePlayer();
			} else if ((this.hovered == 5)
					&& (LocalizedStrings.langIndex != 0)) {
				openConfirm();
			}
		}
		this.selected = -1;
	}

	@Override
	public void onEvent(MenuItem2 item, int action) {
		// The dialog is closed before handling, so any dialog opened below replaces it rather than
		// stacking on it.
		this.dialogOpen = false;
		GameCanvas.restorePreviousState();
		if (item.styleType == 0) {
			if (action == 0) {
				this.pendingRefresh = true;
			}
		} else if (item.styleType == 1) {
			String name = ((NameInputScreen) item).name;

			// This name, with cheats enabled, starts a new game; the typed name and the chosen tab
			// are still stored as the profile.
			if ((name.equals("IDKFA")) && (GameSession.cheatEnabled)) {
				GameSession.startNewGame();
			}

			GameSession.activeSave.name = name;
			GameSession.activeSave.level = ((NameInputScreen) item).selectedTab;

			GameSession.saveGame();
			// The first-run profile flow ends here: the flag is cleared, loginFailed is set and
			// the saved menu mode is restored.
			if (GameSession.defaultProfileCreated) {
				GameSession.defaultProfileCreated = false;
				MontezumaMenuScreen.loginFailed = true;

				GameSession.setMenuMode(this.savedIndex);
				this.savedIndex = -1;
			}
		} else if (item.styleType == 3) {
			// Item 0 leads to dialog 4, the last item only closes, and any other item resumes an
			// unlocked save or shows dialog 6.
			if (action == 0) {
				openDialog(4);
			} else if (action == menuItemIds.length - 1) {
			} else if (GameSession.activeSave.unlocked) {
				GameSession.menuDisabled = true;
				resumeFromSave();
				GameSession.menuDisabled = false;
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

		// Confirming dialog 7 queues the login(true) step; any other answer goes back to dialog 3.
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
		// The abs term lies in 0..30110, so the result always falls between 290876 and 320986.
		return Math.abs(random.nextInt() % 30111) + 290876;
	}

	// Compares application properties with the stored values and records the outcome in the table.
	static int checkAppProperty(GameBase app, Hashtable results, String key, int mode) {
		// min is the smaller of a random offset and a quarter of sessionTimeout: with a timeout of
		// 400000 that is 100000, since every offset is larger.
		int min = Math.min(Math.abs(nextRandomOffset()), GameSession.sessionTimeout >> 2);

		String cached = null;
		try {
			String keyName = new String(bufferB);
			String expected = app.getManifestValue(keyName);
			cached = (String) LocalizedStrings.strings.get(key);
			String actual = new String(Base64Codec.decode(cached, mode, false));
			// A non-positive min returns 10 with nothing recorded; on a match the entry under the
			// bufferB key is overwritten three times, ending as 1.0 or 2.0 by the bufferJ value.
			if (min <= 0) {
				min = 10;
			} else if (!expected.equals(actual)) {
				if (app.getManifestValue(new String(bufferD)).equals(actual)) {
					results.put(keyName, "" + -min);
				}
			} else {
				results.put(keyName, "" + min);
				if (app.getManifestValue(new String(bufferG)).equals("1.1")) {
					results.put(keyName, "1.1");
				} else {
					results.put(keyName, "1.0");
				}
				if (app.getManifestValue(new String(bufferJ)).equals("1.0")) {
					results.put(keyName, "1.0");
				} else {
					results.put(keyName, "2.0");
				}
			}
		} catch (Exception e) {
			// Only a failure before the cached string was found flips min negative and records it;
			// later failures return min unchanged.
			if (cached == null) {
				min = -min;
				results.put(new String(bufferB), "" + min);
			}
		}

		return min;
	}
}
