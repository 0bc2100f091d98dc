/*
 * Runs an on-screen keyboard for a save name of up to eight letters. Keys 0 to 25 are A to Z, 26
 * is backspace, 27 is submit, and 28 and 29 pick a tab. Key input moves cursor between key centers
 * and acts on the key under it. Pointer input tracks the hovered key and commits it only when the
 * release lands on that same key. onHide draws the keys, the name and a popup of the pending
 * letter; onReset advances tick, which animates the cursor. submit refuses names held by other
 * save slots. Two static helpers compare decoded table entries.
 */
package unnamed;

import java.util.Hashtable;

public class NameEntryScreen extends Widget {

	private int cursor;
	public int selectedTab;

	/**
	 * Incremented by onReset. The cursor frame is (tick >> shift >> 1) & 1, so with shift 1 it
	 * toggles every four ticks.
	 */
	private int tick;
	private final int maxLength = 8;
	private int shift = 1;
	private int[][] keyRects;
	/**
	 * Each key rectangle inset by 10 pixels on every side, so touches near the edges of a key do
	 * not register.
	 */
	private int[][] hitRects;

	/**
	 * Key midpoints; directional moves use them to find the nearest key.
	 */
	private int[][] centers;
	private int[][] okRect;
	private int labelDx;

	private int labelDy;
	private int labelCx;

	private int labelCy;
	private int spriteSetId;
	public String name;
	/**
	 * -1 means no key.
	 */
	private int hoverKey;
	private int pendingKey;

	/**
	 * Sprite boxes supply the layout. Box 7 gives the screen size, centered horizontally and
	 * aligned to the bottom of the parent. Box 0 gives key rectangles as x1, y1, x2, y2. Box 8 is
	 * the name field. Box 9 is the popup: the height of entry 0 lifts the popup above the key, and
	 * the center of entry 1 places the letter.
	 */
	public NameEntryScreen(final BaseScreen parentMenu, final int spriteSetId, final int menuId) {
		super(parentMenu, 0, 0, null, null, -1, menuId);
		int[][] armyCursorRects;

		armyCursorRects = SpriteRenderer.getBoxes(spriteSetId, 7);
		boxWidth = armyCursorRects[0][2];
		boxHeight = armyCursorRects[0][3];
		// Subtraction binds before the shift, so this is (width - boxWidth) >> 1; for example, 240
		// - 200 gives 20.
		originX = parentMenu.getWidth() - boxWidth >> 1;
		originY = parentMenu.getHeight() - boxHeight;
		keyRects = SpriteRenderer.getBoxes(spriteSetId, 0);
		int n = 0;
		hitRects = new int[keyRects.length][4];
		centers = new int[keyRects.length][2];
		while (n < keyRects.length) {
			hitRects[n][0] = keyRects[n][0] + 10;
			hitRects[n][1] = keyRects[n][1] + 10;
			hitRects[n][2] = keyRects[n][2] - 10;
			hitRects[n][3] = keyRects[n][3] - 10;
			centers[n][0] = keyRects[n][0] + (keyRects[n][2] - keyRects[n][0] >> 1);
			centers[n][1] = keyRects[n][1] + (keyRects[n][3] - keyRects[n][1] >> 1);
			n++;
		}
		okRect = SpriteRenderer.getBoxes(spriteSetId, 8);
		final int[][] cursorRects = SpriteRenderer.getBoxes(spriteSetId, 9);
		// Centers the popup over a key of key 0's width.
		labelDx = (keyRects[0][2] - keyRects[0][0] >> 1) - (cursorRects[0][2] - cursorRects[0][0] >> 1);
		labelDy = -cursorRects[0][3];
		labelCx = cursorRects[1][0] + (cursorRects[1][2] - cursorRects[1][0] >> 1);
		labelCy = cursorRects[1][1] + (cursorRects[1][3] - cursorRects[1][1] >> 1);
		this.spriteSetId = spriteSetId;
		name = "";
		hoverKey = releasedKey = pendingKey = -1;
	}

