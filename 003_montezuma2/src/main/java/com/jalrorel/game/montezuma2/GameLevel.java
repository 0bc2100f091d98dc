/*
 * Runs one puzzle level: tapping a free slot launches a flight animation carrying its piece onto
 * the picture at cells[3], and when the flight ends the slot is marked solved. Rows whose slots
 * are all solved light up, and once every slot is solved the level finishes and shows a score
 * tally. onEnter loads the background and sprite boxes, onDeactivate is the per-frame tick
 * advancing the timer, hint cooldown, completion check and animations, and update draws from that
 * same state. Slots are tracked by parallel filled and solved arrays indexed like slotRects;
 * serialize and the byte-array constructor save and restore level, time, move count and those
 * flags.
 */
package com.jalrorel.game.montezuma2;

/**
 * Level screen where pieces are moved from their slots onto the board.
 */
public final class GameLevel extends GameScreen {

	/**
	 * String of the time passed.
	 */
	public String levelLabel;

	/**
	 * Current level index.
	 */
	public int level;

	/**
	 * Total time spent on the level, spent seconds.
	 */
	public int seconds;

	/**
	 * -1 while the level is played, 0 once it is completed.
	 */
	public int moves;

	/**
	 * Target score achievement.
	 */
	public int targetScore;

	/**
	 * Slots count per move, in percent.
	 */
	public int percentDone;

	/**
	 * Milliseconds accumulated towards the next second.
	 */
	private long elapsedMs;
	
	// ----- Internal
	private Image background;
	/**
	 * Counts launched pieces plus taps that hit neither a button nor a free slot; it is the
	 * divisor for percentDone.
	 */
	private int moveCount;
	private int[] iconSize;
	/**
	 * Incremented once per tick; shifted right by shiftAmount to pick sprite frames for the hint
	 * icon, row lights and trails.
	 */
	private int frameCounter;
	private long frameDelta;
	/**
	 * One flag per row; once true it stays true, because updateAvailability only rechecks rows
	 * that are still false.
	 */
	private boolean[] available = new boolean[5];
	private boolean firstVisit;
	/**
	 * Each box is used as left, top, right, bottom; its length is the slot count for the filled
	 * and solved arrays.
	 */
	private int[][] slotRects;
	private int[][] offsets;
	private int[][] pieceOffsets;
	/**
	 * Slot shown with the hint icon, -1 for none; cleared when the cooldown runs out or a slot is
	 * launched.
	 */
	private int selectedSlot;
	private boolean[] filled;
	private boolean[] solved;
	private boolean finished;
	/**
	 * Hint cooldown in milliseconds; set to 5000 when a hint is shown, and the hint button is
	 * drawn dimmed while it is above zero.
	 */
	private int cooldownMs;
	private int shiftAmount = 1;
	private int activeCount;
	/**
	 * Pool of 20 reusable int[16] records, the first activeCount of them in use: [0] type (0
	 * flight, -1 expired), [1] phase (0 new, 1 running), [2] slot, [3..4] start, [5..6] end, [7]
	 * duration ms, [9] path length, [10..14] progress of the head and four trailing copies.
	 */
	private int[][] activeAnims;
	/**
	 * Scratch array for compacting the pool after records expire.
	 */
	private int[][] sortBuffer;
	private int[] currentAnim;
	/**
	 * Row is the level, column the number of slots in each of the five rows; summing earlier
	 * columns gives a row's first slot index, e.g. level 1 row 2 starts at 4 + 6 = 10.
	 */
	private int[][] slotsPerRow = {
			{5, 4, 4, 4, 4},
			{4, 6, 5, 5, 5}, 
			{4, 4, 4, 4, 4},
			{3, 4, 4, 4, 5},
			{4, 4, 5, 5, 4}
	};
	private int[] levelTargets = {
			1000, 1000, 1000, 1000, 1000
	};
	
	/**
	 * Initialize a new screen by the specified level.
	 *
	 * @param level Level index.
	 */
	public GameLevel(int level) {
		super();
		this.level = level;
		firstVisit = true;
	}

	@Override
	public final void onCreate() {
		// Both arrays hold 20 entries, so at most 20 animation records exist at once.
		activeAnims = new int[20][];
		sortBuffer = new int[20][];
		updateLabel();
		active = true;
	}

