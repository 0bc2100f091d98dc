/*
 * Runs a level-select map: a grid of level cells, up to three tiers of 40 levels, and an optional
 * ninth column of five side boards. Per-node results live in nodeStates, per-board completion in
 * branchStates, and progress in unlockedCount. A finished PlayScreen or PuzzleBoard reports back
 * through onLoad, which records the result, advances progress, recomputes the tier and saves, then
 * rebuilds the layout and cursor targets that onHide draws. Key and pointer handlers only move
 * cursor, set pendingNode or queue a scoring step, and onReset acts on those. toBytes and the
 * byte-array constructor round-trip progress plus any unfinished level or board.
 */
package unnamed;

import java.lang.reflect.Array;

import javax.microedition.midlet.AppCtrl;

public class MapScreen extends BaseScreen
{
	/**
	 * Last code from Scoring after GameMain.normalizeTile. It is static, so when a kind 9 dialog
	 * closes, onDialogResult reads whatever the most recent request stored.
	 */
	private static int resultCode;
	/**
	 * 45 rectangles as [left, top, right, bottom]. Indices 0 to 39 are the shown tier's level
	 * cells in row order; 40 to 44 are the side-board cells of the ninth column.
	 */
	private int[][] buttonRects;
	/**
	 * Compared only against 0 and 2. Type 0 gets tiers, side boards and the item store; type 2 is
	 * a single block of 40 nodes.
	 */
	private int mapType;
	/**
	 * Highest node the player may open. A node equal to it is the next unplayed level, and only
	 * finishing exactly that node increments it.
	 */
	public int unlockedCount;
	public int currentNode;
	/**
	 * Block of 40 levels currently shown, 0 to 2; absolute node = tier * 40 + cell.
	 */
	private int tier;
	/**
	 * Selects which Scoring call onReset makes once transitionStep reaches 2. Kind 2 can chain
	 * into kind 3 or 5.
	 */
	private int transitionKind = 0;
	/**
	 * Set when a level reports result 4. The next onLoad reopens the child screen instead of
	 * drawing the map, and the next onReset clears it.
	 */
	private boolean paused;
	private int[][] hudRects;
	private int hudX;
	private int rowHeight;
	/**
	 * -1 when idle. 0 shows the waiting dialog, 1 is one more onReset pass, and 2 runs the
	 * request.
	 */
	private int transitionStep = -1;
	/**
	 * Best result per node, -1 if never finished. Lower is better, because onLoad only ever lowers
	 * a stored value.
	 */
	public int[] nodeStates = new int[120];
	/**
	 * One entry per side board: -1 until that board is finished, then 0.
	 */
	public int[] branchStates = new int[5];
	/**
	 * Cursor targets indexed by cursor: slots 0 to 2 are tier tabs, 3 to 42 level cells, 43 to 47
	 * side boards. Null entries cannot be selected.
	 */
	private int[][] nodeCenters;
	/**
	 * Shared argument array for AchievementScreen.notifyEvent; only element 0 is written here.
	 */
	private int[] argBuffer = new int[10];
	public PlayScreen levelScreen;
	private PuzzleBoard itemScreen;
	/**
	 * Column 12 of the level's LevelTable row, passed to getCount as an item id. A negative value
	 * means the level has no requirement.
	 */
	private int levelCost;
	/**
	 * Column 13 of the same row: how many of that item the player must hold.
	 */
	private int levelBonus;
	/**
	 * Index into nodeCenters of the highlighted target.
	 */
	private int cursor;
	private boolean dialogOpen;
	private int tickCount;
	/**
	 * Extra shift applied to tickCount for the cursor blink. With 1, the frame flips every four
	 * ticks.
	 */
	private int bitShift;
	/**
	 * Stage flag that the open hint dialog sets when closed; -1 when none is pending.
	 */
	private int pendingFlag;
	/**
	 * Node picked by key or pointer, acted on by the next onReset. On tiers above 0 it holds the
	 * cell index, not the absolute node.
	 */
	private int pendingNode;
	/**
	 * Serialized PlayScreen kept so an unfinished level can be resumed after a restart.
	 */
	private byte[] savedLevelData;
	/**
	 * Serialized PuzzleBoard kept the same way for an unfinished side board.
	 */
	private byte[] pendingLevelData;

	public MapScreen(int type)
	{
		this.bitShift = 1;
		this.pendingFlag = -1;
		this.mapType = type;
		// Type 2 starts with nodes 0 to 7 open.
		if (this.mapType == 2)
		{
			this.unlockedCount = 7;
		}

		this.pendingNode = -1;
		this.tier = 0;
		int nodeCount = this.nodeStates.length;

		// Every node starts as never finished (-1).
		for (int index = 0; index < nodeCount; ++index)
		{
			this.nodeStates[index] = -1;
		}

		int branchCount = this.branchStates.length;

		for (int branch = 0; branch < branchCount; ++branch)
		{
			this.branchStates[branch] = -1;
		}

	}

	/**
	 * Reads fields in exactly the order toBytes writes them. tier and cursor keep defaults until
	 * onInit and buildNodeRects set them.
	 */
	public MapScreen(byte[] data)
	{
		this.bitShift = 1;
		this.pendingFlag = -1;
		this.pendingNode = -1;
		ByteStream stream = new ByteStream(data);
		this.mapType = stream.readUnsignedByte();
		this.unlockedCount = stream.readUnsignedByte();
		this.nodeStates = stream.readIntArray();
		this.branchStates = stream.readIntArray();
		this.savedLevelData = stream.readByteArray();
		this.pendingLevelData = stream.readByteArray();
	}

	public byte[] toBytes()
	{
		ByteStream stream = new ByteStream(8196);
		stream.writeByte((byte)this.mapType);
		// unlockedCount never exceeds 120 in the code here, so it fits one unsigned byte.
		stream.writeByte((byte)this.unlockedCount);
		stream.writeIntArray(this.nodeStates);
		stream.writeIntArray(this.branchStates);
		// A live level is serialized fresh; otherwise bytes loaded earlier are written back.
		// Unfinished play therefore survives save and load even if it was never reopened.
		stream.writeByteArray(this.levelScreen != null ? this.levelScreen.toBytes() : this.savedLevelData);
		// Only type 0 maps have side boards, so a live board is saved only there.
		stream.writeByteArray(this.mapType == 0 && this.itemScreen != null ? this.itemScreen.serialize() : this.pendingLevelData);
		return stream.toByteArray();
	}