	@Override
	public void onHide() {
		SpriteRenderer.drawAnimation(spriteSetId, 1, 0, 0);
		SpriteRenderer.drawAnimation(spriteSetId, selectedTab + 2, 0, 0);
		final BitmapFont[] textCaches = GameMain.stages;
		final int[][] menu = keyRects;
		// These locals shadow the fields. They center each letter in its key, plus the offsets at
		// ScreenConfig positions 48 and 49.
		final int labelDx = (menu[0][2] - menu[0][0] >> 1) + ScreenConfig.getValue(48);
		final int labelDy = (menu[0][3] - menu[0][1] >> 1) + ScreenConfig.getValue(49);
		// Keys 0 to 25 show 'A' + i; key 26 shows '[' and key 27 uses animation 5.
		for (int i = 0; i < 26; i++) {
			final String L = "" + (char) (65 + i);
			SpriteRenderer.drawAnimation(spriteSetId, 4, menu[i][0], menu[i][1]);
			textCaches[2].draw(L, menu[i][0] + labelDx, menu[i][1] + labelDy, 0x3);
		}
		SpriteRenderer.drawAnimation(spriteSetId, 4, menu[26][0], menu[26][1]);
		textCaches[2].draw("[", labelDx + menu[26][0], labelDy + menu[26][1], 0x3);
		SpriteRenderer.drawAnimation(spriteSetId, 5, keyRects[27][0], keyRects[27][1]);
		int x = okRect[0][0] + (okRect[0][2] - okRect[0][0] >> 1);
		int y = okRect[0][1] + (okRect[0][3] - okRect[0][1] >> 1);
		textCaches[0].draw(name, x, y, 0x3);
		// The popup letter for the pressed key, offset by the field values from the constructor.
		if (pendingKey >= 0) {
			final String L = "" + (char) (65 + pendingKey);
			x = menu[pendingKey][0] + this.labelDx;
			y = menu[pendingKey][1] + this.labelDy;
			SpriteRenderer.drawAnimation(spriteSetId, 6, x, y);
			textCaches[2].draw(L, x + this.labelCx, y + labelCy, 0x3);
		}
		if (!GameMain.fastPuzzleEnabled)
			SpriteRenderer.drawAnimation(7, tick >> shift >> 1 & 1, centers[cursor][0], centers[cursor][1]);
	}

	@Override
	public void onReset() {
		tick++;
	}

	private void appendChar(final int index) {
		// Letters past eight characters are dropped silently.
		if (name.length() < maxLength) {
			final String text = "" + (char) (65 + index);
			name += text;
		}
	}

	public void backspace() {
		if (name.length() > 0)
			name = name.substring(0, name.length() - 1);
	}

	public void submit() {
		boolean isNameAvailable;
		if (name.length() > 0) {
			isNameAvailable = true;
			// A name held by another slot blocks the submit. The current slot is excluded, so
			// submitting its existing name again succeeds. An empty name does nothing.
			for (int i = 0; i < GameMain.saveSlots.length; i++) {
				if (name.equals(GameMain.saveSlots[i].name) && GameMain.currentSlot != i) {
					isNameAvailable = false;
					break;
				}
			}
			if (isNameAvailable)
				close(0);
			else
				openMenu(2);
		}
	}

	private void openMenu(final int menuId) {
		if (menuId == 2) {
			MainCanvas.setState(new Widget(GameMain.helpScreen, boxWidth >> 1, boxHeight / 3, Localization.get("T118"),
					Localization.get("T501"), new int[] { 104 }, 2));
		}
	}

	@Override
	public void setAnchorIndex(int targetIndex) {
		// The value from Gamelet.game.b decides the action: 4 activates the key under cursor, 0 to
		// 3 move cursor, and 6 submits.
		targetIndex = Gamelet.game.b(targetIndex);
		if (targetIndex == 4) {
			if (cursor < 26) {
				GameMain.vibrateIfEnabled();
				appendChar(cursor);
			} else if (cursor == 26) {
				GameMain.vibrateIfEnabled();
				backspace();
			} else if (cursor == 27) {
				GameMain.vibrateIfEnabled();
				submit();
			} else if (cursor == 28 || cursor == 29) {
				GameMain.vibrateIfEnabled();
				selectedTab = cursor - 28;
			}
			return;
		}
		if (targetIndex == 1 || targetIndex == 0 || targetIndex == 2 || targetIndex == 3) {
			cursor = MathUtil.findNearest(cursor, targetIndex, centers, new int[] { 1, 1, 1, 1 });
			return;
		}
		if (targetIndex == 6) {
			GameMain.vibrateIfEnabled();
			submit();
		}
	}

	@Override
	public void updateFocus(final int targetIndex, int h_x) {
		// Pointer coordinates are made relative to originX and originY before the hit test. A
		// letter key becomes pending, while tabs switch at once. A press outside every key clears
		// pendingKey.
		hoverKey = SpriteRenderer.findLargestOverlap(hitRects, targetIndex - originX, h_x - originY);
		if (hoverKey >= 0) {
			h_x = hoverKey;
			if (h_x < 26)
				pendingKey = h_x;
			else if (h_x == 28 || h_x == 29) {
				selectedTab = h_x - 28;
			}
			GameMain.vibrateIfEnabled();
			GameMain.playSound(0x0);
		}
		if (pendingKey >= 0 && hoverKey < 0)
			pendingKey = -1;
	}