	@Override
	public final void onEnter() {
		MapRenderer.releaseResources();
		// Loaded once per screen; e.g. level 0 loads "/img/bl1.png", or "/imgBig/bl1.png" when
		// LayoutConfig.cellCount is 12 or more.
		if (background == null) {
			background = loadImage("/img" + (LayoutConfig.cellCount < 12 ? "" : "Big") + 
				"/bl" + Integer.toString(this.level + 1) + ".png");
		}
		MapRenderer.loadLevel("/g.l", 6);
		// Boxes are read only once: set 0 holds the buttons and picture anchor, level + 3 the
		// slots, 13 the row-light offsets, level + 8 the piece offsets and 14 the hint icon size.
		if (cells == null) {
			cells = MapRenderer.readSpriteBoxes(0, game.scaleMode);
			slotRects = MapRenderer.readSpriteBoxes(this.level + 3, game.scaleMode);
			offsets = MapRenderer.readSpriteBoxes(13, 0);
			pieceOffsets = MapRenderer.readSpriteBoxes(this.level + 8, 0);

			int[][] iconBoxes = MapRenderer.readSpriteBoxes(14, 0);
			iconSize = new int[2];
			iconSize[0] = iconBoxes[0][2];
			iconSize[1] = iconBoxes[0][3];
		}
		selectedSlot = -1;
		
		// Arrays restored by the byte-array constructor are non-null here, so their flags survive
		// entering the screen.
		if (filled == null) {
			filled = new boolean[slotRects.length];
			solved = new boolean[slotRects.length];
		}
		updateAvailability();
		MapRenderer.setPrimarySlot(16);

		// Stays -1 while playing and becomes 0 on completion.
		this.moves = -1;
		// Level 4 on its first entry shows a hint on the first free slot for 5 seconds and opens
		// the dialog of type 1.
		if (this.level == 4 && firstVisit) {
			selectedSlot = findFreeSlot();
			if (selectedSlot >= 0) cooldownMs = 5000;

			firstVisit = false;
			showDialog(1);
		}
		this.game.playMusic(5);
	}

	@Override
	public final void selectAt(int x, int y) {
		pressedIndex = MapRenderer.findBestMatch(cells, x, y);
		if (pressedIndex <= 0) {
			int j = MapRenderer.findBestMatch(slotRects, this.pointerM, this.pointerN);
			if (j >= 0 && !filled[j]) {
				this.game.vibrateIfEnabled();
				this.game.playEffect(0);
				
				// The flight starts at the slot centre and ends at the picture anchor plus the
				// piece offset plus half the slot size, so the piece centre lands where its sprite
				// sits in the picture; the last value is the duration, 1000 ms.
				int halfW = slotRects[j][2] - slotRects[j][0] >> 1;
				int halfH = slotRects[j][3] - slotRects[j][1] >> 1;
				int[] move = new int[] {
					0,
					j,
					slotRects[j][0] + halfW, slotRects[j][1] + halfH,
					halfW + (cells[3][0] + pieceOffsets[j][0]), halfH + (cells[3][1] + pieceOffsets[j][1]),
					1000
				};
				
				int[] anim;
				// Pool records are created lazily and reused, so reset and compaction never
				// allocate.
				if (activeAnims[this.activeCount] == null) {
					anim = new int[16];
					activeAnims[this.activeCount] = anim;
				} else {
					anim = activeAnims[this.activeCount];
				}
				// Marked expired while being filled; type and phase 0 are set last so the tick
				// starts it on the next frame.
				anim[0] = -1;
				switch (move[0]) {
				case 0:
					anim[2] = move[1];
					anim[3] = move[2];
					anim[4] = move[3];
					anim[5] = move[4];
					anim[6] = move[5];
					anim[7] = move[6];
					break;
				default:
					break;
				}
				anim[0] = move[0];
				anim[1] = 0;
				this.activeCount++;				
				
				// Filled is set at once so the slot cannot be launched twice and stops being drawn
				// in place; solved waits until the flight ends.
				filled[j] = true;
				selectedSlot = -1;
				pressedIndex = -1;
				this.game.playEffect(10);
				
				this.moveCount++;
			} else {
				if (pressedIndex == 0) {
					this.game.vibrateIfEnabled();
					this.game.playEffect(0);
				} else {
					this.moveCount++;
				}
			}
		}
		// Buttons 1 and 2 only give feedback on press; their actions run in onPointerRelease.
		if (pressedIndex > 0) {
			this.game.vibrateIfEnabled();
			this.game.playEffect(0);
		}
	}