	@Override
	public void onInit()
	{
		if (GameMain.gameStateLoaded)
		{
			// A loaded game state opens everything: 120 nodes for type 0, 40 for type 2.
			if (this.mapType == 0)
			{
				this.unlockedCount = 120;
			} else if (this.mapType == 2)
			{
				this.unlockedCount = 40;
			}
		}

		this.tier = 0;
		if (this.mapType == 0)
		{
			// Example: unlockedCount 55 with feature73 on and board 4 unfinished (branchStates[4]
			// < 0) stays on tier 0.
			if (this.unlockedCount >= 80)
			{
				this.tier = 2;
			} else if (this.unlockedCount >= 40 && (!GameMain.feature73 || this.branchStates[4] >= 0))
			{
				this.tier = 1;
			}
		}

		if (this.mapType == 2)
		{
			// Places the cursor on the first cell of the last opened row. For unlockedCount 15:
			// (15 & 248) + 3 = 11, the slot of node 8.
			this.cursor = (this.unlockedCount & 248) + 3;
		}

		this.afterInit();
	}

	/**
	 * Rebuilds the cursor targets from menuRects and buttonRects for the current tier, then puts
	 * cursor on the newest reachable node. It must run after loadLayout, which fills both arrays.
	 */
	private void buildNodeRects()
	{
		// The five extra side-board slots exist only when that column is drawn (game 0, tier 0,
		// feature73).
		this.nodeCenters = new int[GameMain.activeGame == 0 && this.tier == 0 && GameMain.feature73 ? 48 : 43][];
		int slot;
		int node;
		if (GameMain.activeGame == 0)
		{
			// Tabs use menuRects 2 to 4 and land in nodeCenters 0 to 2 through slot - 2.
			slot = 2;

			// tier tabs come first in the cursor order
			for (int tab = 0; tab < 3; ++tab)
			{
				// With flag 41 at 1, only tab 0 gets a target; tiers then change with left and
				// right from that slot.
				if (FeatureFlags.getValue(41) != 1 || tab <= 0)
				{
					int enabled;
					if (tab == 1)
					{
						if (GameMain.feature73)
						{
							// With feature73, tab 1 opens once side board 4 is finished or a game
							// state is loaded; otherwise it needs 40 unlocked levels.
							enabled = this.branchStates[4] < 0 && !GameMain.gameStateLoaded ? 0 : 1;
						} else
						{
							enabled = this.unlockedCount >= 40 ? 1 : 0;
						}
					} else
					{
						// Tab 2 needs 80 unlocked levels; tab 0 is always selectable.
						enabled = tab == 2 && this.unlockedCount < 80 ? 0 : 1;
					}

					if (enabled != 0)
					{
						this.nodeCenters[slot - 2] = new int[] {this.menuRects[slot][0] + (this.menuRects[slot][2] - this.menuRects[slot][0] >> 1), this.menuRects[slot][1] + (this.menuRects[slot][3] - this.menuRects[slot][1] >> 1)};
					}
				}

				++slot;
			}
		}

		// Level cell n maps to slot n + 3, matching pendingNode = cursor - 3 in setAnchorIndex.
		slot = 3;

		for (node = 0; node < 40; ++node)
		{
			if (this.isNodeVisible(this.tier * 40 + node))
			{
				this.nodeCenters[slot] = new int[] {this.buttonRects[node][0] + (this.buttonRects[node][2] - this.buttonRects[node][0] >> 1), this.buttonRects[node][1] + (this.buttonRects[node][3] - this.buttonRects[node][1] >> 1)};
			}

			++slot;
		}

		if (GameMain.activeGame == 0 && this.tier == 0 && GameMain.feature73)
		{
			for (node = 0; node < 5; ++node)
			{
				// Board row r becomes selectable once unlockedCount >= 8 * (r + 1). Example:
				// unlockedCount 16 gives 16 >> 3 = 2, so boards 0 and 1.
				if (this.unlockedCount >> 3 > node)
				{
					this.nodeCenters[slot] = new int[] {this.buttonRects[node + 40][0] + (this.buttonRects[node + 40][2] - this.buttonRects[node + 40][0] >> 1), this.buttonRects[node + 40][1] + (this.buttonRects[node + 40][3] - this.buttonRects[node + 40][1] >> 1)};
				}

				++slot;
			}
		}

		if (GameMain.activeGame == 0)
		{
			// Moves cursor to the frontier cell of its tier. Example: unlockedCount 53 gives 53 -
			// 40 + 3 = 16.
			if (this.unlockedCount >= 80)
			{
				this.cursor = this.unlockedCount - 80 + 3;
			} else if (this.unlockedCount >= 40)
			{
				this.cursor = this.unlockedCount - 40 + 3;
			} else
			{
				this.cursor = this.unlockedCount + 3;
			}
		}

		// At unlockedCount 40 on tier 0, the slot would be 43, past the last level cell, so it is
		// clamped to 42.
		if (this.cursor > 42)
		{
			this.cursor = 42;
		}

		// Steps back over hidden cells until a drawn target is found, stopping at slot 3.
		while (this.cursor > 3 && this.nodeCenters[this.cursor] == null)
		{
			--this.cursor;
		}

	}