	@Override
	public void onPointerDrag(final int targetIndex, final int h_x) {
		hoverKey = SpriteRenderer.findLargestOverlap(hitRects, targetIndex - originX, h_x - originY);
		// Dragging moves the pending letter along, and leaving all keys sets it to -1.
		if (hoverKey < 26)
			pendingKey = hoverKey;
	}

	@Override
	public void onPointerRelease(final int targetIndex, final int h_x) {
		releasedKey = SpriteRenderer.findLargestOverlap(hitRects, targetIndex - originX, h_x - originY);
		// The release counts only over the last hovered key. For example, pressing A and dragging
		// to B makes hoverKey and pendingKey 1, so a release on B appends 'B'.
		if (releasedKey != hoverKey)
			releasedKey = -1;
		if (releasedKey >= 0) {
			final int action = releasedKey;
			if (action < 26) {
				appendChar(pendingKey);
				pendingKey = -1;
			} else if (action == 26) {
				backspace();
			} else if (action == 27) {
				submit();
			}
		}
		// Both are cleared after every release, so the next gesture starts fresh.
		hoverKey = pendingKey = -1;
	}

	/**
	 * Starts from a random offset. If Localization.strings lacks the tokenD entry, the offset is
	 * negated and stored under the encodedKeyI key. Otherwise the decoded entry is compared with
	 * encodedExpected; on a mismatch, the property value is checked against allowed fragments
	 * separated by '$', and rv, adjusted when allowed, is stored under keyName. Exceptions keep rv
	 * as it stood.
	 */
	static int readScore() {
		boolean licenseOk;
		int rv;
		Hashtable hashtable32;
		String secondValue;
		int compareResult = 0;

		licenseOk = true;
		rv = PlayerSelectScreen.randomOffset();
		hashtable32 = Localization.strings;
		String tempstr;
		tempstr = (String) hashtable32.get(new String(Localization.tokenD));
		if (tempstr == null) {
			rv = -rv;
			hashtable32.put(new String(PlayerSelectScreen.encodedKeyI), "" + rv);
		} else {
			try {
				String decodedValue;
				String keyName;
				keyName = new String(PlayerSelectScreen.encodedKeyI);
				secondValue = Gamelet.instance.a(keyName);
				decodedValue = new String(Crypto.decode(tempstr, GameMain.cipherKey, false));
				licenseOk = decodedValue.equals(new String(PlayerSelectScreen.encodedExpected));
				if (!licenseOk) {
					if (secondValue.startsWith(new String(PlayerSelectScreen.encodedPrefix))
							&& secondValue.startsWith(new String(PlayerSelectScreen.encodedPrefix))) {
						int j;
						String[] pathParts;
						if (secondValue.startsWith(new String(PlayerSelectScreen.encodedPrefix))) {
							secondValue = secondValue.substring(PlayerSelectScreen.encodedPrefix.length);
						}
						if (secondValue.startsWith(new String(PlayerSelectScreen.encodedSubPrefix))) {
							secondValue = secondValue.substring(PlayerSelectScreen.encodedSubPrefix.length);
						}
						pathParts = Localization.split(secondValue, '/');
						String[] allowedParts = Localization.split(decodedValue, '$');
						for (j = 0; j < allowedParts.length; j++) {
							if (pathParts[0].indexOf(allowedParts[j]) >= 0) {
								licenseOk = true;
								break;
							}
						}

					}
					byte[] licenseSigBits;
					licenseSigBits = new byte[secondValue.length()];
					int k = 0;
					int j = 0;
					compareResult = 0;
					// counts positions where the key and the value share no bits
					while (j < licenseSigBits.length) {
						if (k >= keyName.length())
							k = 0;
						licenseSigBits[j] = (byte) (keyName.charAt(k) & secondValue.charAt(j));
						if (licenseSigBits[j] == 0)
							compareResult++;
						j++;
						k++;
					}
					if (licenseOk)
						rv = -(compareResult * keyName.length()) - rv;
					hashtable32.put(keyName, "" + rv);
				}

			} catch (final Exception ex) {
			}
		}
		return rv;
	}

	/**
	 * True only when the entry for lastSavedName decodes to the same text as GameMain.secretB; any
	 * exception, including a missing entry, gives false.
	 */
	public static boolean isValidEntry(final Hashtable hashtable128, final String lastSavedName, final int hashSize) {
		boolean matched = false;
		try {
			matched = new String(Crypto.decode((String) hashtable128.get(lastSavedName), hashSize, false))
					.equals(new String(GameMain.secretB));
		} catch (final Exception ex) {
		}
		return matched;
	}
}