	/**
	 * Scales the image to the screen size; on any failure it returns null, turns hints on and
	 * reports the error through KeyMapper.
	 */
	private Image loadImage(String path) {
		Image img = null;
		try {
			Image temp = Image.load(path);
			temp = MathUtil.scaleImage(temp, screenWidth, screenHeight);
			img = Image.create(temp, screenWidth, screenHeight, false);
		} catch (Throwable ex) {
			this.game.hintsOn = true;
			KeyMapper.current.handleLoadError();
		}
		return img;
	}
	
	/**
	 * Type 0 opens the score tally, type 1 the intro widget and type 2 a confirmation widget; the
	 * widget's last argument becomes the mode that onAction checks.
	 */
	private void showDialog(int type) {
		if (type == 0) {
			gameLoop.setScreen(new ScoreTally(this, 0));
		} else if (type == 1) {
			gameLoop.switchState(new Widget(
				this, 
				screenWidth >> 1, 
				screenHeight / 3, 
				Strings.get("T118"), 
				Strings.get("T119"), 
				new int[] { 104 },
				1
			));
		} else if (type == 2) {
			gameLoop.switchState(new Widget(
				this, 
				screenWidth >> 1, 
				screenHeight / 3, 
				Strings.get("T117"), 
				Strings.get("T282"), 
				new int[] { 14, 15 },
				2
			));
		}
	}
	
	private void updateLabel() {
		levelLabel = MathUtil.formatMinutes(seconds);
	}
	
	/**
	 * Animation records are only marked expired, not dropped, so the pool keeps its arrays for
	 * reuse.
	 */
	private void reset() {
		finished = false;
		seconds = 0;
		int numSlots = slotRects.length;
		for (int i = 0; i < numSlots; i++) {
			filled[i] = false;
			solved[i] = false;
		}
		for (int i = 0; i < 5; i++) {
			available[i] = false;
		}
		cooldownMs = 0;
		selectedSlot = -1;		
		moveCount = 0;
		int n = 20;
		for (int i = 0; i < n; i++) {
			if (activeAnims[i] != null) {
				activeAnims[i][0] = -1;
			}
		}
		activeCount = 0;
	}
	
	private int findFreeSlot() {
		int slotCount = slotRects.length;
		for (int i = 0; i < slotCount; i++) {
			if (!filled[i]) return i;
		}
		return -1;
	}
	
	/**
	 * A row is checked from its first slot index, the sum of earlier rows' counts; e.g. level 0
	 * row 1 covers slots 5 to 8.
	 */
	private void updateAvailability() {
		for (int row = 0; row < 5; row++) {
			if (!available[row]) {
				boolean[] avb = available;
				int j = 0;
				for (int num = 0; num < row; num++) {
					j += slotsPerRow[this.level][num];
				}
				int numSlots = slotsPerRow[this.level][row];
				boolean flag = true;
				for (int m = 0; m < numSlots; m++) {
					if (!solved[j + m]) {
						flag = false;
						break;
					}
				}
				avb[row] = flag;
			}
		}
	}