	/**
	 * Collects the result of the child screen just closed, then redraws the map or reopens the
	 * paused child. It is the only place progress advances after play.
	 */
	@Override
	public void onLoad()
	{
		if (this.levelScreen != null)
		{
			int result = this.levelScreen.result;
			// Results 0 to 2 are finished ratings; 3 abandons the level; 4 pauses it.
			if (result >= 0 && result < 3)
			{
				this.currentNode = this.levelScreen.levelIndex;
				if (GameMain.activeGame == 0)
				{
					if (result == 0)
					{
						++GameMain.emptyTileCount;
						// Which achievement events fire depends on the previous stored result for
						// this node.
						if (this.nodeStates[this.currentNode] < 0)
						{
							AchievementScreen.notifyEvent(11, null);
							AchievementScreen.notifyEvent(13, null);
							AchievementScreen.notifyEvent(28, null);
						} else if (this.nodeStates[this.currentNode] > 0)
						{
							AchievementScreen.notifyEvent(13, null);
							AchievementScreen.notifyEvent(28, null);
						}
					} else if (result == 1)
					{
						++GameMain.oneTileCount;
						if (this.nodeStates[this.currentNode] < 0 || this.nodeStates[this.currentNode] > 1)
						{
							AchievementScreen.notifyEvent(11, null);
						}
					} else
					{
						++GameMain.twoTileCount;
					}

					this.argBuffer[0] = 1;
					AchievementScreen.notifyEvent(9, this.argBuffer);
				}

				// Keeps the lowest result. Example: stored 2 and new 1 stores 1; stored 0 and new
				// 2 keeps 0.
				if (this.nodeStates[this.currentNode] < 0 || result < this.nodeStates[this.currentNode])
				{
					this.nodeStates[this.currentNode] = result;
				}

				if (GameMain.activeGame == 0)
				{
					GameMain.goldCount += this.levelScreen.score;
					GameMain.playerProfile.put(GameMain.activeGame, GameMain.goldCount);
					GameMain.playerItems.coins += this.levelScreen.bonus;
					Widget dialog;
					// Replaying an older node never advances progress; only the frontier node
					// does.
					if (this.currentNode == this.unlockedCount)
					{
						++this.unlockedCount;
						GameMain.questLevelCount = this.unlockedCount;
						GameMain.playerItems.setUnlocked(this.unlockedCount);
						if (!GameMain.feature73)
						{
							// Without feature73, reaching 8 or 16 unlocked raises the save stage
							// and shows the kind 0 notice.
							if (this.unlockedCount == 8)
							{
								GameMain.activeSave.stage = 1;
								this.showDialog(0);
							} else if (this.unlockedCount == 16)
							{
								GameMain.activeSave.stage = 2;
								this.showDialog(0);
							}
						}

						if (this.unlockedCount == 40)
						{
							AchievementScreen.notifyEvent(26, null);
						}

						if (this.unlockedCount == 120)
						{
							AchievementScreen.notifyEvent(27, null);
						}

						// Tier follows progress. Example: finishing node 79 makes unlockedCount
						// 80, which switches to tier 2.
						if (this.unlockedCount >= 80)
						{
							this.tier = 2;
						} else if (this.unlockedCount >= 40)
						{
							if (!GameMain.feature73 || this.branchStates[4] >= 0)
							{
								this.tier = 1;
							}
						} else
						{
							this.tier = 0;
						}
					}

					if (AppCtrl.a && this.levelScreen.score > 0)
					{
						// Any exception is swallowed, so the result below is still recorded and
						// saved.
						try
						{
							AppCtrl.a(this.levelScreen.score, PlayScreen.frameCount / 50);
						} catch (Exception e)
						{
						}
					}

					if (GameMain.goldCount > 0 && GameMain.freeSmsEnabled)
					{
						// Only the first occurrence of each placeholder is replaced. Example:
						// "Score %ss%" with goldCount 250 becomes "Score 250".
						String template = Localization.get("SCR_SMS_QWE");
						int scoreAt = template.indexOf("%ss%");
						if (scoreAt != -1)
						{
							template = template.substring(0, scoreAt) + GameMain.goldCount + template.substring(scoreAt + "%ss%".length());
						}

						String message;
						int priceAt = template.indexOf("%pp%");
						if (priceAt != -1)
						{
							message = template.substring(0, priceAt) + Localization.get("SCR_SMS_PR") + template.substring(priceAt + "%pp%".length());
						} else
						{
							message = template;
						}

						// Kind 15 is handled in onDialogResult, which sends the message on choice
						// 0.
						dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T7"), message, new int[] {14, 15}, 15);
						MainCanvas.setState(dialog);
					}

					if (GameMain.goldCount > 0 && Localization.langIndex > 0)
					{
						String message = Localization.get("T515");
						int scoreAt = message.indexOf("%ss%");
						if (scoreAt != -1)
						{
							message = message.substring(0, scoreAt) + GameMain.goldCount + message.substring(scoreAt + "%ss%".length());
						}

						// Kind 7 starts the score submission sequence in onDialogResult.
						dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T7"), message, new int[] {14, 15}, 7);
						MainCanvas.setState(dialog);
					}
				} else if (GameMain.activeGame == 2)
				{
					int perfectCount = 0;
					int playedCount = 0;

					// Counts finished and result-0 nodes among the first 40.
					for (int node = 0; node < 40; ++node)
					{
						if (this.nodeStates[node] >= 0)
						{
							++playedCount;
						}

						if (this.nodeStates[node] == 0)
						{
							++perfectCount;
						}
					}

					GameMain.puzzleLevelCount = playedCount;
					GameMain.bonusCount += this.levelScreen.score;
					GameMain.playerProfile.put(GameMain.activeGame, GameMain.bonusCount);
					int previousUnlocked = this.unlockedCount;
					if (GameMain.gameStateLoaded)
					{
						this.unlockedCount = 40;
					} else
					{
						// Opens whole rows of eight by completed count. Example: 9 played gives 8
						// + 7 = 15 (nodes up to 15); 40 played gives 47, which is clamped to 40.
						this.unlockedCount = (playedCount & 248) + 8 - 1;
					}

					if (this.unlockedCount > 40)
					{
						this.unlockedCount = 40;
					}

					// The cursor moves only when a new row has just opened.
					if (this.unlockedCount > previousUnlocked)
					{
						this.cursor = (this.unlockedCount & 248) + 3;
					}

					AchievementScreen.notifyEvent(20, null);
					this.argBuffer[0] = perfectCount;
					AchievementScreen.notifyEvent(22, this.argBuffer);
					if (AppCtrl.a && this.levelScreen.score > 0)
					{
						try
						{
							AppCtrl.a(this.levelScreen.score, PlayScreen.frameCount / 50);
						} catch (Exception e)
						{
						}
					}

					if (GameMain.bonusCount > 0 && Localization.langIndex > 0)
					{
						String message = Localization.get("T515");
						int scoreAt = message.indexOf("%ss%");
						if (scoreAt != -1)
						{
							message = message.substring(0, scoreAt) + GameMain.bonusCount + message.substring(scoreAt + "%ss%".length());
						}

						Widget dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T7"), message, new int[] {14, 15}, 7);
						MainCanvas.setState(dialog);
					}
				}

				// Drops both the live and the serialized level, so the resume prompt is not shown,
				// and saves.
				this.levelScreen = null;
				this.savedLevelData = null;
				GameMain.saveCurrentGame();
			} else if (result == 3)
			{
				this.levelScreen = null;
				this.savedLevelData = null;
				GameMain.saveCurrentGame();
			} else if (result == 4)
			{
				this.paused = true;
			}
		} else if (this.itemScreen != null && this.itemScreen.level >= 0)
		{
			int branch = this.itemScreen.boardIndex;
			// Inverse of the mapping in openNode. Example: node 41 opened board 2, and board 2
			// maps back to entry 1 here.
			switch (branch)
			{
				case 0:
					branch = 4;
					break;
				case 1:
					branch = 3;
					break;
				case 2:
					branch = 1;
					break;
				case 3:
					branch = 2;
					break;
				case 4:
					branch = 0;
			}

			if (!GameMain.gameStateLoaded)
			{
				if (branch == 0 && this.branchStates[0] < 0)
				{
					GameMain.activeSave.stage = 1;
					this.showDialog(0);
				} else if (branch == 1 && this.branchStates[1] < 0)
				{
					GameMain.activeSave.stage = 2;
					this.showDialog(0);
				}
			}

			// Finishing board 4 for the first time switches the map to tier 1.
			if (branch == 4 && this.branchStates[branch] < 0)
			{
				this.tier = 1;
			}

			this.branchStates[branch] = 0;
			this.argBuffer[0] = this.itemScreen.count;
			AchievementScreen.notifyEvent(10, this.argBuffer);
			this.itemScreen = null;
			this.pendingLevelData = null;
			GameMain.saveCurrentGame();
		}

		// A paused child is reopened at once, without drawing the map.
		if (this.paused)
		{
			this.showCurrentScreen();
		} else
		{
			// Layout must load before buildNodeRects reads its rectangles.
			this.loadLayout();
			this.buildNodeRects();
			// Leftover unfinished level or board data triggers the kind 2 resume-or-discard
			// prompt.
			if (this.levelScreen != null || this.savedLevelData != null)
			{
				this.showDialog(2);
			} else if (this.itemScreen != null || this.pendingLevelData != null)
			{
				this.showDialog(2);
			}

			GameMain.playMusic(1);
		}
	}

