/*
 * Runs a level-select map. It restores and saves progress, per-node results and any unfinished
 * level or puzzle, lays out node and button rectangles once, paints the current phase, and turns
 * key or touch input into a phase change or a selected node that the next onPaint opens as a
 * LevelScreen or PuzzleLevel. When that screen hands control back, enter reads its outcome, keeps
 * the best result per node, advances progress and phase, applies achievements, offers score
 * dialogs and saves. Online score and login requests go through a pendingStep counter in onPaint
 * so the wait dialog is painted before the blocking call runs. Dialog answers return through
 * onEvent, which branches on the dialog's styleType.
 */
package com.jalrorel.game.montezuma2;

public class MapScreen extends BaseScreen
{

	// Constants
	private static final int COUNT_PIECE = 5;
	/**
	 * COUNT_NODE nodes make up each phase and COUNT_PIECE is one puzzle piece per row of eight, so
	 * nodeStatus holds 3 * 40 = 120 absolute node slots.
	 */
	private static final int COUNT_NODE = 40;
	private static final int TILE_NODE = 11;
	private static final int TILE_CURSOR = 8;

	private static final String BG = "/b.l";
	private static final int BG_INDEX = 3;

	private static final int PHASE_COUNT = 3;

	/**
	 * nodeRects has 45 entries: nodes 0..39 of the shown phase in row order, then the five piece
	 * rectangles at 40..44.
	 */
	private static final int COUNT = COUNT_NODE + COUNT_PIECE;
	/**
	 * Three phase tabs plus 40 nodes, so the hotspot for relative node n is at n + 3.
	 */
	private static final int HOTSPOT_COUNT = 43;

	public LevelScreen levelScreen;

	public int currentLevel;
	/**
	 * Indexed by absolute node (phase * 40 + node). -1 means never finished; otherwise it holds
	 * the lowest result code (0..2) reached, drawn as frame 12 + result.
	 */
	public int[] nodeStatus = new int[COUNT_NODE * 3];
	/**
	 * -1 means the piece puzzle is unsolved and 0 means solved. Slot 4 gates phase 1 when
	 * feature73 is set.
	 */
	public int[] pieceStatus = new int[COUNT_PIECE];
	/**
	 * Serialized unfinished LevelScreen, kept while no live levelScreen exists; resumePending
	 * rebuilds the screen from it.
	 */
	private byte[] savedBytes;

	private PuzzleLevel subScreen;
	/**
	 * Serialized unfinished PuzzleLevel, the puzzle counterpart of savedBytes.
	 */
	private byte[] resumeBytes;
	
	/**
	 * -1 means no online request. 0 shows the wait dialog, 1 lets one frame pass, and 2 runs the
	 * request chosen by pendingAction.
	 */
	private int pendingStep = -1;
	private int pendingAction = 0;
	/**
	 * Normalized result of the last online request. onEvent checks it when the result dialog
	 * closes.
	 */
	private static int lastResult;

	/**
	 * 0..2; chooses which block of 40 absolute nodes is shown and opened.
	 */
	private int phase;
	/**
	 * Absolute index of the frontier node: nodes up to and including it are open. It grows by one
	 * only when the frontier node itself is finished.
	 */
	public int progress;
	private int mapType;

	private int[][] hotspots;
	private int cursorIndex;
	
	/**
	 * Node picked by input, or -1. onPaint consumes it on the next frame and resets it.
	 */
	private int selectedNode;

	/**
	 * Set when a level returns code 4. enter then resumes the pending screen instead of building
	 * the map, onHide paints nothing, and the next onPaint clears the flag.
	 */
	private boolean exitRequested;

	// Map layout
	private int[][] nodeRects;
	/**
	 * Row template hitboxes: entry 0 gives the row width, which centres the map, and its height,
	 * which is the row step.
	 */
	private int[][] homeRects;
	private int mapLeft;
	private int rowHeight;
	
	private boolean dialogOpen;

	/**
	 * Counts frames drawn without a pending request. It drives the cursor blink and the arrow
	 * wiggle.
	 */
	private int frameCounter;
	/**
	 * With 1, the cursor frame flips every four frames (frameCounter >> 1 >> 1 & 1).
	 */
	private int shiftAmount;
	/**
	 * stageFlags index of the speech bubble on screen, or -1. It is set to 1 when the bubble
	 * closes.
	 */
	private int pendingButton;

	// Dialog
	private int pendingCode;
	/**
	 * pendingCode and pendingValue hold the item code and required item level for the selected
	 * level, read from level table columns 12 and 13.
	 */
	private int pendingValue;
	private int[] tmpArray = new int[10];

	/**
	 * Starts an empty map with every node and piece unplayed. For mapType 2, progress 7 opens the
	 * whole first row of eight nodes (0..7) straight away.
	 */
	public MapScreen(int type)
	{
		this.shiftAmount = 1;
		this.pendingButton = -1;
		this.mapType = type;

		if (this.mapType == 2)
		{
			this.progress = 7;
		}

		this.selectedNode = -1;
		this.phase = 0;

		for (int j = 0; j < this.nodeStatus.length; j++)
		{
			this.nodeStatus[j] = -1;
		}

		for (int k = 0; k < this.pieceStatus.length; k++)
		{
			this.pieceStatus[k] = -1;
		}
	}

	/**
	 * Reads the fields back in exactly the order saveState writes them. phase is left for init to
	 * derive from progress.
	 */
	public MapScreen(byte[] data)
	{
		this.shiftAmount = 1;
		this.pendingButton = -1;
		this.selectedNode = -1;

		DataBuffer reader = new DataBuffer(data);
		this.mapType = reader.readUnsignedByte();
		this.progress = reader.readUnsignedByte();
		this.nodeStatus = reader.readIntArray();
		this.pieceStatus = reader.readIntArray();
		this.savedBytes = reader.readByteArray();
		this.resumeBytes = reader.readByteArray();
	}

	/**
	 * Serializes the map. A live level or puzzle is written from its own current state, so leaving
	 * mid-level keeps it; otherwise the stored bytes are passed through. 8196 is only the initial
	 * buffer size.
	 */
	public byte[] saveState()
	{
		DataBuffer writer = new DataBuffer(8196);
		writer.writeByte((byte) this.mapType);
		writer.writeByte((byte) this.progress);
		writer.writeIntArray(this.nodeStatus);
		writer.writeIntArray(this.pieceStatus);
		writer.writeByteArray(((this.levelScreen != null) ? this.levelScreen.saveState() : this.savedBytes));
		// Live puzzle state is taken only on mapType 0; on other map types the stored resumeBytes
		// are written.
		writer.writeByteArray(((this.mapType == 0 && this.subScreen != null) ? this.subScreen.serialize() : this.resumeBytes));
		return writer.toByteArray();
	}