	@Override
	public final void onDeactivate() {
		// Leftover milliseconds carry over, so the timer stays accurate but gains at most one
		// second per tick, and it stops once finished.
		this.frameDelta = this.game.frameTime;
		this.elapsedMs += frameDelta;
		if (this.elapsedMs >= 1000L) {
			this.elapsedMs -= 1000L;
			if (!this.finished) this.seconds++;
		}
		if (cooldownMs > 0) {
			cooldownMs -= frameDelta;
			if (cooldownMs <= 0) {
				cooldownMs = 0;
				selectedSlot = -1;
			}
		}
		if (!finished) {
			boolean flag = true;
			int numSlots = slotRects.length;
			for (int n = 0; n < numSlots; n++) {
				if (!solved[n]) {
					flag = false;
					break;
				}
			}
			if (flag) {
				this.moves = 0;
				finished = true;
				targetScore = levelTargets[this.level];
				// E.g. 21 slots solved in 25 moves gives 21 * 100 / 25 = 84.
				percentDone = slotRects.length * 100 / moveCount;
				updateLabel();
				this.game.playEffect(3);
				showDialog(0);
			}
		}
		if (activeCount != 0) {
			int count = activeCount;
			boolean anyExpired = false;
			for (int j1 = 0; j1 < count; j1++) {
				this.currentAnim = activeAnims[j1];
				if (this.currentAnim[0] == -1) {
					anyExpired = true;
				} else if (currentAnim[1] == 0) {
					// start
					currentAnim[1] = 1;
					switch (currentAnim[0]) {
					case 0:
						// Path length by integer square root; e.g. a 300 by 400 pixel flight gives
						// 500.
						currentAnim[9] = MathUtil.sqrtInt(
								(currentAnim[5] - currentAnim[3]) * (currentAnim[5] - currentAnim[3]) + 
								(currentAnim[6] - currentAnim[4]) * (currentAnim[6] - currentAnim[4])
						);
						for (int i = 0; i < 5; i++) currentAnim[i + 10] = 0;
						break;
					default:
						break;
					}
				} else if (currentAnim[1] == 1) {
					// step
					int[] anim = this.currentAnim;
					switch (anim[0]) {
					case 0:
						int step = 0;
						// Advance per frame is frameDelta times length over duration, e.g. 16 *
						// 500 / 1000 = 8; the four trailing copies move 88, 76, 64 and 52 percent
						// of that, so they lag behind.
						step = (int) (this.frameDelta * anim[9] / anim[7]);
						anim[10] += step;
						anim[11] += step - step * 12 / 100;
						anim[12] += step - step * 24 / 100;
						anim[13] += step - step * 36 / 100;
						anim[14] += step - step * 48 / 100;
						boolean completed = true;
						// Each progress value is clamped at the path length, and the slot only
						// becomes solved once the head and all trails have arrived.
						for (int i = 0; i < 5; i++) {
							if (anim[i + 10] >= anim[9]) {
								anim[i + 10] = anim[9];
							} else {
								completed = false;
							}
						}
						if (completed) {
							anim[0] = -1;
							solved[anim[2]] = true;
							updateAvailability();
						}
						break;
					default:
						break;
					}
				}
			}
			// Live records move to the front in their order and expired ones to the back, so every
			// pool array is kept and activeCount becomes the live count.
			if (anyExpired && activeCount != 0) {
				int total = activeCount;
				int dst = 0;
				for (int i1 = 0; i1 < total; i1++) {
					if (activeAnims[i1][0] != -1) {
						sortBuffer[dst] = activeAnims[i1];
						++dst;
					}
				}
				activeCount = dst;
				for (int i1 = 0; i1 < total; i1++) {
					if (activeAnims[i1][0] == -1) {
						sortBuffer[dst] = activeAnims[i1];
						++dst;
					}
				}
				for (int k2 = 0; k2 < 20; k2++) {
					activeAnims[k2] = sortBuffer[k2];
				}
			}
		}
		if (pendingKey != 0) {
			// Action 6 returns to the menu; any other pending key is discarded.
			if (KeyMapper.input.getAction(pendingKey) == 6) {
				this.gameLoop.setScreen((GameScreen) this.game.menuScreen);
			}
			pendingKey = 0;
		}
		++frameCounter;
	}
	