	/**
	 * Builds menuRects, hudRects and buttonRects once, then selects the sprite layer on every
	 * call.
	 */
	private void loadLayout()
	{
		SpriteRenderer.loadSection("/b.l", 3);
		if (this.menuRects == null)
		{
			this.menuRects = SpriteRenderer.getBoxes(0, GameMain.smallLayout);
			// Box 0 is pinned to the bottom-right screen corner and box 1 to the bottom-left,
			// keeping their sprite sizes.
			this.menuRects[0][0] = screenWidth - (this.menuRects[0][2] - this.menuRects[0][0]);
			this.menuRects[0][2] = screenWidth;
			this.menuRects[0][1] = screenHeight - (this.menuRects[0][3] - this.menuRects[0][1]);
			this.menuRects[0][3] = screenHeight;
			this.menuRects[1][0] = 0;
			this.menuRects[1][1] = screenHeight - (this.menuRects[1][3] - this.menuRects[1][1]);
			this.menuRects[1][3] = screenHeight;
			if (FeatureFlags.platform == 10 && MainCanvas.screenHeight == 360 && this.mapType == 2)
			{
				MathUtil.offsetBoxes(this.menuRects, 2, 0, GameMain.offsetY - 10);
			} else
			{
				MathUtil.offsetBoxes(this.menuRects, 2, 0, GameMain.offsetY);
			}

			this.hudRects = SpriteRenderer.getBoxes(1, 1);
			// Centers the grid horizontally using the width of hudRects[0]; its bottom edge
			// becomes the row pitch.
			this.hudX = screenWidth - this.hudRects[0][2] >> 1;
			this.rowHeight = this.hudRects[0][3];
			int columns;
			int[][] cellBoxes;
			if (this.mapType == 0 && GameMain.feature73)
			{
				cellBoxes = SpriteRenderer.getBoxes(1, 0);
				columns = 9;
			} else
			{
				cellBoxes = SpriteRenderer.getBoxes(1, 2);
				columns = 8;
			}

			int[] dimensions = new int[] {45, 4};
			// Equivalent to new int[45][4]: 40 level cells plus 5 board cells.
			this.buttonRects = (int[][])Array.newInstance(Integer.TYPE, dimensions);
			int rowY = this.menuRects[2][3];
			int nextRect = 0;

			for (int row = 0; row < 5; ++row)
			{
				for (int column = 0; column < columns; ++column)
				{
					int rect;
					// the ninth column holds the branch buttons, stored after the 40 level buttons
					if (column == 8)
					{
						rect = row + 40;
					} else
					{
						// Level cells are numbered row by row. With 9 columns, row 1 column 3 gets
						// rect 11, and row 1's board cell gets 41.
						rect = nextRect++;
					}

					this.buttonRects[rect][0] = this.hudX + cellBoxes[column][0];
					this.buttonRects[rect][1] = cellBoxes[column][1] + rowY;
					this.buttonRects[rect][2] = this.hudX + cellBoxes[column][2];
					this.buttonRects[rect][3] = cellBoxes[column][3] + rowY;
				}

				// Rows start under the tab strip (menuRects[2] bottom) and step by rowHeight.
				rowY += this.rowHeight;
			}
		}

		SpriteRenderer.setLayer(3);
		SpriteRenderer.setLayerSource(1, 7);
	}