	/**
	 * A loaded game state forces progress to the full range for the map type, unlocking every
	 * node. The starting phase is then the furthest one progress allows, and phase 1 also needs
	 * piece 4 when feature73 is set.
	 */
	@Override
	public void init()
	{
		if (GameSession.gameStateLoaded)
		{
			if (this.mapType == 0)
			{
				this.progress = 120;
			}
			else if (this.mapType == 2)
			{
				this.progress = 40;
			}
		}

		this.phase = 0;
		if (this.mapType == 0)
		{
			if (this.progress >= 80)
			{
				this.phase = 2;
			}
			else if (this.progress >= 40 && (!GameSession.feature73 || this.pieceStatus[4] >= 0))
			{
				this.phase = 1;
			}
		}

		if (this.mapType == 2)
		{
			// Puts the cursor on the first node of the frontier row; for example, progress 15
			// gives (15 & 248) + 3 = 11, which is node 8.
			this.cursorIndex = (this.progress & 248) + 3;
		}

		activate();
	}

	/**
	 * Builds the cursor targets as rectangle centres. Slots 0..2 are phase tabs (active game 0
	 * only), 3..42 are the shown phase's nodes, and on phase 0 with feature73 the piece centres
	 * follow. A slot left null is never built for a locked target, and the final loop walks the
	 * cursor back past null slots.
	 */
	private void buildHotspots()
	{
		int hot = 0;
		int size = HOTSPOT_COUNT;

		if (GameSession.activeGame == 0 && this.phase == 0 && GameSession.feature73)
		{
			size += COUNT_PIECE;
		}

		this.hotspots = new int[size][];

		if (GameSession.activeGame == 0)
		{
			int tile = 0;
			for (int ti = 2; ti < 5; ti++)
			{
				int idx = ti - 2;

				// When table value 41 is 1, only the first tab gets a slot; it is used as the
				// single phase switcher.
				if (LayoutConfig.getTableValue(41) == 1 && idx > 0)
				{
					break;
				}

				boolean unlocked;
				if (idx == 1)
				{
					if (GameSession.feature73)
					{
						unlocked = this.pieceStatus[4] >= 0 || GameSession.gameStateLoaded;
					}
					else
					{
						unlocked = this.progress >= 40;
					}
				}
				else
				{
					// Tab 0 is always open, while tab 2 needs progress 80. Tab 1 uses the rule
					// above, which depends on feature73.
					unlocked = (idx != PHASE_COUNT - 1 || this.progress >= 80);
				}

				if (unlocked)
				{
					// Centre = left + half the width, computed with >> 1 to halve.
					this.hotspots[tile] = new int[] { tiles[ti][0] + ((tiles[ti][2] - tiles[ti][0]) >> 1), tiles[ti][1] + ((tiles[ti][3] - tiles[ti][1]) >> 1) };
				}

				tile++;
			}
		}

		// hot stays 0 here, so node hotspots always start at slot 3.
		int nidx = hot + 3;
		for (int pi = 0; pi < COUNT_NODE; pi++)
		{
			if (isNodeEnabled(this.phase * COUNT_NODE + pi))
			{
				this.hotspots[nidx] = new int[] { this.nodeRects[pi][0] + ((this.nodeRects[pi][2] - this.nodeRects[pi][0]) >> 1), this.nodeRects[pi][1] + ((this.nodeRects[pi][3] - this.nodeRects[pi][1]) >> 1) };
			}
			nidx++;
		}

		if (GameSession.activeGame == 0 && this.phase == 0 && GameSession.feature73)
		{
			for (int j = 0; j < COUNT_PIECE; j++)
			{
				// Piece j becomes a target once progress >> 3 exceeds j; for example, progress 16
				// gives 2, which opens pieces 0 and 1.
				if (this.progress >> 3 > j)
				{
					this.hotspots[nidx] = new int[] { this.nodeRects[j + COUNT_NODE][0] + ((this.nodeRects[j + COUNT_NODE][2] - this.nodeRects[j + COUNT_NODE][0]) >> 1), this.nodeRects[j + COUNT_NODE][1] + ((this.nodeRects[j + COUNT_NODE][3] - this.nodeRects[j + COUNT_NODE][1]) >> 1) };
				}
				nidx++;
			}
		}

		// The cursor starts on the frontier node within its own 40-node band; for example,
		// progress 45 gives 45 - 40 + 3 = 8.
		if (GameSession.activeGame == 0)
		{
			if (this.progress >= 80)
			{
				this.cursorIndex = this.progress - 80 + 3;
			}
			else if (this.progress >= 40)
			{
				this.cursorIndex = this.progress - COUNT_NODE + 3;
			}
			else
			{
				this.cursorIndex = this.progress + 3;
			}
		}

		// Progress 120 would give 43, which is past the last node slot, so the cursor is clamped
		// to 42.
		if (this.cursorIndex > HOTSPOT_COUNT - 1)
		{
			this.cursorIndex = HOTSPOT_COUNT - 1;
		}

		// Steps back to the nearest node that has a hotspot but never goes below the first node
		// slot, 3.
		while (this.cursorIndex > 3 && this.hotspots[this.cursorIndex] == null)
		{
			this.cursorIndex--;
		}
	}