	@Override
	public final void update() {
		MapRenderer.drawImage(background, 0, 0, 0);
		int numSlots = slotRects.length;
		for (int n = 0; n < numSlots; n++)
			if (!filled[n]) {
				MapRenderer.drawSection(level + 8, n + 1, slotRects[n][0], slotRects[n][1]);
			}
		if (selectedSlot >= 0) {
			// The hint icon is centred above the slot and cycles through frames 1 to 4.
			int x = slotRects[selectedSlot][0] + 
					(slotRects[selectedSlot][2] - slotRects[selectedSlot][0] - iconSize[0]) / 2;
			MapRenderer.drawSprite(14, (frameCounter >> shiftAmount & 3) + 1, 
					x, slotRects[selectedSlot][1] - iconSize[1]);
		}
		MapRenderer.drawSprite(13, level + 1, cells[3][0], cells[3][1]);
		for (int n = 0; n < numSlots; n++) {
			if (solved[n]) {
				MapRenderer.drawSprite(level + 8, n + 1, cells[3][0], cells[3][1]);
			}
		}
		for (int n = 0; n < 5; n++) {
			if (available[n])
				MapRenderer.drawSprite(17, 
					(frameCounter + n >> shiftAmount) % 11, 
					cells[3][0] + offsets[n][0], cells[3][1] + offsets[n][1]
				);
		}
		MapRenderer.drawSprite(1, pressedIndex == 0 ? 1 : 0, cells[0][0], cells[0][1]);
		MapRenderer.drawSprite(2, pressedIndex == 1 ? 1 : 0, cells[1][0], cells[1][1]);
		// Button 1 always gets overlay frame 2; button 2 shows its released frame while the
		// cooldown runs and gets overlay frame 3 only when the hint is ready.
		MapRenderer.drawSprite(2, 2, cells[1][0], cells[1][1]);
		int i;
		i = pressedIndex == 2 ? 1 : 0;
		MapRenderer.drawSprite(2, cooldownMs > 0 ? 0 : i, cells[2][0], cells[2][1]);
		if (cooldownMs == 0) MapRenderer.drawSprite(2, 3, cells[2][0], cells[2][1]);
		if (activeCount != 0) {
			int i1 = activeCount;
			for (int j1 = 0; j1 < i1; j1++) {
				int[] anim = activeAnims[j1];
				switch (anim[0]) {
				case 0:
					int idx = anim[2];
					int halfW = slotRects[idx][2] - slotRects[idx][0] >> 1;
					int halfH = slotRects[idx][3] - slotRects[idx][1] >> 1;
					// Trailing copies are drawn only until they reach the end; the head piece
					// always draws, with an extra flashing overlay once it has arrived.
					for (int trail = 1; trail < 5; trail++) {
						if (anim[9] != anim[trail + 10]) {
							int x = MathUtil.lerp(anim[3], anim[5], anim[9], anim[trail + 10]);
							int y = MathUtil.lerp(anim[4], anim[6], anim[9], anim[trail + 10]);
							MapRenderer.drawSprite(15, (frameCounter >> shiftAmount) % 3, x - halfW, y - halfH);
						}
					}
					int cx = MathUtil.lerp(anim[3], anim[5], anim[9], anim[10]);
					int cy = MathUtil.lerp(anim[4], anim[6], anim[9], anim[10]);
					MapRenderer.drawSection(level + 8, anim[2] + 1, cx - halfW, cy - halfH);
					if (anim[10] == anim[9]) {
						MapRenderer.drawSprite(15, (frameCounter >> shiftAmount & 1) + 3, 
								cx - halfW, cy - halfH);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public final void onPointerRelease(int x, int y) {
		releasedIndex = MapRenderer.findBestMatch(cells, x, y);
		// An action runs only when release lands on the same button that was pressed.
		if (releasedIndex != pressedIndex) {
			releasedIndex = -1;
		}
		if (releasedIndex == 0) {
			this.game.showDefaultScreen();
		} else if (releasedIndex == 1) {
			showDialog(2);
		} else if (releasedIndex == 2) {
			if (cooldownMs == 0) {
				this.selectedSlot = findFreeSlot();
				if (this.selectedSlot >= 0) {
					cooldownMs = 5000;
					this.game.playEffect(11);
				}
			}
		}
		
		// clear the pressed button
		pressedIndex = -1;
	}

	@Override
	public final void onAction(Widget dialog, int resultCode) {
		// Mode 0 with result 0 resumes the level without popping the state; result 1 resets and
		// pops; other results return. Mode 1 only pops, and mode 2 resets on result 0 before
		// popping.
		if (dialog.mode == 0) {
			if (resultCode == 0) {
				this.game.resumeLevel();
				return;
			} else if (resultCode != 1) {
				return;
			}
			reset();
		} else if (dialog.mode == 1) {
			
		} else if (dialog.mode == 2) {
			if (resultCode == 0) reset();
		} else {
			return;
		}
		gameLoop.popState();
	}

	/**
	 * Restores a level from data written by {@link #serialize()}.
	 */
	public GameLevel(byte[] buf) {
		// Reads fields in the order serialize writes them; each slot byte holds bit 0 for filled
		// and bit 1 for solved. Sprite boxes and the animation pool are not restored here and come
		// from onEnter and onCreate.
		DataBuffer stream = new DataBuffer(buf);
		this.level = stream.readInt();
		this.seconds = stream.readInt();
		this.moveCount = stream.readInt();
		int n = stream.readByte();
		filled = new boolean[n];
		solved = new boolean[n];
		for (int i = 0; i < n; i++) {
			int j = stream.readByte();
			filled[i] = (j & 1) == 1;
			solved[i] = (j & 2) == 2;
		}
	}

	/**
	 * @return Serialized level state.
	 */
	public final byte[] serialize() {
		DataBuffer stream = new DataBuffer(512);
		stream.writeInt(this.level);
		stream.writeInt(this.seconds);
		stream.writeInt(this.moveCount);
		int n = slotRects.length;
		// The slot count is written as one byte, which the restoring constructor reads back as the
		// array size.
		stream.writeByte((byte) n);
		for (int i = 0; i < n; i++) {
			int j = filled[i] ? 1 : 0;
			j |= solved[i] ? 2 : 0;
			stream.writeByte((byte) j);
		}
		return stream.toByteArray();
	}
}