	/**
	 * Draws the map when no child screen is paused: background, tier header, tabs or arrows, five
	 * rows of cells, board column, cursor and corner buttons.
	 */
	@Override
	public void onHide()
	{
		if (!this.paused)
		{
			if (FeatureFlags.getValue(108) == 1)
			{
				SpriteRenderer.drawImage(GameMain.bgImage, 0, 0, 0);
			}

			SpriteRenderer.drawAnimation(6, GameMain.smallLayout, 0, 0);
			if (GameMain.activeGame == 0)
			{
				SpriteRenderer.drawAnimation(2, this.tier, this.menuRects[2][0], this.menuRects[2][1]);
				int labelY = this.menuRects[5][1];
				// With flag 41 at 0, all three tabs are drawn, with frame 22 over locked ones;
				// their labels use keys T106 to T108.
				if (FeatureFlags.getValue(41) == 0)
				{
					if (!GameMain.gameStateLoaded)
					{
						if (GameMain.feature73)
						{
							if (this.branchStates[4] < 0)
							{
								SpriteRenderer.drawAnimation(2, 22, this.menuRects[3][0], this.menuRects[3][1]);
							}
						} else if (this.unlockedCount < 40)
						{
							SpriteRenderer.drawAnimation(2, 22, this.menuRects[3][0], this.menuRects[3][1]);
						}

						if (this.unlockedCount < 80)
						{
							SpriteRenderer.drawAnimation(2, 22, this.menuRects[4][0], this.menuRects[4][1]);
						}
					}

					for (int tab = 0; tab < 3; ++tab)
					{
						int centerX = this.menuRects[tab + 2][0] + (this.menuRects[tab + 2][2] - this.menuRects[tab + 2][0] >> 1);
						String label = Localization.get("T" + (tab + 106));
						GameMain.stages[1].drawText(label, centerX, labelY, 1);
					}
				} else
				{
					int centerX = this.menuRects[2][0] + (this.menuRects[2][2] - this.menuRects[2][0] >> 1);
					String label = Localization.get("T" + (this.tier + 106));
					GameMain.stages[1].drawText(label, centerX, labelY, 1);
					int arrowOffset;
					// The arrows bob only when tier 2 could be reached (40+ unlocked) and either
					// fast mode is on or the cursor sits on the tab. The offset is a table value
					// scaled by flag 43 and divided by 1024.
					if (!GameMain.fastPuzzleEnabled && this.cursor != 0 || this.unlockedCount < 40)
					{
						arrowOffset = 0;
					} else
					{
						arrowOffset = FeatureFlags.getValue(43) * FeatureFlags.flagTable[this.tickCount % FeatureFlags.flagTable.length] / 1024;
					}

					int showNext = 0;
					int showPrevious = 0;
					if (this.tier == 0)
					{
						if (this.unlockedCount >= 40)
						{
							showNext = 1;
						}
					} else if (this.tier == 1)
					{
						showPrevious = 1;
						if (this.unlockedCount >= 80)
						{
							showNext = 1;
						}
					} else if (this.tier == 2)
					{
						showPrevious = 1;
					}

					if (showPrevious != 0)
					{
						SpriteRenderer.drawAnimation(2, 23, this.menuRects[6][0] - arrowOffset, this.menuRects[6][1]);
					}

					if (showNext != 0)
					{
						SpriteRenderer.drawAnimation(2, 24, arrowOffset + this.menuRects[7][0], this.menuRects[7][1]);
					}
				}
			}

			int firstNode;
			if (this.tier == 1)
			{
				firstNode = 40;
			} else if (this.tier == 2)
			{
				firstNode = 80;
			} else
			{
				firstNode = 0;
			}

			int rowY = this.menuRects[2][3];
			int node = firstNode;
			int rect = 0;

			for (int row = 0; row < 5; ++row)
			{
				// A loaded game opens every row. The first tier of a type 0 map with feature73
				// opens rows by finished boards; otherwise rows open by unlocked count. Example:
				// tier 1 with 50 unlocked gives (50 - 40) / 8 = 1, so only row 0 is open.
				int rowOpen;
				if (GameMain.gameStateLoaded)
				{
					rowOpen = 1;
				} else if (this.tier == 0 && this.mapType == 0 && GameMain.feature73)
				{
					rowOpen = this.branchStates[row] >= 0 ? 1 : 0;
				} else if ((this.unlockedCount - firstNode) / 8 > row)
				{
					rowOpen = 1;
				} else
				{
					rowOpen = 0;
				}

				// Frame 3 draws a closed row, frame 4 an open one.
				int rowFrame = rowOpen + 3;
				SpriteRenderer.drawAnimation(2, rowFrame, this.hudX, rowY);
				SpriteRenderer.drawAnimation(2, row + 5, this.hudX, rowY);

				for (int column = 0; column < 8; ++column)
				{
					// Hidden cells use frame 10, unplayed visible cells frame 11, and finished
					// cells 12 plus their result, so 12 to 14.
					if (this.isNodeVisible(node))
					{
						int state = this.nodeStates[node];
						if (state < 0)
						{
							SpriteRenderer.drawAnimation(2, 11, this.buttonRects[rect][0], this.buttonRects[rect][1]);
						} else
						{
							state += 12;
							SpriteRenderer.drawAnimation(2, state, this.buttonRects[rect][0], this.buttonRects[rect][1]);
						}
					} else
					{
						SpriteRenderer.drawAnimation(2, 10, this.buttonRects[rect][0], this.buttonRects[rect][1]);
					}

					++rect;
					if (this.tier <= 0 || column != 8 || this.mapType != 0)
					{
						++node;
					}
				}

				// Board column overlays: frame 15 + row when reachable, 21 on top once finished,
				// 20 when locked.
				if (this.tier == 0 && this.mapType == 0 && GameMain.feature73)
				{
					if (this.unlockedCount >> 3 > row)
					{
						SpriteRenderer.drawAnimation(2, row + 15, this.hudX, rowY);
						if (this.branchStates[row] >= 0)
						{
							SpriteRenderer.drawAnimation(2, 21, this.hudX, rowY);
						}
					} else
					{
						SpriteRenderer.drawAnimation(2, 20, this.hudX, rowY);
					}
				}

				rowY += this.rowHeight;
			}

			// The cursor is hidden while a dialog is open; the shift makes the two frames
			// alternate every four ticks.
			if (!GameMain.fastPuzzleEnabled && !this.dialogOpen)
			{
				// blinking cursor frame
				SpriteRenderer.drawAnimation(8, this.tickCount >> this.bitShift >> 1 & 1, this.nodeCenters[this.cursor][0], this.nodeCenters[this.cursor][1]);
			}

			if (this.mapType == 0)
			{
				SpriteRenderer.drawAnimation(5, this.pressedIndex == 1 ? 1 : 0, this.menuRects[1][0], this.menuRects[1][1]);
			}

			SpriteRenderer.drawAnimation(4, this.pressedIndex == 0 ? 1 : 0, this.menuRects[0][0], this.menuRects[0][1]);
		}
	}

	/**
	 * Decides whether an absolute node is reachable, for both drawing and cursor targets.
	 */
	private boolean isNodeVisible(int node)
	{
		boolean visible = true;
		if (this.tier == 0)
		{
			if (node >= 40)
			{
				// Board node 40 + k needs unlockedCount >= 8 * (k + 1). Example: node 42 needs 24.
				if ((node - 40 + 1 << 3) > this.unlockedCount || !GameMain.feature73)
				{
					visible = false;
				}
			} else if (node > this.unlockedCount)
			{
				visible = false;
			} else if (node == 8 || node == 16 || node == 24 || node == 32)
			{
				// On a fresh type 0 map with feature73, the first node of each later row waits for
				// the board before it. Example: node 16 needs branchStates[1] >= 0.
				if (this.mapType == 0 && !GameMain.gameStateLoaded && GameMain.feature73)
				{
					if (this.branchStates[(node >> 3) - 1] < 0)
					{
						visible = false;
					}
				}
			}
		} else if (node > this.unlockedCount)
		{
			visible = false;
		}

		return visible;
	}

	/**
	 * Switches tier only when that tier is unlocked (tier 0 always is), then rebuilds targets and
	 * parks the cursor on the tab slot.
	 */
	private void setTier(int newTier)
	{
		if (newTier == 0)
		{
			this.tier = newTier;
		}

		if (newTier == 1 && this.unlockedCount >= 40 && (this.branchStates[4] >= 0 || GameMain.gameStateLoaded || !GameMain.feature73))
		{
			this.tier = newTier;
		} else if (newTier == 2 && this.unlockedCount >= 80)
		{
			this.tier = newTier;
		}

		if (!GameMain.fastPuzzleEnabled)
		{
			this.buildNodeRects();
			if (FeatureFlags.getValue(41) == 1)
			{
				this.cursor = 0;
			} else
			{
				this.cursor = 3;
			}
		}

	}