	/**
	 * Runs whenever the map becomes active, including when a level or puzzle returns. stateCode
	 * 0..2 is a finished level, where a lower code is better; 3 drops the level and 4 resumes it
	 * at once.
	 */
	@Override
	public void enter()
	{
		if (this.levelScreen != null)
		{
			int result = this.levelScreen.stateCode;

			if (result >= 0 && result < 3)
			{
				this.currentLevel = this.levelScreen.levelIdx;

				if (GameSession.activeGame == 0)
				{
					// Per-code counters and achievements. The achievement calls depend on whether
					// this node was unplayed or previously had a worse code.
					if (result == 0)
					{
						GameSession.emptyTileCount++;
						if (this.nodeStatus[this.currentLevel] < 0)
						{
							AchievementMenu.applyProgress(11, null);
							AchievementMenu.applyProgress(13, null);
							AchievementMenu.applyProgress(28, null);
						}
						else if (this.nodeStatus[this.currentLevel] > 0)
						{
							AchievementMenu.applyProgress(13, null);
							AchievementMenu.applyProgress(28, null);
						}
					}
					else if (result == 1)
					{
						GameSession.oneTileCount++;
						if (this.nodeStatus[this.currentLevel] < 0 || this.nodeStatus[this.currentLevel] > 1)
						{
							AchievementMenu.applyProgress(11, null);
						}
					}
					else
					{
						GameSession.twoTileCount++;
					}

					this.tmpArray[0] = 1;
					AchievementMenu.applyProgress(9, this.tmpArray);
				}

				// Keeps the lowest code: stored 2 and new 1 becomes 1, while stored 0 and new 2
				// stays 0.
				if (this.nodeStatus[this.currentLevel] < 0 || result < this.nodeStatus[this.currentLevel])
				{
					this.nodeStatus[this.currentLevel] = result;
				}

				if (GameSession.activeGame == 0)
				{
					GameSession.goldCount += this.levelScreen.coinsEarned;
					GameSession.playerProfile.addScore(GameSession.activeGame, GameSession.goldCount);
					GameSession.playerItems.coins += this.levelScreen.goalAmount;

					// Replaying an older node earns coins but does not move progress; only
					// finishing the frontier node does.
					if (this.currentLevel == this.progress)
					{
						this.progress++;
						GameSession.questLevelCount = this.progress;
						GameSession.playerItems.applyBonus(this.progress);

						// Without feature73, reaching 8 and 16 sets the star count and shows
						// dialog 0. With feature73, the same happens when pieces 0 and 1 are first
						// solved, in the puzzle branch below.
						if (!GameSession.feature73)
						{
							if (this.progress == 8)
							{
								GameSession.activeSave.stars = 1;
								showDialog(0);
							}
							else if (this.progress == 16)
							{
								GameSession.activeSave.stars = 2;
								showDialog(0);
							}
						}
						if (this.progress == 40)
						{
							AchievementMenu.applyProgress(26, null);
						}
						if (this.progress == 40 * PHASE_COUNT)
						{
							AchievementMenu.applyProgress(27, null);
						}
						// The phase follows the new progress, but phase 1 still waits for piece 4
						// when feature73 is set.
						if (this.progress >= 80)
						{
							this.phase = 2;
						}
						else if (this.progress >= 40)
						{
							if (!GameSession.feature73 || this.pieceStatus[4] >= 0)
							{
								this.phase = 1;
							}
						}
						else
						{
							this.phase = 0;
						}
					}

					// Any exception from the report is ignored, so a failing report never blocks
					// the return to the map.
					if (AppCtrl.zeeReady && this.levelScreen.coinsEarned > 0)
					{
						try
						{
							AppCtrl.setPointer(this.levelScreen.coinsEarned, LevelScreen.frameCount / 50);
						}
						catch (Exception ex)
						{
						}
					}

					// Only the first %ss% and %pp% are replaced, because indexOf is called once
					// for each.
					if (GameSession.goldCount > 0 && GameSession.freeSmsEnabled)
					{
						String text = LocalizedStrings.get("SCR_SMS_QWE");

						int spos = text.indexOf("%ss%");

						if (spos != -1)
						{
							text = text.substring(0, spos) + GameSession.goldCount + text.substring(spos + "%ss%".length());
						}
						
                        spos = text.indexOf("%pp%");
						if (spos != -1)
						{
							text = text.substring(0, spos) + LocalizedStrings.get("SCR_SMS_PR") + text.substring(spos + "%pp%".length());
						}

						// Offer to send the score by SMS
						MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T7"), text, new int[] { 14, 15 }, 15);
						// The answer comes back through onEvent with styleType 15, the SMS branch.
						GameCanvas.showState(msgDialog);
					}

					if (GameSession.goldCount > 0 && LocalizedStrings.langIndex > 0)
					{
						String text = LocalizedStrings.get("T515");

						int spos = text.indexOf("%ss%");
						if (spos != -1)
						{
							text = text.substring(0, spos) + GameSession.goldCount + text.substring(spos + "%ss%".length());
						}

						// Offer to submit the score
						MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T7"), text, new int[] { 14, 15 }, 7);
						// The answer comes back through onEvent with styleType 7, the submit
						// branch.
						GameCanvas.showState(msgDialog);
					}
				}
				else if (GameSession.activeGame == 2)
				{
					int cnt = 0;
					int solved = 0;

					// Counts the played nodes and the nodes with code 0 in the first 40 slots.
					for (int j = 0; j < COUNT_NODE; j++)
					{
						if (this.nodeStatus[j] >= 0)
						{
							cnt++;
						}

						if (this.nodeStatus[j] == 0)
						{
							solved++;
						}
					}

					GameSession.puzzleLevelCount = cnt;
					GameSession.bonusCount += this.levelScreen.coinsEarned;
					GameSession.playerProfile.addScore(GameSession.activeGame, GameSession.bonusCount);
					int oldProgress = this.progress;

					if (GameSession.gameStateLoaded)
					{
						this.progress = 40;
					}
					else
					{
						// Opens the row that holds the next unplayed count plus that whole row;
						// for example, 9 played nodes gives (9 & 248) + 7 = 15, and 0 gives 7. The
						// result is capped at 40 below.
						this.progress = (cnt & 248) + 8 - 1;
					}

					if (this.progress > 40)
					{
						this.progress = 40;
					}

					// The cursor jumps to the new row only when progress actually grew.
					if (this.progress > oldProgress)
					{
						this.cursorIndex = (this.progress & 248) + 3;
					}

					AchievementMenu.applyProgress(20, null);

					this.tmpArray[0] = solved;
					AchievementMenu.applyProgress(22, this.tmpArray);

					if (AppCtrl.zeeReady && this.levelScreen.coinsEarned > 0)
					{
						try
						{
							AppCtrl.setPointer(this.levelScreen.coinsEarned, LevelScreen.frameCount / 50);
						}
						catch (Exception ex)
						{
						}
					}

					if (GameSession.bonusCount > 0 && LocalizedStrings.langIndex > 0)
					{
						String text = LocalizedStrings.get("T515");

						int spos = text.indexOf("%ss%");
						if (spos != -1)
						{
							text = text.substring(0, spos) + GameSession.bonusCount + text.substring(spos + "%ss%".length());
						}

						// Offer to submit the score
						MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T7"), text, new int[] { 14, 15 }, 7);
						GameCanvas.showState(msgDialog);
					}
				}

				// The finished level and its bytes are dropped before saving, so no resume prompt
				// appears for it.
				this.levelScreen = null;
				this.savedBytes = null;
				GameSession.saveCurrentGame();
			}
			else if (result == 3)
			{
				this.levelScreen = null;
				this.savedBytes = null;
				GameSession.saveCurrentGame();
			}
			else if (result == 4)
			{
				// The level stays referenced, so the exitRequested path below reopens it.
				this.exitRequested = true;
			}
		}
		else
		{
			// A puzzle counts as solved when selected2 is non-negative. Its levelIndex is mapped
			// back to a piece slot; this switch is the inverse of the mapping in openNode.
			if (this.subScreen != null && this.subScreen.selected2 >= 0)
			{
				int node = this.subScreen.levelIndex;

				switch (node)
				{
					case 0 :
						node = 4;
						break;
					case 1 :
						node = 3;
						break;
					case 2 :
						node = 1;
						break;
					case 3 :
						node = 2;
						break;
					case 4 :
						node = 0;
						break;
				}

				if (!GameSession.gameStateLoaded)
				{
					if (node == 0 && this.pieceStatus[0] < 0)
					{
						GameSession.activeSave.stars = 1;
						showDialog(0);
					}
					else if (node == 1 && this.pieceStatus[1] < 0)
					{
						GameSession.activeSave.stars = 2;
						showDialog(0);
					}
				}

				// Unlock next phase
				if (node == 4 && this.pieceStatus[node] < 0)
				{
					this.phase = 1;
				}

				this.pieceStatus[node] = 0;

				this.tmpArray[0] = this.subScreen.seconds;
				AchievementMenu.applyProgress(10, this.tmpArray);

				this.subScreen = null;
				this.resumeBytes = null;
				GameSession.saveCurrentGame();
			}
		}

		if (this.exitRequested)
		{
			resumePending();
		}
		else
		{
			loadMapLayout();
			buildHotspots();

			// Any unfinished level or puzzle, live or serialized, triggers the resume question.
			// onEvent resumes it or discards it.
			if ((this.levelScreen == null) && (this.savedBytes == null))
			{
				if ((this.subScreen != null) || (this.resumeBytes != null))
				{
					// Offer to resume the unfinished level
					showDialog(2);
				}
			}
			else
			{
				// Offer to resume the unfinished level
				showDialog(2);
			}

			GameSession.playMusic(1);
		}
	}

