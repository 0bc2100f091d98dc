/*
 * An on-screen keyboard for entering a save-slot name of up to eight letters. Layouts come from
 * hitbox tables of the resource: keys 0 to 25 are letters A to Z, 26 deletes, 27 confirms, and 28
 * and 29 pick a tab. In setFocus, key input moves a cursor to the nearest key center. Touch input
 * goes through onPressAt, onMove and onReleaseAt, which act only when the press and the release
 * land on the same key. onHide draws the keyboard, the name and the hovered letter, while onPaint
 * advances the frame counter that blinks the cursor.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

public class NameInputScreen extends MenuItem2 {
	private int levelIndex;
	private int[][] keyBounds;
	private int[][] keyCenters;
	/**
	 * Key rectangles inset by 10 on each side, used for touch hit tests.
	 */
	private int[][] hitBounds;
	private int cursor;
	public String name;
	private int letterOffsetX;
	private int letterOffsetY;
	private int textOffsetX;
	private int textOffsetY;
	private int[][] fieldBounds;
	/**
	 * 0 or 1, set from key 28 or 29.
	 */
	public int selectedTab;
	private final int spacing;
	private int frameCount;
	private int hitIndex;
	private int hoverIndex;
	/**
	 * With shift 1 the cursor frame flips every 4 paints, since frameCount is shifted right twice
	 * before taking the low bit.
	 */
	private int shift;

	public NameInputScreen(BaseScreen screen, int resourceId, int menuId) {
		super(screen, 0, 0, null, null, -1, menuId);
		this.spacing = 8;
		this.shift = 1;
		int[][] boundsTableLayout = TileMapRenderer.readHitboxes(resourceId, 7);
		this.width = boundsTableLayout[0][2];
		this.height = boundsTableLayout[0][3];
		// Centers the keyboard horizontally and anchors it to the bottom of the screen.
		this.offsetX = screen.getWidth() - this.width >> 1;
		this.offsetY = screen.getHeight() - this.height;
		this
				.keyBounds = TileMapRenderer.readHitboxes(resourceId, 0);
		this.hitBounds = new int[this.keyBounds.length][4];
		this.keyCenters = new int[this.keyBounds.length][2];
		int keyCount = this.keyBounds.length;
		for (int i = 0; i < keyCount; i++) {
			this.hitBounds[i][0] = (this.keyBounds[i][0] + 10);
			this.hitBounds[i][1] = (this.keyBounds[i][1] + 10);
			this.hitBounds[i][2] = (this.keyBounds[i][2] - 10);
			this.hitBounds[i][3] = (this.keyBounds[i][3] - 10);

			// Center is the left edge plus half the width: left 20 and right 60 give 40.
			this.keyCenters[i][0] = (this.keyBounds[i][0] + (this.keyBounds[i][2] - this.keyBounds[i][0] >> 1));
			this.keyCenters[i][1] = (this.keyBounds[i][1] + (this.keyBounds[i][3] - this.keyBounds[i][1] >> 1));
		}
		this.fieldBounds = TileMapRenderer.readHitboxes(resourceId, 8);
		int[][] boundsTable = TileMapRenderer.readHitboxes(resourceId, 9);

		// Horizontal offset that centers the hover pop-up (table 9, row 0) on a key: half the key
		// width minus half the pop-up width; the vertical offset raises it by the pop-up's height.
		this.letterOffsetX = ((this.keyBounds[0][2] - this.keyBounds[0][0] >> 1) -
				(boundsTable[0][2] - boundsTable[0][0] >> 1));

		this.letterOffsetY = (-boundsTable[0][3]);

		// Center of row 1 of table 9, where the hovered letter is drawn inside the pop-up.
		this.textOffsetX = (boundsTable[1][0] +
				(boundsTable[1][2] - boundsTable[1][0] >> 1));

		this.textOffsetY = (boundsTable[1][1] +
				(boundsTable[1][3] - boundsTable[1][1] >> 1));

		this.levelIndex = resourceId;
		this.name = "";

		this.hitIndex = -1;
		this.hovered = -1;
		this.hoverIndex = -1;
	}

	@Override
	public void onHide() {
		TileMapRenderer.animateFrame(this.levelIndex, 1, 0, 0);
		TileMapRenderer.animateFrame(this.levelIndex, this.selectedTab + 2,
				0, 0);
		BitmapFont[] fonts = GameSession.stages;
		int[][] keys = this.keyBounds;
		int fontOffsetX = keys[0][2] - keys[0][0] >> 1;

		// Letters are placed at each key's origin plus layout values 48 and 49 plus half a key
		// size.
		int startX = LayoutConfig.getTableValue(48) + fontOffsetX;
		int fontOffsetY = keys[0][3] - keys[0][1] >> 1;

		int startY = LayoutConfig.getTableValue(49) + fontOffsetY;

		// Keys 0 to 25 are labeled with character codes starting at 65, that is A to Z.
		for (int i = 0; i < 26; i++) {
			String letter = "" + (char) (i + 65);
			TileMapRenderer.animateFrame(this.levelIndex, 4, keys[i][0],
					keys[i][1]);
			fonts[2].drawText(letter, startX + keys[i][0], startY + keys[i][1],
					3);
		}

		TileMapRenderer.animateFrame(this.levelIndex, 4, keys[26][0],
				keys[26][1]);
		fonts[2].drawText("[", startX + keys[26][0], startY + keys[26][1],
				3);

		TileMapRenderer.animateFrame(this.levelIndex, 5, this.keyBounds[27][0],
				this.keyBounds[27][1]);

		int nameX = this.fieldBounds[0][0] +
				(this.fieldBounds[0][2] - this.fieldBounds[0][0] >> 1);

		int nameY = this.fieldBounds[0][1] +
				(this.fieldBounds[0][3] - this.fieldBounds[0][1] >> 1);

		fonts[0].drawText(this.name, nameX, nameY, 3);

		if (this.hoverIndex >= 0) {
			String letter = "" + (char) (this.hoverIndex + 65);
			int hoverX = keys[this.hoverIndex][0] + this.letterOffsetX;
			int hoverY = keys[this.hoverIndex][1] + this.letterOffsetY;
			TileMapRenderer.animateFrame(this.levelIndex, 6, hoverX, hoverY);
			fonts[2].drawText(letter, hoverX + this.textOffsetX,
					hoverY + this.textOffsetY, 3);
		}

		// The blinking cursor is drawn only while fastPuzzleEnabled is off.
		if (!GameSession.fastPuzzleEnabled) {
			int frame = this.frameCount >> this.shift >> 1 & 0x1;
			TileMapRenderer.animateFrame(7, frame,
					this.keyCenters[this.cursor][0],
					this.keyCenters[this.cursor][1]);
		}
	}

	@Override
	public void onPaint() {
		this.frameCount += 1;
	}

	private void appendLetter(int index) {
		// Letters past the eighth are ignored.
		if (this.name.length() < 8) {
			String letter = "" + (char) (index + 65);
			this.name += letter;
		}
	}

	public void deleteLetter() {
		if (this.name.length() > 0) {
			this.name = this.name.substring(0, this.name.length() - 1);
		}
	}

	public void confirmName() {
		if (this.name.length() > 0) {
			boolean validName = true;
			// A name used by any other slot is rejected, while the current slot may keep its own
			// name.
			for (int s = 0; s < GameSession.saveSlots.length; s++) {
				if ((this.name.equals(GameSession.saveSlots[s].name)) && (GameSession.currentSlot != s)) {
					validName = false;
					break;
				}
			}
			if (validName) {
				activate(0);
				return;
			}
			// A duplicate name opens a one-button message dialog instead of confirming.
			onMenuAction(2);
		}
	}

	private void onMenuAction(int action) {
		switch (action) {
			case 2:
				int[] buttons = {104};
				GameCanvas.showState(
						new MenuItem2(
						GameSession.helpScreen,
						this.width >> 1,
						this.height / 3,
						LocalizedStrings.get("T118"),
						LocalizedStrings.get("T501"),
						buttons, 2));
		}
	}

	@Override
	public void setFocus(int event) {
		// Mapped results 0 to 3 move the cursor, 4 presses the key under the cursor, and 6
		// confirms the name directly.
		int result = Gamelet.game.mapKeyCode(event);
		switch (result) {
			case 4:
				if (this.cursor < 26) {
					GameSession.vibrateIfEnabled();
					appendLetter(this.cursor);
				} else if (this.cursor == 26) {
					GameSession.vibrateIfEnabled();
					deleteLetter();
				} else if (this.cursor == 27) {
					GameSession.vibrateIfEnabled();
					confirmName();
				} else if ((this.cursor == 28) || (this.cursor == 29)) {
					GameSession.vibrateIfEnabled();
					this.selectedTab = (this.cursor - 28);
				}
				break;
			case 1:
			case 0:
			case 2:
			case 3:
				int[] weights = new int[4];
				weights[0] = 1;
				weights[1] = 1;
				weights[2] = 1;
				weights[3] = 1;
				// Equal weights for all four directions when searching for the nearest key center.
				this.cursor = MathUtil.findNearest(
						this.cursor, result, this.keyCenters, weights);
				break;
			case 6:
				GameSession.vibrateIfEnabled();
				confirmName();
		}
	}

	@Override
	public void onPressAt(int x, int y) {
		// Touch coordinates are made relative to the keyboard offset before the hit test; a
		// negative result means no key was hit.
		this.hitIndex = TileMapRenderer.findBestRect(this.hitBounds, x - this.offsetX, y - this.offsetY);
		if (this.hitIndex >= 0) {
			if (this.hitIndex < 26) {
				this.hoverIndex = this.hitIndex;
			} else if ((this.hitIndex == 28) || (this.hitIndex == 29)) {
				this.selectedTab = (this.hitIndex - 28);
			}
			GameSession.vibrateIfEnabled();
			GameSession.playSound(0);
		}
		// Pressing outside every key clears the hovered letter.
		if ((this.hoverIndex >= 0) && (this.hitIndex < 0)) {
			this.hoverIndex = -1;
		}
	}

	@Override
	public void onMove(int x, int y) {

		this.hitIndex = TileMapRenderer.findBestRect(this.hitBounds, x - this.offsetX, y - this.offsetY);

		// A miss (-1) also passes this test and clears the hover, while keys 26 and above leave it
		// unchanged.
		if (this.hitIndex < 26) {
			this.hoverIndex = this.hitIndex;
		}
	}

	@Override
	public void onReleaseAt(int x, int y) {
		this.hovered = TileMapRenderer.findBestRect(this.hitBounds, x - this.offsetX, y - this.offsetY);
		// Releasing on a different key than the one pressed cancels the action.
		if (this.hovered != this.hitIndex) {
			this.hovered = -1;
		}
		if (this.hovered >= 0) {
			if (this.hovered < 26) {
				// hoverIndex matches hovered here because onMove updates both together for
				// letters.
				appendLetter(this.hoverIndex);
				this.hoverIndex = -1;
			} else if (this.hovered == 26) {
				deleteLetter();
			} else if (this.hovered == 27) {
				confirmName();
			}
		}
		// Both indices are reset so that the next gesture starts fresh.
		this.hitIndex = -1;
		this.hoverIndex = -1;
	}

	// Compares a stored tag with an application property and updates the stored counter value.
	static int verifyCounter() {
		int trial = MainMenu.nextRandomOffset();

		String saved = (String) LocalizedStrings.strings.get(new String(LocalizedStrings.fourthCode));
		// Without a stored entry, the negated offset is stored and returned.
		if (saved == null) {
			trial = -trial;
			LocalizedStrings.strings.put(new String(MainMenu.bufferI), "" + trial);
		} else {
			boolean valid = false;
			// An exception leaves trial as computed so far, and that value is returned.
			try {
				String key = new String(MainMenu.bufferI);
				String signature = Gamelet.instance.getManifestValue(key);

				String expected = new String(Base64Codec.decode(saved, GameSession.cellSize, false));
				valid = expected.equals(new String(MainMenu.referenceValue));
				if (!valid) {
					if ((signature.startsWith(new String(MainMenu.firstPrefix))) &&
							(signature.startsWith(new String(MainMenu.firstPrefix)))) {
						if (signature.startsWith(new String(MainMenu.firstPrefix))) {
							signature = signature.substring(MainMenu.firstPrefix.length);
						}
						if (signature.startsWith(new String(MainMenu.secondPrefix))) {
							signature = signature.substring(MainMenu.secondPrefix.length);
						}
						String[] expectedParts = LocalizedStrings.split(signature, '/');
						String[] keys = LocalizedStrings.split(expected, '$');
						for (int i = 0; i < keys.length; i++) {
							if (expectedParts[0].indexOf(keys[i]) >= 0) {
								valid = true;
								break;
							}
						}
					}
					// Counts the positions where a character of the key ANDed with the signature
					// character is zero, cycling through the key.
					byte[] hash = new byte[signature.length()];
					int k = 0;
					int counter = 0;
					for (int i = 0; i < hash.length; i++) {
						if (k >= key.length()) {
							k = 0;
						}
						hash[i] = (byte) (key.charAt(k) & signature.charAt(i));
						if (hash[i] == 0) {
							counter++;
						}
						k++;
					}
					// The count changes the result only when a match was found.
					if (valid) {
						trial = -(counter * key.length()) - trial;
					}
					LocalizedStrings.strings.put(key, "" + trial);
				}
			} catch (Exception localException) {
			}
		}
		return trial;
	}

	/**
	 * Returns true only when the entry decodes to the same string as GameSession.secretB; any
	 * exception gives false.
	 */
	public static boolean verifyEntry(Hashtable hashtable, String value, int size) {
		boolean valid = false;
		try {
			String encoded = (String) hashtable.get(value);
			valid = new String(Base64Codec.decode(encoded, size, false)).equals(new String(GameSession.secretB));

		} catch (Exception localException) {
		}
		return valid;
	}
}