	@Override
	public void onReset()
	{
		int extraCharge = 0;
		// Scoring sequence: step 0 pushes the waiting dialog, step 1 is one more pass, and step 2
		// runs the request and pushes the result dialog with text key "er" plus the code.
		if (this.transitionStep >= 0)
		{
			Widget.paused = false;
			if (this.transitionStep == 0)
			{
				if (!MainCanvas.isStateId(11))
				{
					this.showDialog(11);
				}

				++this.transitionStep;
			} else if (this.transitionStep >= 2)
			{
				this.transitionStep = -1;
				Widget.paused = FeatureFlags.getValue(78) == 1;
				if (this.transitionKind == 1)
				{
					GameMain.paused = true;
					int score = 0;
					if (GameMain.activeGame == 0)
					{
						score = GameMain.goldCount;
					} else if (GameMain.activeGame == 2)
					{
						score = GameMain.bonusCount;
					} else if (GameMain.activeGame == 1)
					{
						score = GameMain.keyCount;
					}

					resultCode = Scoring.computeScore(GameMain.activeGame, score);
					resultCode = GameMain.normalizeTile(resultCode);
					Widget dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T502"), Localization.get("er" + resultCode), new int[] {104}, 9);
					// Pops the waiting dialog before pushing the result.
					MainCanvas.popState();
					MainCanvas.setState(dialog);
					GameMain.paused = false;
				} else if (this.transitionKind == 2)
				{
					GameMain.paused = true;
					resultCode = Scoring.checkStatus();
					resultCode = GameMain.normalizeTile(resultCode);
					Widget dialog;
					// Two return values do not show a result but restart the sequence at step 0
					// with another kind.
					if (resultCode != 9191)
					{
						if (resultCode == 0)
						{
							this.transitionStep = 0;
							this.transitionKind = 5;
						} else
						{
							dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T502"), Localization.get("er" + resultCode), new int[] {104}, 9);
							MainCanvas.popState();
							MainCanvas.setState(dialog);
							GameMain.paused = false;
						}
					} else
					{
						this.transitionStep = 0;
						this.transitionKind = 3;
					}
				} else if (this.transitionKind == 3)
				{
					GameMain.paused = true;
					int score = 0;
					if (GameMain.activeGame == 0)
					{
						score = GameMain.goldCount;
					} else if (GameMain.activeGame == 2)
					{
						score = GameMain.bonusCount;
					} else if (GameMain.activeGame == 1)
					{
						score = GameMain.keyCount;
					}

					resultCode = Scoring.computeScore(GameMain.activeGame, score);
					resultCode = GameMain.normalizeTile(resultCode);
					Widget dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T502"), Localization.get("er" + resultCode), new int[] {104}, 9);
					MainCanvas.popState();
					MainCanvas.setState(dialog);
					GameMain.paused = false;
				} else if (this.transitionKind == 4)
				{
					GameMain.paused = true;
					resultCode = Scoring.sendRequest(true);
					resultCode = GameMain.normalizeTile(resultCode);
					Widget dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T502"), Localization.get("er" + resultCode), new int[] {104}, 9);
					MainCanvas.popState();
					MainCanvas.setState(dialog);
					GameMain.paused = false;
				} else if (this.transitionKind == 5)
				{
					GameMain.paused = true;
					int score = 0;
					if (GameMain.activeGame == 0)
					{
						score = GameMain.goldCount;
					} else if (GameMain.activeGame == 2)
					{
						score = GameMain.bonusCount;
					} else if (GameMain.activeGame == 1)
					{
						score = GameMain.keyCount;
					}

					resultCode = Scoring.computeScore(GameMain.activeGame, score);
					resultCode = GameMain.normalizeTile(resultCode);
					Widget dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T502"), Localization.get("er" + resultCode), new int[] {104}, 9);
					MainCanvas.popState();
					MainCanvas.setState(dialog);
					GameMain.paused = false;
				}
			} else
			{
				++this.transitionStep;
			}
		} else if (this.paused)
		{
			this.paused = false;
		} else
		{
			// A node selected since the last pass is opened here, once visibility and item
			// requirements pass.
			if (this.pendingNode >= 0)
			{
				if (this.mapType == 0)
				{
					if (this.tier == 0)
					{
						if (this.isNodeVisible(this.pendingNode))
						{
							if (this.pendingNode >= 40)
							{
								this.openNode(this.pendingNode);
							} else
							{
								if (this.pendingNode >= ((long[])Localization.strings.get(GameMain.lastKey))[2])
								{
									extraCharge = 105;
									AppCtrl.l();
								}

								((long[])Localization.strings.get(GameMain.lastKey))[10] += (long)extraCharge;
								// Can divert to the main menu instead; pendingNode is cleared
								// first so the press is not retried.
								if (GameMain.ecapEnabled && AppCtrl.k() && this.pendingNode == ((long[])Localization.strings.get(GameMain.lastKey))[2])
								{
									this.pendingNode = -1;
									this.releasedIndex = -1;
									GameMain.openMainMenu();
									return;
								}

								this.levelCost = LevelTable.data[this.pendingNode][12];
								this.levelBonus = LevelTable.data[this.pendingNode][13];
								// If the player holds fewer than levelBonus of item levelCost, the
								// kind 5 requirement screen opens instead of the level.
								if (this.levelCost >= 0)
								{
									if (GameMain.playerItems.getCount(this.levelCost) >= this.levelBonus)
									{
										this.openNode(this.pendingNode);
									} else
									{
										this.showDialog(5);
									}
								} else
								{
									this.openNode(this.pendingNode);
								}
							}
						}
					} else if (this.pendingNode + this.tier * 40 <= this.unlockedCount)
					{
						// Converts the cell index into the absolute node for tiers 1 and 2.
						this.pendingNode += this.tier * 40;
						this.openNode(this.pendingNode);
					}
				} else if (this.mapType == 2)
				{
					if (this.pendingNode <= this.unlockedCount)
					{
						this.openNode(this.pendingNode);
					}
				}

				// Cleared so each selection is acted on only once.
				this.pendingNode = -1;
			}

			this.releasedIndex = -1;
			this.tickCount++;
		}
	}