	/**
	 * The layout is computed only while tiles is null; later calls just reload the background and
	 * reset the banks.
	 */
	private void loadMapLayout()
	{
		TileMapRenderer.loadLevel(BG, BG_INDEX);
		if (tiles == null)
		{
			tiles = TileMapRenderer.readHitboxes(0, GameSession.smallLayout);

			// Button 0 is pinned to the bottom-right corner and button 1 to the bottom-left, each
			// keeping its size.
			tiles[0][0] = width - (tiles[0][2] - tiles[0][0]);
			tiles[0][2] = width;
			tiles[0][1] = height - (tiles[0][3] - tiles[0][1]);
			tiles[0][3] = height;

			tiles[1][0] = 0;
			tiles[1][1] = height - (tiles[1][3] - tiles[1][1]);
			tiles[1][3] = height;

			if (LayoutConfig.margin == 10 && GameCanvas.screenHeight == 360 && this.mapType == 2)
			{
				// Rectangles from index 2 onward move down by offsetY, and by 10 less in that one
				// screen configuration.
				MathUtil.offsetRects(tiles, 2, 0, GameSession.offsetY - 10);
			}
			else
			{
				MathUtil.offsetRects(tiles, 2, 0, GameSession.offsetY);
			}

			this.homeRects = TileMapRenderer.readHitboxes(1, 1);
			// Subtraction binds before >>, so this is (width - rowWidth) / 2; for example, (240 -
			// 200) >> 1 = 20.
			this.mapLeft = width - this.homeRects[0][2] >> 1;
			this.rowHeight = this.homeRects[0][3];

			int[][] rects;
			int cols;
			// With nine columns, column 8 is the row's piece and goes to slot 40 + row; the other
			// columns fill 0..39 in reading order. With eight columns, piece slots stay
			// zero-sized.
			if (this.mapType == 0 && GameSession.feature73)
			{
				rects = TileMapRenderer.readHitboxes(1, 0);
				cols = 9;
			}
			else
			{
				rects = TileMapRenderer.readHitboxes(1, 2);
				cols = 8;
			}

			this.nodeRects = new int[COUNT][4];
			// Rows start below the bottom of tile 2 and step down by rowHeight.
			int y = tiles[2][3];
			int idx = 0;

			for (int row = 0; row < 5; row++)
			{
				for (int col = 0; col < cols; col++)
				{
					int mapIdx;
					if (col == 8)
					{
						mapIdx = row + COUNT_NODE;
					}
					else
					{
						mapIdx = idx++;
					}

					this.nodeRects[mapIdx][0] = this.mapLeft + rects[col][0];
					this.nodeRects[mapIdx][1] = rects[col][1] + y;
					this.nodeRects[mapIdx][2] = this.mapLeft + rects[col][2];
					this.nodeRects[mapIdx][3] = rects[col][3] + y;
				}

				y += this.rowHeight;
			}
		}

		TileMapRenderer.setBankZero(BG_INDEX);
		TileMapRenderer.setBankTile(1, BG_INDEX + 4);
	}