	/**
	 * Opens a level or side board as the active screen and keeps it in levelScreen or itemScreen
	 * so onLoad can read its result.
	 */
	private void openNode(int node)
	{
		BaseScreen screen;
		this.currentNode = node;
		// Both references are dropped and memory collected before the new screen is built.
		this.levelScreen = null;
		this.itemScreen = null;
		System.gc();
		if (this.tier == 0)
		{
			if (node < 40)
			{
				screen = new PlayScreen(GameMain.playerItems, this.currentNode);
				this.levelScreen = (PlayScreen)screen;
			} else
			{
				int board = node - 40;
				// Board cells map to boards out of order. Example: node 41 is cell 1, which opens
				// board 2.
				switch (board)
				{
					case 0:
						board = 4;
						break;
					case 1:
						board = 2;
						break;
					case 2:
						board = 3;
						break;
					case 3:
						board = 1;
						break;
					case 4:
						board = 0;
				}

				screen = new PuzzleBoard(board);
				this.itemScreen = (PuzzleBoard)screen;
			}
		} else
		{
			screen = new PlayScreen(GameMain.playerItems, this.currentNode);
			this.levelScreen = (PlayScreen)screen;
		}

		MainCanvas.setState(screen);
	}

	/**
	 * Resumes in this order: live level, saved level bytes, live board, saved board bytes; only
	 * the first one found opens.
	 */
	private void showCurrentScreen()
	{
		BaseScreen screen;
		if (this.levelScreen != null)
		{
			screen = this.levelScreen;
			MainCanvas.setState(screen);
		} else if (this.savedLevelData != null)
		{
			this.levelScreen = new PlayScreen(GameMain.playerItems, this.savedLevelData);
			MainCanvas.setState(this.levelScreen);
		} else if (this.itemScreen != null)
		{
			screen = this.itemScreen;
			MainCanvas.setState(screen);
		} else if (this.pendingLevelData != null)
		{
			this.itemScreen = new PuzzleBoard(this.pendingLevelData);
			MainCanvas.setState(this.itemScreen);
		}

	}

	/**
	 * Discards any unfinished level or board, live or serialized, and saves.
	 */
	private void clearPending()
	{
		this.levelScreen = null;
		this.savedLevelData = null;
		this.itemScreen = null;
		this.pendingLevelData = null;
		GameMain.saveCurrentGame();
	}

	/**
	 * Key handler. Action 8 opens the item store on type 0 maps, 6 the main menu, and 4 confirms
	 * the cursor. The other actions move the cursor through nodeCenters.
	 */
	@Override
	public void setAnchorIndex(int keyCode)
	{
		int action = Gamelet.game.mapKey(keyCode);
		if (action == 8)
		{
			if (this.mapType == 0)
			{
				GameMain.vibrateIfEnabled();
				++ItemStore.count;
				MainCanvas.setState(GameMain.playerItems);
			}
		} else if (action == 6)
		{
			GameMain.vibrateIfEnabled();
			GameMain.mainMenu.pageMode = 2;
			MainCanvas.setState((BaseScreen)GameMain.mainMenu);
		} else if (action == 4)
		{
			GameMain.vibrateIfEnabled();
			if (this.cursor < 3 && FeatureFlags.getValue(41) != 1)
			{
				// Confirming a tab changes tier; confirming a cell queues cursor - 3 for onReset.
				this.setTier(this.cursor);
			} else
			{
				this.pendingNode = this.cursor - 3;
			}
		} else if (action == 1 || action == 0 || action == 2 || action == 3)
		{
			if (FeatureFlags.getValue(41) == 1)
			{
				if (this.cursor == 0)
				{
					// On the single tab with flag 41, actions 1 and 0 step the tier down and up;
					// action 3 leaves the tab.
					if (action == 1 && this.tier > 0)
					{
						this.setTier(this.tier - 1);
					} else if (action == 0 && this.tier < 2)
					{
						this.setTier(this.tier + 1);
					} else if (action == 3)
					{
						this.cursor = MathUtil.findNearest(this.cursor, action, this.nodeCenters, new int[] {1, 1, 1, 1});
						if (this.cursor == 0)
						{
							// If no target was found in that direction, it retries with action 1.
							this.cursor = MathUtil.findNearest(this.cursor, 1, this.nodeCenters, new int[] {1, 1, 1, 1});
						}
					}
				} else if (this.cursor > 2 && this.cursor < 11 && action == 2)
				{
					// Action 2 from the first row (slots 3 to 10) returns to the tab.
					if (GameMain.activeGame == 0)
					{
						this.cursor = 0;
					}
				} else
				{
					this.cursor = MathUtil.findNearest(this.cursor, action, this.nodeCenters, new int[] {1, 1, 1, 1});
				}
			} else if (FeatureFlags.platform == 6)
			{
				if (this.cursor <= 2)
				{
					if (action == 3)
					{
						this.cursor = 3;
					} else if (action == 0)
					{
						// Action 0 moves to the next tab only if that tier is unlocked.
						if (this.cursor == 0 && this.unlockedCount >= 40)
						{
							this.cursor = 1;
						} else if (this.cursor == 1 && this.unlockedCount >= 80)
						{
							this.cursor = 2;
						}
					} else if (action == 1)
					{
						if (this.cursor > 0)
						{
							--this.cursor;
						}
					}
				} else if (this.cursor <= 10 && action == 2)
				{
					// Action 2 from the first row jumps to the tab of the current tier.
					this.cursor = this.tier;
				} else
				{
					this.cursor = MathUtil.findNearest(this.cursor, action, this.nodeCenters, new int[] {1, 1, 1, 1});
				}
			} else
			{
				this.cursor = MathUtil.findNearest(this.cursor, action, this.nodeCenters, new int[] {1, 1, 1, 1});
			}
		}

	}

	/**
	 * Pointer press: selects a cell first, otherwise a menu box. Tab boxes switch tier
	 * immediately; other boxes wait for pointerReleased.
	 */
	@Override
	public void updateFocus(int x, int y)
	{
		this.pendingNode = SpriteRenderer.findLargestOverlap(this.buttonRects, x, y);
		if (this.tier > 0 && this.pendingNode >= 40)
		{
			// Board cells have no meaning on tiers above 0.
			this.pendingNode = -1;
		}

		if (this.pendingNode < 0)
		{
			this.pressedIndex = SpriteRenderer.findLargestOverlap(this.menuRects, x, y);
		}

		if (this.pressedIndex >= 0)
		{
			GameMain.vibrateIfEnabled();
			GameMain.playSound(0);
		}

		if (FeatureFlags.getValue(41) == 0)
		{
			// Box 5 counts as a press on the first tab.
			if (this.pressedIndex == 5)
			{
				this.pressedIndex = 2;
			}

			if (this.pressedIndex > 1 && GameMain.activeGame == 0)
			{
				// Boxes 2 to 4 map to tiers 0 to 2.
				int newTier = this.pressedIndex - 2;
				this.pressedIndex = -1;
				this.setTier(newTier);
			}
		} else if (this.pressedIndex == 6 && FeatureFlags.getValue(41) == 1)
		{
			// Boxes 6 and 7 are the previous and next arrows when flag 41 is 1.
			this.setTier(this.tier - 1);
		} else if (this.pressedIndex == 7 && FeatureFlags.getValue(41) == 1)
		{
			this.setTier(this.tier + 1);
		}

	}