	/**
	 * Paints the whole map: background, tabs or phase arrows, five rows of node frames, piece
	 * overlays, cursor and corner buttons. It paints nothing while a pending screen is being
	 * resumed.
	 */
	@Override
	public void onHide()
	{
		if (this.exitRequested)
		{
			return;
		}

		if (LayoutConfig.getTableValue(108) == 1)
		{
			TileMapRenderer.drawImage(GameSession.bgImage, 0, 0, 0);
		}

		TileMapRenderer.animateFrame(6, GameSession.smallLayout, 0, 0);

		if (GameSession.activeGame == 0)
		{
			TileMapRenderer.animateFrame(2, this.phase, tiles[2][0], tiles[2][1]);

			int textY = tiles[5][1];
			if (LayoutConfig.getTableValue(41) == 0)
			{
				// Lock frames cover tabs 1 and 2 under the same unlock rules that buildHotspots
				// uses.
				if (!GameSession.gameStateLoaded)
				{
					if (GameSession.feature73)
					{
						if (this.pieceStatus[4] < 0)
						{
							TileMapRenderer.animateFrame(2, 22, tiles[3][0], tiles[3][1]);
						}
					}
					else if (this.progress < 40)
					{
						TileMapRenderer.animateFrame(2, 22, tiles[3][0], tiles[3][1]);
					}

					if (this.progress < 80)
					{
						TileMapRenderer.animateFrame(2, 22, tiles[4][0], tiles[4][1]);
					}
				}

				for (int ph = 0; ph < 3; ph++)
				{
					int textX = tiles[ph + 2][0] + (tiles[ph + 2][2] - tiles[ph + 2][0] >> 1);
					// Tab labels use text keys T106, T107 and T108, one per phase.
					GameSession.stages[1].drawText(LocalizedStrings.get("T" + (ph + 106)), textX, textY, 1);
				}
			}
			else
			{
				int textX = tiles[2][0] + (tiles[2][2] - tiles[2][0] >> 1);
				GameSession.stages[1].drawText(LocalizedStrings.get("T" + (this.phase + 106)), textX, textY, 1);

				int wiggle;
				if ((GameSession.fastPuzzleEnabled
						|| this.cursorIndex == 0) && this.progress >= 40)
				{
					// The arrow sways only while the cursor is on the switcher and phase 1 is
					// reachable. The amplitude is table value 43 times a sine table entry, scaled
					// down by 1024.
					wiggle = LayoutConfig.getTableValue(43) * LayoutConfig.sineTable[this.frameCounter % LayoutConfig.sineTable.length] / 1024;
				}
				else
				{
					wiggle = 0;
				}

				boolean showPrev = false;
				boolean showNext = false;

				// Arrow tile 7 moves to the next phase and tile 6 to the previous one (see
				// onPressAt). Tile 7 shows when the next phase is open, and tile 6 shows on phases
				// 1 and 2.
				if (this.phase == 0)
				{
					if (this.progress >= 40)
					{
						showPrev = true;
						showNext = false;
					}
				}
				else if (this.phase == 1)
				{
					if (this.progress >= 80)
					{
						showPrev = true;
						showNext = true;
					}
					else
					{
						showNext = true;
					}
				}
				else if (this.phase == PHASE_COUNT - 1)
				{
					showNext = true;
				}

				if (showNext)
				{
					TileMapRenderer.animateFrame(2, 23, tiles[6][0] - wiggle, tiles[6][1]);
				}

				if (showPrev)
				{
					TileMapRenderer.animateFrame(2, 24, tiles[7][0] + wiggle, tiles[7][1]);
				}
			}
		}

		// baseIdx is the absolute index of the shown phase's first node: 0, 40 or 80.
		int baseIdx = 0;

		if (this.phase == 1)
		{
			baseIdx = COUNT_NODE;
		}
		else if (this.phase == 2)
		{
			baseIdx = 80;
		}

		int y = tiles[2][3];
		int nodeIdx = baseIdx;
		int ridx = 0;

		for (int row = 0; row < 5; row++)
		{
			boolean rowComplete;
			if (GameSession.gameStateLoaded)
			{
				rowComplete = true;
			}
			else if (!(this.phase != 0 || this.mapType != 0 || !GameSession.feature73))
			{
				rowComplete = this.pieceStatus[row] >= 0;
			}
			else
			{
				// For example, phase 1 with progress 57 gives (57 - 40) / 8 = 2, so rows 0 and 1
				// get the completed row frame (4 rather than 3).
				rowComplete = ((this.progress - baseIdx) / 8 > row);
			}

			int flag = rowComplete ? 1 : 0;
			flag += 3;

			TileMapRenderer.animateFrame(2, flag, this.mapLeft, y);
			TileMapRenderer.animateFrame(2, row + COUNT_PIECE, this.mapLeft, y);

			// ridx walks nodeRects 0..39 while nodeIdx walks the absolute node slots. Both advance
			// once per column.
			for (int col = 0; col < 8; col++)
			{
				if (isNodeEnabled(nodeIdx))
				{
					int st = this.nodeStatus[nodeIdx];
					if (st < 0)
					{
						TileMapRenderer.animateFrame(2, TILE_NODE, this.nodeRects[ridx][0], this.nodeRects[ridx][1]);
					}
					else
					{
						// A finished node draws frame 12 + code (12..14). An open unplayed node
						// draws TILE_NODE and a locked node draws TILE_NODE - 1.
						st += 12;
						TileMapRenderer.animateFrame(2, st, this.nodeRects[ridx][0], this.nodeRects[ridx][1]);
					}
				}
				else
				{
					TileMapRenderer.animateFrame(2, TILE_NODE - 1, this.nodeRects[ridx][0], this.nodeRects[ridx][1]);
				}

				ridx++;
				if (this.phase <= 0 || col != 8 || this.mapType != 0)
				{
					nodeIdx++;
				}
			}

			// The piece column shows the piece once its row is reached (progress >> 3 > row), with
			// an extra mark if solved; otherwise it shows frame 20.
			if (this.phase == 0 && this.mapType == 0 && GameSession.feature73)
			{
				if (this.progress >> 3 > row)
				{
					TileMapRenderer.animateFrame(2, row + 15, this.mapLeft, y);
					if (this.pieceStatus[row] >= 0)
					{
						TileMapRenderer.animateFrame(2, 21, this.mapLeft, y);
					}
				}
				else
				{
					TileMapRenderer.animateFrame(2, 20, this.mapLeft, y);
				}
			}

			y += this.rowHeight;
		}

		if (!GameSession.fastPuzzleEnabled && !this.dialogOpen)
		{
			// The cursor is hidden while a dialog is open, since selection input is ignored then.
			// >> binds before &, so the frame is (frameCounter >> 2) & 1.
			TileMapRenderer.animateFrame(TILE_CURSOR, this.frameCounter >> this.shiftAmount >> 1 & 1, this.hotspots[this.cursorIndex][0], this.hotspots[this.cursorIndex][1]);
		}

		if (this.mapType == 0)
		{
			// The corner buttons draw their pressed frame while touched. Button 1 exists only on
			// mapType 0.
			TileMapRenderer.animateFrame(5, (this.selected == 1) ? 1 : 0, tiles[1][0], tiles[1][1]);
		}

		TileMapRenderer.animateFrame(4, (this.selected == 0) ? 1 : 0, tiles[0][0], tiles[0][1]);
	}

	/**
	 * Takes an absolute index. On phase 0, indexes 40..44 are pieces and need feature73 and (k +
	 * 1) * 8 <= progress; for example, piece 1 (index 41) needs progress 16.
	 */
	private boolean isNodeEnabled(int nodeIdx)
	{
		boolean enabled = true;
		if (this.phase == 0)
		{
			if (nodeIdx >= COUNT_NODE)
			{
				if (nodeIdx - COUNT_NODE + 1 << 3 > this.progress || !GameSession.feature73)
				{
					enabled = false;
				}
			}
			else if (nodeIdx > this.progress)
			{
				enabled = false;
			}
			else if ((nodeIdx == 8 || nodeIdx == 16 || nodeIdx == 24 || nodeIdx == 32) && this.mapType == 0 && !GameSession.gameStateLoaded && GameSession.feature73 && this.pieceStatus[(nodeIdx >> 3) - 1] < 0)
			{
				enabled = false;
			}
		}
		else if (nodeIdx > this.progress)
		{
			enabled = false;
		}
		return enabled;
	}

	/**
	 * Phase 0 is always accepted. Phase 1 needs progress 40, plus piece 4 or a loaded state when
	 * feature73 is set. Phase 2 needs progress 80. Any other request, including -1 or 3 from the
	 * arrows, leaves phase unchanged.
	 */
	private void setPhase(int newPhase)
	{
		if (newPhase == 0)
		{
			this.phase = newPhase;
		}

		if (newPhase == 1 && this.progress >= 40 && ((this.pieceStatus[4] >= 0 || GameSession.gameStateLoaded) || !GameSession.feature73))
		{
			this.phase = newPhase;
		}
		else
		{
			if (newPhase == PHASE_COUNT - 1 && this.progress >= 80)
			{
				this.phase = newPhase;
			}
		}

		// Hotspots are rebuilt for the new phase, and the cursor then goes to the switcher tab or
		// to node slot 3, overriding the position buildHotspots chose.
		if (!GameSession.fastPuzzleEnabled)
		{
			buildHotspots();
			if (LayoutConfig.getTableValue(41) == 1)
			{
				this.cursorIndex = 0;
			}
			else
			{
				this.cursorIndex = 3;
			}
		}
	}