	/**
	 * Acts only when the pointer is released over the same box it pressed: box 0 opens the main
	 * menu, and box 1 the store on type 0 maps.
	 */
	@Override
	public void pointerReleased(int x, int y)
	{
		this.releasedIndex = SpriteRenderer.findLargestOverlap(this.menuRects, x, y);
		if (this.releasedIndex != this.pressedIndex)
		{
			this.releasedIndex = -1;
		}

		if (this.releasedIndex == 0)
		{
			GameMain.openMainMenu();
		} else if (this.releasedIndex == 1 && this.mapType == 0)
		{
			++ItemStore.count;
			MainCanvas.setState(GameMain.playerItems);
		}

		this.pressedIndex = -1;
	}

	/**
	 * Pushes a modal screen whose kind comes back through onDialogResult; dialogOpen hides the
	 * cursor until then.
	 */
	private void showDialog(int kind)
	{
		this.dialogOpen = true;
		BaseScreen dialog;
		if (kind == 0)
		{
			dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T102"), Localization.get("T103"), new int[] {104}, 0);
			MainCanvas.setState(dialog);
		} else if (kind == 2)
		{
			dialog = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T112"), Localization.get("T113"), new int[] {14, 15}, 2);
			MainCanvas.setState(dialog);
		} else if (kind == 5)
		{
			dialog = new SummaryScreen(this, FeatureFlags.getValue(52), FeatureFlags.getValue(53), this.levelCost, this.levelBonus, 1, 5);
			MainCanvas.setState(dialog);
		} else if (kind == 11)
		{
			dialog = new Widget(this, FeatureFlags.getValue(101), screenHeight >> 2, Localization.get("T502"), Localization.get("T314"), 0, 11);
			// The waiting dialog is layered over the map rather than replacing it.
			MainCanvas.setStateLayered(dialog, 1);
		}

	}

	/**
	 * Handles every dialog closing. It pops the dialog first, so any screen pushed here lands on
	 * the map.
	 */
	@Override
	public void onDialogResult(Widget dialog, int choice)
	{
		this.pendingNode = -1;
		this.dialogOpen = false;
		int kind = dialog.kind;
		MainCanvas.popState();
		if (kind == 2)
		{
			// Choice 0 of the resume prompt reopens the unfinished screen; any other choice
			// discards and saves it.
			if (choice == 0)
			{
				this.showCurrentScreen();
			} else
			{
				this.clearPending();
			}
		} else if (kind == 5)
		{
			// After the requirement screen, the store hint is shown once while few quest levels
			// are done; otherwise a type 0 map opens the store.
			if (GameMain.stageFlags[10] == 0 && GameMain.questLevelCount < 18)
			{
				this.showHint(10);
			} else if (this.mapType == 0)
			{
				ItemStore.count = 0;
				MainCanvas.setState(GameMain.playerItems);
			}
		} else
		{
			Widget next;
			if (kind != 6)
			{
				if (kind == 7)
				{
					if (choice == 0)
					{
						// Submission needs an unlocked save; otherwise kind 8 asks first, and its
						// choices start kind 2 or kind 3.
						if (GameMain.activeSave.unlocked)
						{
							this.transitionStep = 0;
							this.transitionKind = 1;
						} else
						{
							next = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T502"), Localization.get("T514"), new int[] {14, 15}, 8);
							MainCanvas.setState(next);
						}
					}
				} else if (kind == 8)
				{
					if (choice == 0)
					{
						this.transitionStep = 0;
						this.transitionKind = 2;
					} else if (choice == 1)
					{
						this.transitionStep = 0;
						this.transitionKind = 3;
					}
				} else if (kind == 9)
				{
					if (choice == 0 && GameMain.activeSave.unlocked && resultCode == 202 && !GameMain.accountRestored)
					{
						next = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T502"), Localization.get("T522"), new int[] {14, 15}, 10);
						MainCanvas.setState(next);
					}
				} else if (kind == 10)
				{
					if (choice == 0)
					{
						this.transitionStep = 0;
						this.transitionKind = 4;
					}
				} else if (kind == 15)
				{
					if (choice != 1 && choice == 0)
					{
						// The message starts with a localized prefix; when signing is on, score,
						// save name, device name and a hash of the text so far are appended.
						String message = Localization.get("SCR_SMS_PREF");
						if (GameMain.smsSignEnabled)
						{
							message = message + " " + GameMain.goldCount + "+S " + GameMain.activeSave.name + " ";
							message = message + AppBootstrap.getDeviceName();
							message = message + "+";
							message = message + Hasher.hash(message);
						}

						if (GameMain.suffix != null)
						{
							message = message + GameMain.suffix;
						}

						if (SMSHandler.sendSms(Localization.get("SCR_SMS_NUM"), message))
						{
							GameMain.finishIntro();
						} else
						{
							next = new Widget(this, screenWidth >> 1, screenHeight / 3, Localization.get("T286"), Localization.get("sms_fail"), new int[] {19}, 14);
							MainCanvas.setState(next);
						}
					}
				}
			} else
			{
				// Kind 6 is the hint from showHint; closing it marks the flag as seen.
				GameMain.stageFlags[this.pendingFlag] = 1;
				this.pendingFlag = -1;
			}
		}

	}

	/**
	 * Remembers the flag and shows the hint only for flag 10 while it is unseen. The hint is
	 * anchored on the store button at menuRects[1].
	 */
	private void showHint(int flag)
	{
		if (!GameMain.soundReleased)
		{
			this.pendingFlag = flag;
			if (flag == 10 && GameMain.stageFlags[10] == 0)
			{
				int centerX = this.menuRects[1][0] + (this.menuRects[1][2] - this.menuRects[1][0]) / 2;
				int centerY = this.menuRects[1][1] + (this.menuRects[1][3] - this.menuRects[1][1]) / 2;
				int width = FeatureFlags.getValue(95);
				int height = FeatureFlags.getValue(96);
				ListDialog hint = new ListDialog(this, centerX, centerY, width, height, GameMain.textIds[flag], 9, 6);
				MainCanvas.setState(hint);
			}
		}

	}

	@Override
	public void onPrepare()
	{
		this.pendingFlag = -1;
	}
}