	/**
	 * Runs every frame and has three exclusive paths: advance a pending online request, skip one
	 * frame after a resume, or open the node chosen by input on the previous frame.
	 */
	@Override
	public void onPaint()
	{
		// Run a pending online request once the wait dialog is shown
		if (pendingStep >= 0)
		{
			MenuItem2.transitionEnabled = false;

			// The request runs two frames after it is scheduled, so the wait dialog has been shown
			// before the blocking call.
			if (pendingStep == 0)
			{
				if (!GameCanvas.isStateActive(11))
				{
					showDialog(11);
				}

				pendingStep++;
			}
			else if (pendingStep >= 2)
			{
				pendingStep = -1;
				MenuItem2.transitionEnabled = LayoutConfig.getTableValue(78) == 1;
				
				// Actions 1, 3 and 5 submit the active game's score. Action 2 logs in and then
				// chains to a submit, and action 4 calls login(true). Every outcome is shown as
				// text "er" + code with styleType 9.
				if (pendingAction == 1)
				{
					GameSession.menuDisabled = true;

					int scoreValue = 0;
					if (GameSession.activeGame == 0)
					{
						scoreValue = GameSession.goldCount;
					}
					else if (GameSession.activeGame == 2)
					{
						scoreValue = GameSession.bonusCount;
					}
					else if (GameSession.activeGame == 1)
					{
						scoreValue = GameSession.keyCount;
					}

					lastResult = Account2.submitScore(GameSession.activeGame, scoreValue);
					lastResult = GameSession.normalizeTile(lastResult);

					MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("er" + lastResult), new int[] { 104 }, 9);
					GameCanvas.restorePreviousState();
					GameCanvas.showState(msgDialog);

					GameSession.menuDisabled = false;
				}
				else if (pendingAction == 2)
				{
					GameSession.menuDisabled = true;
					lastResult = Account2.login();
					lastResult = GameSession.normalizeTile(lastResult);
					
					// Here 9191 chains to action 3 and 0 chains to action 5; setting pendingStep
					// back to 0 restarts the wait cycle. Any other code is shown as an error.
					if (lastResult != 9191)
					{
						if (lastResult == 0)
						{
							// Submit result
							pendingStep = 0;
							pendingAction = 5;
						}
						else
						{
							MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("er" + lastResult), new int[] { 104 }, 9);
							GameCanvas.restorePreviousState();
							GameCanvas.showState(msgDialog);

							GameSession.menuDisabled = false;
						}
					}
					else
					{
						// Submit result
						pendingStep = 0;
						pendingAction = 3;
					}
				}
				else if (pendingAction == 3)
				{
					GameSession.menuDisabled = true;

					int scoreValue = 0;
					if (GameSession.activeGame == 0)
					{
						scoreValue = GameSession.goldCount;
					}
					else if (GameSession.activeGame == 2)
					{
						scoreValue = GameSession.bonusCount;
					}
					else if (GameSession.activeGame == 1)
					{
						scoreValue = GameSession.keyCount;
					}

					lastResult = Account2.submitScore(GameSession.activeGame, scoreValue);
					lastResult = GameSession.normalizeTile(lastResult);
					
					MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("er" + lastResult), new int[] { 104 }, 9);

					GameCanvas.restorePreviousState();
					GameCanvas.showState(msgDialog);

					GameSession.menuDisabled = false;
				}
				else if (pendingAction == 4)
				{
					GameSession.menuDisabled = true;

					lastResult = Account2.login(true);
					lastResult = GameSession.normalizeTile(lastResult);
					
					MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("er" + lastResult), new int[] { 104 }, 9);
					GameCanvas.restorePreviousState();
					GameCanvas.showState(msgDialog);

					GameSession.menuDisabled = false;
				}
				else if (pendingAction == 5)
				{
					GameSession.menuDisabled = true;

					int scoreValue = 0;
					if (GameSession.activeGame == 0)
					{
						scoreValue = GameSession.goldCount;
					}
					else if (GameSession.activeGame == 2)
					{
						scoreValue = GameSession.bonusCount;
					}
					else if (GameSession.activeGame == 1)
					{
						scoreValue = GameSession.keyCount;
					}

					lastResult = Account2.submitScore(GameSession.activeGame, scoreValue);
					lastResult = GameSession.normalizeTile(lastResult);

					MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("er" + lastResult), new int[] { 104 }, 9);

					GameCanvas.restorePreviousState();
					GameCanvas.showState(msgDialog);

					GameSession.menuDisabled = false;
				}
			}
			else
			{
				pendingStep++;
			}
		}
		else if (exitRequested)
		{
			// enter already called resumePending for this flag; clearing it here lets the map
			// paint again next time.
			exitRequested = false;
		}
		else
		{
			if (this.selectedNode >= 0)
			{
				if (this.mapType == 0)
				{
					if (this.phase == 0)
					{
						if (isNodeEnabled(this.selectedNode))
						{
							if (this.selectedNode >= COUNT_NODE)
							{
								openNode(this.selectedNode);
							}
							else
							{
								int timePenalty = 0;
								// The node is compared with slot 2 of the long[] record stored
								// under lastKey. At or beyond that value, slot 10 grows by 105 and
								// the timer end is reported; below it, slot 10 grows by 0.
								if (this.selectedNode >= ((long[]) LocalizedStrings.strings.get(GameSession.lastKey))[2])
								{
									timePenalty = 105;
									AppCtrl.notifyTimeEnded();
								}

								((long[]) LocalizedStrings.strings.get(GameSession.lastKey))[10] = ((long[]) LocalizedStrings.strings.get(GameSession.lastKey))[10] + timePenalty;
								// When ecapEnabled is set and the demo flag check passes, picking
								// exactly the node at slot 2 returns to the main menu instead of
								// opening the level.
								if (GameSession.ecapEnabled && AppCtrl.checkDemoFlag() && this.selectedNode == ((long[]) LocalizedStrings.strings.get(GameSession.lastKey))[2])
								{
									this.selectedNode = -1;
									this.hovered = -1;
									GameSession.openMainMenu();
									return;
								}

								// A level may require a number of a given inventory item
								this.pendingCode = LevelDataLoader.levels[this.selectedNode][12];
								this.pendingValue = LevelDataLoader.levels[this.selectedNode][13];

								// A negative code means the level has no item requirement.
								// Otherwise the player's item level must reach pendingValue, or
								// dialog 5 explains what is missing.
								if (this.pendingCode >= 0)
								{
									int level = GameSession.playerItems.getLevel(this.pendingCode);

									if (level >= this.pendingValue)
									{
										openNode(this.selectedNode);
									}
									else
									{
										showDialog(5);
									}
								}
								else
								{
									openNode(this.selectedNode);
								}
							}
						}
					}
					else
					{
						// On later phases selectedNode is relative (0..39), so it becomes absolute
						// here; for example, node 5 on phase 1 becomes 45 and opens only if 45 <=
						// progress.
						if (this.selectedNode + this.phase * 40 <= this.progress)
						{
							this.selectedNode += this.phase * 40;
							openNode(this.selectedNode);
						}
					}
				}
				else
				{
					if (this.mapType == 2)
					{
						if (this.selectedNode <= this.progress)
						{
							openNode(this.selectedNode);
						}
					}
				}

				// Consumed whether or not a screen opened.
				this.selectedNode = -1;
			}

			this.hovered = -1;
			this.frameCounter++;
		}
	}

	/**
	 * Both pending references are cleared first, so at most one unfinished screen is held and the
	 * old one can be collected by System.gc.
	 */
	private void openNode(int index)
	{
		this.currentLevel = index;
		this.levelScreen = null;
		this.subScreen = null;

		System.gc();

		BaseScreen next;
		if (this.phase == 0)
		{
			if (index < 40)
			{
				next = new LevelScreen(GameSession.playerItems, this.currentLevel);
				this.levelScreen = (LevelScreen) next;
			}
			else
			{
				int level = index - 40;
				// Piece slot to puzzle level: 0 to 4, 1 to 2, 2 to 3, 3 to 1, 4 to 0. enter
				// applies the inverse mapping.
				switch (level)
				{
					case 0 :
						level = 4;
						break;
					case 1 :
						level = 2;
						break;
					case 2 :
						level = 3;
						break;
					case 3 :
						level = 1;
						break;
					case 4 :
						level = 0;
						break;
				}

				next = new PuzzleLevel(level);
				this.subScreen = (PuzzleLevel) next;
			}
		}
		else
		{
			next = new LevelScreen(GameSession.playerItems, this.currentLevel);
			this.levelScreen = (LevelScreen) next;
		}

		GameCanvas.setNextScreen(next);
	}

	/**
	 * Checks in this order: live level, level rebuilt from savedBytes, live puzzle, puzzle rebuilt
	 * from resumeBytes. Only the first match opens.
	 */
	private void resumePending()
	{
		if (this.levelScreen != null)
		{
			GameCanvas.setNextScreen(this.levelScreen);
		}
		else if (this.savedBytes != null)
		{
			this.levelScreen = new LevelScreen(GameSession.playerItems, this.savedBytes);
			GameCanvas.setNextScreen(this.levelScreen);
		}
		else if (this.subScreen != null)
		{
			GameCanvas.setNextScreen(this.subScreen);
		}
		else if (this.resumeBytes != null)
		{
			this.subScreen = new PuzzleLevel(this.resumeBytes);
			GameCanvas.setNextScreen(this.subScreen);
		}
	}

	/**
	 * Discards every unfinished screen and its bytes, then saves, so the resume question does not
	 * come back.
	 */
	private void clearPending()
	{
		this.levelScreen = null;
		this.subScreen = null;
		this.resumeBytes = (this.savedBytes = null);
		GameSession.saveCurrentGame();
	}

	/**
	 * Handles a key through its mapped action code. 8 opens the upgrade screen (mapType 0 only), 6
	 * opens the main menu, and 4 either switches to the tab under the cursor or queues node
	 * cursorIndex - 3 for onPaint. Codes 0..3 move the cursor.
	 */
	@Override
	public void setFocus(int key)
	{
		int action = Gamelet.game.mapKeyCode(key);

		if (action == 8)
		{
			if (this.mapType == 0)
			{
				GameSession.vibrateIfEnabled();
				UpgradeScreen.retries++;
				GameCanvas.setNextScreen(GameSession.playerItems);
			}
		}
		else if (action == 6)
		{
			GameSession.vibrateIfEnabled();
			MontezumaMenuScreen menu = GameSession.mainMenu;
			MontezumaMenuScreen.count = 2;
			GameCanvas.setNextScreen(GameSession.mainMenu);
		}
		else if (action == 4)
		{
			GameSession.vibrateIfEnabled();
			if (this.cursorIndex < 3 && LayoutConfig.getTableValue(41) != 1)
			{
				setPhase(this.cursorIndex);
			}
			else
			{
				this.selectedNode = this.cursorIndex - 3;
			}
		}
		else if (action == 1 || action == 0 || action == 2 || action == 3)
		{
			if (LayoutConfig.getTableValue(41) == 1)
			{
				// On the single switcher tab, actions 1 and 0 step the phase down and up. Action 3
				// leaves the tab through findNearest and retries with action 1 if the cursor is
				// still on slot 0.
				if (this.cursorIndex == 0)
				{
					if (action == 1 && this.phase > 0)
					{
						setPhase(this.phase - 1);
					}
					else
					{
						if (action == 0 && this.phase < PHASE_COUNT - 1)
						{
							setPhase(this.phase + 1);
						}
						else
						{
							if (action == 3)
							{
								this.cursorIndex = MathUtil.findNearest(this.cursorIndex, action, this.hotspots, new int[] { 1, 1, 1, 1 });
								if (this.cursorIndex == 0)
								{
									this.cursorIndex = MathUtil.findNearest(this.cursorIndex, 1, this.hotspots, new int[] { 1, 1, 1, 1 });
								}
							}
						}
					}
				}
				else if (this.cursorIndex > 2 && this.cursorIndex < 11 && action == 2)
				{
					if (GameSession.activeGame == 0)
					{
						this.cursorIndex = 0;
					}
				}
				else
				{
					this.cursorIndex = MathUtil.findNearest(this.cursorIndex, action, this.hotspots, new int[] { 1, 1, 1, 1 });
				}
			}
			else if (LayoutConfig.margin == 6)
			{
				// In this layout the three tabs are walked with actions 0 and 1, but only as far
				// as progress unlocks (40, then 80). Action 3 drops to node slot 3, and action 2
				// from the first row returns to the current phase's tab.
				if (this.cursorIndex <= 2)
				{
					if (action == 3)
					{
						this.cursorIndex = 3;
					}
					else
					{
						if (action == 0)
						{
							if (this.cursorIndex == 0 && this.progress >= 40)
							{
								this.cursorIndex = 1;
							}
							else if (this.cursorIndex == 1 && this.progress >= 80)
							{
								this.cursorIndex = 2;
							}
						}
						else
						{
							if (action == 1 && this.cursorIndex > 0)
							{
								this.cursorIndex--;
							}
						}
					}
				}
				else if (this.cursorIndex <= 10 && action == 2)
				{
					this.cursorIndex = this.phase;
				}
				else
				{
					this.cursorIndex = MathUtil.findNearest(this.cursorIndex, action, this.hotspots, new int[] { 1, 1, 1, 1 });
				}
			}
			else
			{
				this.cursorIndex = MathUtil.findNearest(this.cursorIndex, action, this.hotspots, new int[] { 1, 1, 1, 1 });
			}
		}
	}

	/**
	 * Node and piece rectangles are hit-tested first. Pieces count only on phase 0, and other
	 * buttons are tested only when no node was hit. The node itself opens on the next onPaint.
	 */
	@Override
	public void onPressAt(int x, int y)
	{
		this.selectedNode = TileMapRenderer.findBestRect(this.nodeRects, x, y);
		if (this.phase > 0 && this.selectedNode >= COUNT_NODE)
		{
			this.selectedNode = -1;
		}

		if (this.selectedNode < 0)
		{
			this.selected = TileMapRenderer.findBestRect(tiles, x, y);
		}

		if (this.selected >= 0)
		{
			GameSession.vibrateIfEnabled();
			GameSession.playSound(0);
		}

		if (LayoutConfig.getTableValue(41) == 0)
		{
			// In the tab layout, tile 5 (the label row) acts as tab 0. Tiles 2..4 select phase
			// selected - 2 and are cleared so onReleaseAt ignores them.
			if (this.selected == 5)
			{
				this.selected = 2;
			}

			if (this.selected > 1 && GameSession.activeGame == 0)
			{
				int phase = this.selected - 2;
				this.selected = -1;

				setPhase(phase);
			}
		}
		else
		{
			if (this.selected == 6 && LayoutConfig.getTableValue(41) == 1)
			{
				setPhase(this.phase - 1);
			}
			else
			{
				if (this.selected == 7 && LayoutConfig.getTableValue(41) == 1)
				{
					setPhase(this.phase + 1);
				}
			}
		}
	}

	/**
	 * A button fires only when released on the same tile it was pressed on. Tile 0 opens the main
	 * menu and tile 1 opens upgrades on mapType 0.
	 */
	@Override
	public void onReleaseAt(int x, int y)
	{
		this.hovered = TileMapRenderer.findBestRect(tiles, x, y);
		if (this.hovered != this.selected)
		{
			this.hovered = -1;
		}

		if (this.hovered == 0)
		{
			GameSession.openMainMenu();
		}
		else if (this.hovered == 1 && this.mapType == 0)
		{
			UpgradeScreen.retries++;
			GameCanvas.setNextScreen(GameSession.playerItems);
		}

		this.selected = -1;
	}

	/**
	 * Sets dialogOpen, which hides the cursor until onEvent clears it. Each dialog's trailing
	 * number is the styleType that onEvent branches on.
	 */
	private void showDialog(int type)
	{
		dialogOpen = true;
		if (type == 0)
		{
			MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T102"), LocalizedStrings.get("T103"), new int[] { 104 }, 0);
			GameCanvas.showState(msgDialog);
		}
		else
		{
			if (type == 2)
			{
				// Ask for resume
				MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T112"), LocalizedStrings.get("T113"), new int[] { 14, 15 }, 2);
				GameCanvas.showState(msgDialog);
			}
			else
			{
				if (type == 5)
				{
					// Receives the item code and required level saved for the level that was
					// refused.
					LevelInfoPanel levelDialog = new LevelInfoPanel(this, LayoutConfig.getTableValue(52), LayoutConfig.getTableValue(53), this.pendingCode, this.pendingValue, 1, 5);
					GameCanvas.showState(levelDialog);
				}
				else
				{
					if (type == 11)
					{
						// Shown while the online request runs
						MenuItem2 equipmentDialog = new MenuItem2(this, LayoutConfig.getTableValue(101), height >> 2, LocalizedStrings.get("T502"), LocalizedStrings.get("T314"), 0, 11);
						// The wait dialog has no buttons and is shown in mode 1 while a request
						// runs in onPaint.
						GameCanvas.showStateWithMode(equipmentDialog, 1);
					}
				}
			}
		}
	}

	/**
	 * Every answer clears the selection and the dialog flag and closes the dialog before acting on
	 * it.
	 */
	@Override
	public void onEvent(MenuItem2 item, int result)
	{
		selectedNode = -1;
		dialogOpen = false;

		int styleType = item.styleType;
		GameCanvas.restorePreviousState();

		if (styleType == 2)
		{
			if (result == 0)
			{
				resumePending();
			}
			else
			{
				clearPending();
			}
		}
		else if (styleType == 5)
		{
			// While the bubble for stage flag 10 has not been seen and fewer than 18 quest levels
			// are done, a hint is shown instead of the upgrade screen.
			if (GameSession.stageFlags[10] == 0 && GameSession.questLevelCount < 18)
			{
				showPrompt(10);
			}
			else
			{
				if (this.mapType == 0)
				{
					UpgradeScreen.retries = 0;
					GameCanvas.setNextScreen(GameSession.playerItems);
				}
			}
		}
		else if (styleType == 6)
		{
			// Mark as viewed
			GameSession.stageFlags[pendingButton] = 1;
			pendingButton = -1;
		}
		else if (styleType == 7)
		{
			// Submit the score
			if (result == 0)
			{
				// With an unlocked save the score goes straight to action 1. Otherwise a choice
				// follows: 0 logs in first (action 2) and 1 submits directly (action 3).
				if (GameSession.activeSave.unlocked)
				{
					pendingStep = 0;
					pendingAction = 1;
				}
				else
				{
					MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("T514"), new int[] { 14, 15 }, 8);
					GameCanvas.showState(msgDialog);
				}
			}
		}
		else if (styleType == 8)
		{
			if (result == 0)
			{
				pendingStep = 0;
				pendingAction = 2;
			}
			else if (result == 1)
			{
				pendingStep = 0;
				pendingAction = 3;
			}
		}
		else if (styleType == 9)
		{
			// Only a 202 result on an unlocked save in the full version offers the action 4 login.
			if (result == 0 && GameSession.activeSave.unlocked && lastResult == 202 && !GameSession.freeVersion)
			{
				MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("T522"), new int[] { 14, 15 }, 10);
				GameCanvas.showState(msgDialog);
			}
		}
		else if (styleType == 10)
		{
			if (result == 0)
			{
				pendingStep = 0;
				pendingAction = 4;
			}
		}
		else if (styleType == 15)
		{
			if (result != 1)
			{
				if (result == 0)
				{
					// With freeSmsEnabled the message appends the gold count, save name and device
					// name, then a hash of all the text so far; any suffix goes after the hash. If
					// sending fails, an error dialog with styleType 14 is shown.
					String text = LocalizedStrings.get("SCR_SMS_PREF");

					if (GameSession.freeSmsEnabled)
					{
						text = text + (" " + GameSession.goldCount + "+S " + GameSession.activeSave.name + " ");
						text += Bootstrap.getDeviceName();
						text += "+";
						text += Hasher.hash(text);
					}

					if (GameSession.suffix != null)
					{
						text += GameSession.suffix;
					}

					if (SMSHandler.sendSms(LocalizedStrings.get("SCR_SMS_NUM"), text))
					{
						GameSession.finishIntro();
					}
					else
					{
						MenuItem2 msgDialog = new MenuItem2(this, width >> 1, this.height / 3, LocalizedStrings.get("T286"), LocalizedStrings.get("sms_fail"), new int[] { 19 }, 14);
						GameCanvas.showState(msgDialog);
					}
				}
			}
		}
	}

	/**
	 * Shows the bubble only while soundReleased is false. It records pendingButton so the
	 * styleType 6 answer marks the flag as seen, and centres the bubble on tile 1.
	 */
	private void showPrompt(int type)
	{
		if (!GameSession.soundReleased)
		{
			this.pendingButton = type;

			if (type == 10)
			{
				if (GameSession.stageFlags[10] == 0)
				{
					int x = tiles[1][0] + (tiles[1][2] - tiles[1][0]) / 2;
					int y = tiles[1][1] + (tiles[1][3] - tiles[1][1]) / 2;
					SpeechBubble bubble = new SpeechBubble(this, x, y, LayoutConfig.getTableValue(95), LayoutConfig.getTableValue(96), GameSession.textIds[type], 9, 6);
					GameCanvas.showState(bubble);
				}
			}
		}
	}

	/**
	 * Drops any pending bubble when the map is left.
	 */
	@Override
	public void exit()
	{
		pendingButton = -1;
	}

}
