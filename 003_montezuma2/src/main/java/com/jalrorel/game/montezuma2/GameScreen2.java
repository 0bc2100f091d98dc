/*
 * Runs the game's menu screens as one numbered state machine: splash images (0), a timed loading
 * bar (1), the main menu (2), a settings screen (3), paged level and option menus, an info/credits
 * screen (5) and a level map (8). changeScreen stores the screen number in index and loads that
 * screen's layout. selectValue and describeItem then position each layout sprite and text, build
 * per-screen rectangle tables on first use and hide elements by returning -1. update draws
 * per-frame extras, onDeactivate advances timers, particles and pending network requests, and key,
 * touch and dialog callbacks route actions to the handle* methods. Static fields carry splash
 * timing, the keyboard selection and cross-screen flags.
 */
package com.jalrorel.game.montezuma2;

public final class GameScreen2 extends ValueHolder implements ResultListener
{

	/** set once the sound settings dialog has been answered */
	public static boolean quitRequested = false;

	// ===========================================================
	// Static resources / shared state across phases
	// ===========================================================
	private static Picture       lockImage         = null;
	/**
	 * Keyboard-selected row on screen 3. setPressState keeps it within 1..4, skipping row 2
	 * without vibration support and row 3 when there is only one level. selectValue highlights it,
	 * and confirming passes it straight to handleLevelAction.
	 */
	private static int           menuIndex         = 1;
	/**
	 * One-based selected entry on the level map. changeScreen(8) sets it to settings[3] + 1, and
	 * confirming sends currentLevel + 149 to handleLevelAction, which maps it back to settings
	 * index currentLevel - 1.
	 */
	private static int           currentLevel      = 1;
	/**
	 * Tick count at which the splash phase ends. changeScreen(0) sets it, and onDeactivate
	 * compares it with tickCount before switching to the loading screen.
	 */
	private static int           splashEndTick     = -1;
	/**
	 * Code returned by the last network request after GameCore.processResult. Dialog 9 shows the
	 * text stored under "er" followed by this number.
	 */
	private static int           lastResult;

	/**
	 * First option-menu page id for the current cellCount, set by the constructor.
	 */
	public static int            initialMenuId;
	/**
	 * While set, onEnter skips starting the music. The next onDeactivate on the main menu opens
	 * dialog 3 once and clears the flag.
	 */
	public static boolean        gameOverFlag      = false;
	/**
	 * Cleared together with gameOverFlag when dialog 3 is opened from onDeactivate.
	 */
	public static boolean        soundEnabled      = true;

	// ===========================================================
	// Level map (screen 8)
	// ===========================================================
	private int                  levelMapIndex;
	/**
	 * Offsets added to every level-map sprite box so that the map is centred on screen. They are
	 * computed once in layoutLevelMap.
	 */
	private int                  mapOffsetX;
	private int                  mapOffsetY;
	/**
	 * X of the previous-page arrow in paging mode. Its y is stored in leftMargin.
	 */
	private int                  prevArrowX;
	/**
	 * While true, describeItem hides every text. It is set when the screen-3 table is built at a
	 * nonzero step, and onDeactivate clears it on any screen other than 0 and 1 when no request is
	 * pending.
	 */
	private boolean              inputBlocked;
	/**
	 * Selection list used on the main menu instead of individual buttons when layout entry 0 is
	 * nonzero. Its entries are (text id, action id, enabled flag) rows.
	 */
	private SelectionList        itemList;

	/** menu list: x offset of the list area */
	private int listClipX;
	/** menu list: y offset of the list area */
	private int listClipY;
	/** menu list: remaining scroll distance */
	private int listVelocity;
	/** menu list: vertical scroll position */
	private int listScrollPos;
	/** menu list: index of the first visible item */
	private int listFocusIndex;
	/** menu list: horizontal scroll position */
	private int listOffset;
	/** menu list: scrolling acceleration */
	private int listAccel;
	/** menu list: number of visible items */
	private int listVisibleCount;
	/** menu list: item height */
	private int listItemHeight;
	/** menu list: item width */
	private int listItemWidth;
	/** menu list: distance between items */
	private int listStep;

	/** menu list clip rect */
	private int[] listRect;

	// ===========================================================
	// Main menu / HUD phase
	// ===========================================================
	private int[][]              mainMenuRects;
	/**
	 * Anchor points of screen 3's title label, read with readPointPairs. Row 0 supplies the label
	 * position for step 2.
	 */
	private int[][]              levelRects;
	/**
	 * Sprite boxes of the slider sprite. The width of box 1 is the knob width, which is subtracted
	 * so the knob stays inside the track.
	 */
	private int[][]              iconFrames;
	/**
	 * pixelToPercent uses this one track for both the row 9 and the row 12 sliders.
	 */
	private int[]                bonusRect;            // slider track bounds
	/**
	 * handleLevelNav keeps it within 0..levelMenuLength-1. Entering the first level-menu page
	 * resets it to 0.
	 */
	private int                  bonusIndex;           // level menu page index
	/**
	 * handleOptionNav keeps it within 0..optionMenuLength-1. Entering the first option page resets
	 * it to 0.
	 */
	private int                  helpIndex;            // option menu page index
	/**
	 * onAction turns sound back on after the code dialog only when this was true.
	 */
	private boolean              pendingSubmit;        // sound state saved while the text box is shown
	/**
	 * onEnter sets it from GameCore.returnMode when the screen is entered on screen 4. The back
	 * action in handleLevelNav then starts that game instead of returning to the main menu.
	 */
	private int                  pendingAction4;       // game mode to start when leaving screen 4, -1 for none
	/**
	 * A null value makes update load the image for splashIndex on the next frame.
	 */
	private Picture              splashImage;          // splash image (provider/level logo)
	/**
	 * Frames shown of the current splash image. It returns to 0 when GameCore.splashFrames is
	 * reached and the next image is chosen.
	 */
	private int                  splashFrame;
	/**
	 * Main-menu buttons are created only while this is false. Only update sets it to true, so
	 * buttons are built once per instance.
	 */
	private boolean              layoutReady;
	/**
	 * The three game-mode buttons, with ids 0..2. syncLevelButtons enables them by unlock
	 * progress.
	 */
	private TiledSprite[]        menuButtons;
	/**
	 * Previous and next arrows with ids 100 and 101, created for the horizontal list in pointer
	 * mode. handleMainAction maps these ids to list scrolling.
	 */
	private TiledSprite[]        extraButtons;
	private int                  nextScreenId;         // sprite of the main menu buttons
	/**
	 * Five drifting sprites on the main menu. changeScreen(2) recreates them, onDeactivate moves
	 * them through updateParticles, and onDraw paints them.
	 */
	private MovingSprite[]       particles;
	/**
	 * Loading bar fill from 0 to 100, derived from loadElapsed.
	 */
	private int                  loadPercent;
	/**
	 * Milliseconds spent on the loading screen, summed from GameCore.frameTime and capped at 2000.
	 */
	private int                  loadElapsed;

	/** clip rect of scrolling level map area */
	private int[] clipRect;
	/** level map: number of items in the viewport */
	private int pageItemCount;
	/** level map: distance between items */
	private int pageItemStep;
	/** level map: item height */
	private int pageItemHeight;
	/** level map: index of the first visible item */
	private int pageFirstIndex;
	/** level map: scrolling acceleration */
	private int pageAccel;
	/** level map: scrolling current position */
	private int pageScrollPos;
	/** level map: remaining scroll distance */
	private int pageVelocity;
	/** level map: y of the left arrow */
	private int leftMargin;
	/** level map: right arrow at (nextArrowX, nextArrowY) */
	private int nextArrowY;
	/** level map: right arrow at (nextArrowX, nextArrowY) */
	private int nextArrowX;
	/**
	 * Set when a touch lands within 10 percent of a volume knob. onDrag changes volume only while
	 * it is set, and handleLevelAction actions 9 and 12 clear it.
	 */
	private boolean              levelEndPending;

	/** level map rects: 0 - back button, 1..n - map items */
	private int[][] mapRects;
	/** center coordinates of map items */
	private int[][] mapCenters;
	/**
	 * extra button rect on screen 5, set only when the flag is enabled
	 */
	private int[][] soundRects = null;

	// UI rect tables for different screens
	private int[][] soundPanelRects;                 // loading bar rects
	private int[][] exitRects;                       // screen 8 rects
	private int[][] playRects;                       // screen 8 label rects
	private int[][] modeRects;                       // level menu rects
	private int[][] modeLabelRects;                  // level menu label rects
	private int[][] optionRects;                     // screen 5 rects
	private int[][] optionLabelRects;                // screen 5 label rects
	private int[][] helpRects;                       // option menu rects
	private int[][] helpLabelRects;                  // option menu label rects
	/**
	 * After setup, row 0 holds x, y, width and height rather than two corners, because selectValue
	 * subtracts the left and top edges.
	 */
	private int[][] hudRects;                        // credits area rects

	/** pending request step, -1 when idle */
	private int pendingMenuMode = -1;

	// Misc state
	private int                smsStatus       = 0;    // kind of pending request
	private int                splashIndex     = -1;   // -1 = provider splash, 0+ = level splash
	/**
	 * Incremented on every onDeactivate call and compared with splashEndTick to end the splash
	 * phase.
	 */
	private int                tickCount       = 0;
	private int                barImageId      = -1;   // particle sprite
	/**
	 * Per-button index into LayoutConfig.sineTable, paired by position with animIds. Starting at
	 * 0, 3, 6, 9 and 12 makes the buttons wobble out of phase.
	 */
	private int[]              animFrames      = {0,3,6,9,12};
	/**
	 * Button ids that get the wobble offset in paintButton.
	 */
	private int[]              animIds         = {4,5,6,7,10};

	// text ids of the credits lines, -1 marks the icon line
	private int[] hudIds = {237, -1, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 291, 292, 252, 253};
	// line kind: 0..2 text with heights from layout entries 54..56, 3 icon with height from entry 57
	private int[] hudKinds = {0, 3, 1, 2, 1, 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 1, 1};
	// layout entries of the fonts used per line
	private int[] hudFrames = {61, -1, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62};
	/**
	 * Set by selectValue on screen 5, step 4, when credits are enabled. It is used as the credits
	 * icon sprite.
	 */
	private int hudImageId = -1;//	image ID of icon

	// text input dialog
	private SignedAppView        smsForm         = null;
	/**
	 * Confirm command of the code form. onResult compares the chosen command with this reference.
	 */
	private MenuCommand          smsCodeField    = null;
	private MenuCommand          smsCancelField  = null;
	/**
	 * 0 while waiting, 1 when text was entered, 2 when cancelled. It is volatile because
	 * submitSmsCode polls it in a sleep loop while onResult writes it from the form callback.
	 */
	private volatile int         smsResult       = 0;
	/**
	 * Trimmed entered text, or null after cancelling. It is written before smsResult, so the
	 * poller sees it once it reads the volatile field.
	 */
	private String smsText         = null;

	/** current number of main menu buttons */
	private int itemCount2 = 12;

	/** level menu page ids */
	private int[] levelMenuIds;
	/** number of level menu pages */
	private int levelMenuLength;

	/** option menu page ids */
	private int[] optionMenuIds;
	/** number of option menu pages */
	private int optionMenuLength;

	/** current scroll position of the credits */
	private int	hudScrollY = -50000;

	/**
	 * Chooses the level and option page id lists for the current LayoutConfig.cellCount. Both
	 * lists must be non-empty, because their first entries are read here and used as the
	 * first-page screen ids.
	 */
	public GameScreen2()
	{
		levelMenuIds = LayoutConfig.menuIds[LayoutConfig.cellCount];
		levelMenuLength = this.levelMenuIds.length;

		optionMenuIds = LayoutConfig.menuIds2[LayoutConfig.cellCount];
		optionMenuLength = optionMenuIds.length;
		initialMenuId = optionMenuIds[0];
	}

	/**
	 * respawn particle with random direction and velocity
	 */
	private void respawnParticle(MovingSprite spr)
	{
		// Horizontal speed in fixed point is width/128 plus a random part up to width/32. For a
		// 256-pixel-wide screen that is 2 plus randomInt(8).
		int stepX = MathUtil.toFixed((width >> 7) +
											   MathUtil.randomInt(width >> 5));

		// Flips the direction when randomInt(20) returns a value below 10.
		if(MathUtil.randomInt(20) < 10) stepX = -stepX;

		int px = 0;

		// Starts the particle up to 50 pixels beyond the edge opposite its direction of travel, so
		// it drifts into view.
		if(stepX > 0)
			px = -MathUtil.toFixed(MathUtil.randomInt(50));
		else px = MathUtil.toFixed(width +
													 MathUtil.randomInt(50));

		int stepY = MathUtil.toFixed((height >> 7) +
											   MathUtil.randomInt(height >>
							  5));

		if(MathUtil.randomInt(20) < 10) stepY = -stepY;

		// The vertical start is anywhere within the screen height.
		int py = MathUtil.toFixed(MathUtil.randomInt(height));

		// Multiplying by fixed-point 1 and converting back gives the integer speed components.
		// Their Euclidean length, for example 5 for steps of 3 and 4, becomes angle1.
		int angle = MathUtil.toFixed(1);

		int px1 = MathUtil.fixedToInt(MathUtil.fixedMultiply(stepX, angle));

		int py1 = MathUtil.fixedToInt(MathUtil.fixedMultiply(stepY, angle));

		int angle1 = MathUtil.sqrtInt(py1 * py1 + px1 * px1);

		// The last argument scales inversely with speed: a speed of 5 gives toFixed(800)/1000. The
		// starting value passed before it is randomInt(3) * 10.
		spr.init(px, py, stepX, stepY, 0, 0,
							   MathUtil.randomInt(3) * 10, 5,
							   MathUtil.toFixed(4000 / angle1) / 1000);
	}

	/**
	 * draw horizontally scrolling selection list
	 */
	private void drawScrollList(SelectionList list)
	{
		int x = list.bounds[0];
		int y = list.bounds[1];
		// textX is the vertical text position: half the item height below the list top, plus
		// layout entry 93. extentX is half the item width, used to centre labels horizontally.
		int textX = (this.listItemHeight >> 1) + y + LayoutConfig.getEntry(93),
		extentX = this.listItemWidth >> 1;
		int itemWidthFixed = this.listStep; // horizontal distance between items
		int i;

		// check if a new item is selected
		if(list.state >= 0)
		{
			// new item is left of the current
			if(list.state < this.listFocusIndex)
			{
				// initial acceleration
				if(this.listVelocity == 0)
					this.listAccel = 2;

				if(list.state - this.listFocusIndex == this.itemCount2 - 1)
				{
					this.listVelocity += this.listStep;
				} else
				{
					// Queues the distance in pixels, which is the index difference times listStep.
					// Moving from item 3 to item 1 with a step of 80 adds +160.
					this.listVelocity += (this.listFocusIndex -
										  list.state) * this.listStep;
				}

				this.listFocusIndex = list.state;
			} else if(list.state > this.listFocusIndex)
			{
				// initial acceleration
				if(this.listVelocity == 0)
					this.listAccel = 2;

				// Moving to a later item queues a negative distance, so the strip slides left.
				this.listVelocity -= (list.state -
									  this.listFocusIndex) * this.listStep;
				this.listFocusIndex = list.state;
			}
		}

		// scroll the selection area
		if(this.listVelocity != 0)
		{
			// Each frame moves the strip by listAccel toward the target and then doubles
			// listAccel. Any overshoot is added back, so the total move is exact. For -160: the
			// moves are 2, 4, 8, 16, 32 and 64, reaching -126, then 128 overshoots by 94, which is
			// corrected to end at -160 after seven frames.
			if(this.listVelocity < 0)
			{
				this.listVelocity += this.listAccel;
				this.listOffset -= this.listAccel;

				if(this.listVelocity > 0)
				{
					this.listOffset += this.listVelocity;
					this.listVelocity = 0;
				}
			} else if(this.listVelocity > 0)
			{
				this.listVelocity -= this.listAccel;
				this.listOffset += this.listAccel;

				if(this.listVelocity < 0)
				{
					this.listOffset += this.listVelocity;
					this.listVelocity = 0;
				}
			}

			this.listAccel += this.listAccel;
		}

		// Applies the accumulated horizontal offset to the first item's position.
		x += this.listOffset;

		// loop all menu items
		MapRenderer.pushClip(this.listClipX + this.listRect[0], 0,
							 this.listRect[2] - this.listRect[0], height);

		for(i = 0; i < this.itemCount2; i++)
		{
			// Items lying entirely left of the clip are skipped, but x still advances so later
			// items keep their spacing.
			if(x + this.listItemWidth <= this.listClipX + this.listRect[0])
			{
				x += itemWidthFixed;
			} else if(x < this.listClipX + this.listRect[2])
			{
				int alarmId = list.items[i][2];
				// Frame 1 of an enabled entry becomes frame 2 while focusIndex is 2.
				if(alarmId == 1 && this.focusIndex == 2) ++alarmId;
				MapRenderer.drawSprite(this.values[3], alarmId, x,
									   y);
				// The label text key is "T" followed by the entry's text id, centred at half the
				// item width.
				GameCore.menus[0].drawString(Strings.get("T" + list.items[i][0]), x + extentX, textX, 3);
				x += itemWidthFixed;
			}
		}

		MapRenderer.popClip();
	}

	/**
	 * check if id is a level menu page
	 */
	private boolean isLevelMenuId(int id)
	{
		// Linear search through the level-menu page ids chosen in the constructor.
		for(int i = 0; i < levelMenuLength; i++)
		{
			if(id == levelMenuIds[i])
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * check if id is an option menu page
	 */
	private boolean isOptionMenuId(int id)
	{
		// Linear search through the option-menu page ids chosen in the constructor.
		for(int i = 0; i < optionMenuLength; i++)
		{
			if(id == optionMenuIds[i])
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores "1" under the key built from MenuScreen.ratingCodes when Strings.getInt for that key
	 * returns a positive number. The second argument passed is the absolute value of
	 * MenuScreen.randomToken().
	 */
	public static final void markSaveData()
	{
		// mark the stored key as set
		if(Strings.getInt(new String(MenuScreen.ratingCodes), Math.abs(MenuScreen.randomToken())) > 0)
		{
			Strings.put(new String(MenuScreen.ratingCodes), "1");
		}
	}

	/**
	 * synchronize main menu button states with unlock progress
	 */
	private void syncLevelButtons()
	{
		// itemCount is nonzero only after the main-menu buttons or list were added. Entry i is
		// enabled once profile progress reaches i, so entry 1 needs progress 1 and entry 2 needs
		// progress 2.
		if(itemCount != 0)
		{
			if (LayoutConfig.getEntry(0) == 0)
			{
				for(int i = 0; i < 3; i++)
				{
					menuButtons[i].enabled = GameCore.profile.progress >= i;
				}
			}
			else if(itemList != null)
			{
				for(int i = 0; i < 3; i++)
				{
					// In list mode the first three list rows are the game modes 0..2, because
					// update adds ids 0, 1 and 2 first. Column 2 holds the enabled flag that
					// onItemAdded checks.
					itemList.items[i][2] = GameCore.profile.progress >= i? 1 : 0;
				}
			}
		}
	}

	/** update level map layout: either page view or non scrolling */
	private void layoutLevelMap()
	{
		// The map tables are built once, on the first draw of screen 8.
		if(this.mapRects == null)
		{
			this.levelMapIndex = this.values[4];
			// Layer 0 of the map sprite holds the frame and arrow boxes. Layer 1, read below,
			// holds one box per map item.
			int[][] b = MapRenderer.readSpriteBoxes(this.levelMapIndex, 0);
			/**
			 * standard page, entire level map fits into the viewport area
			 */
			if(LayoutConfig.getEntry(87) == 0)
			{
				// Without paging, the map is centred using b[0][0] and b[0][1], then nudged by
				// fixed amounts for cellCount 6, 10 and 5.
				this.mapOffsetX = width - b[0][0] >> 1;
				this.mapOffsetY = height - b[0][1] >> 1;

				if(LayoutConfig.cellCount == 6)
				{
					this.mapOffsetX -= 20;
					this.mapOffsetY -= 14;
				} else if(LayoutConfig.cellCount == 10)
				{
					this.mapOffsetX -= 21;
				} else if(LayoutConfig.cellCount == 5)
				{
					this.mapOffsetX -= 13;
				}
			} else
			{
				//
				// left and right arrows
				//
				int w = b[0][2], h = b[0][3],
				x = width - w >> 1, y = height - h >> 1;

				// In paging mode, boxes 1 and 2 give the arrow positions. Boxes 3 and 4 give the
				// top and bottom of the scroll clip, whose width leaves equal margins x on both
				// sides.
				this.prevArrowX = x + b[1][0];
				this.leftMargin = y + b[1][1];
				this.nextArrowX = x + b[2][0];
				this.nextArrowY = y + b[2][1];
				this.clipRect = new int[4]; // final clip
				this.clipRect[0] = x;
				this.clipRect[1] = y + b[3][1];
				this.clipRect[2] = width - (x << 1);
				this.clipRect[3] = b[4][3] - b[3][1];
				this.mapOffsetX = width - b[0][2] >> 1;
				this.mapOffsetY = height - b[0][3] >> 1;
			}

			b = MapRenderer.readSpriteBoxes(this.levelMapIndex, 1);

			if(LayoutConfig.getEntry(87) == 1)
			{
				// Paging needs at least two item boxes: the item height comes from box 0, and the
				// step comes from the vertical distance between boxes 0 and 1.
				this.pageItemCount = b.length;
				this.pageItemHeight = b[0][3] - b[0][1];
				this.pageItemStep = b[1][1] - b[0][1];
			}

			// Index 0 is reserved for the back button, so item i is stored at i + 1. This matches
			// focusIndex values from findBestMatch and handleLevelAction's focusIndex - 1 + 150.
			this.mapRects = new int[b.length + 1][4];
			this.mapCenters = new int[b.length + 1][];

			for(int i = 0; i < b.length; i++)
			{
				this.mapRects[i + 1][0] = b[i][0] + this.mapOffsetX;
				this.mapRects[i + 1][1] = b[i][1] + this.mapOffsetY;
				this.mapRects[i + 1][2] = b[i][2] + this.mapOffsetX;
				this.mapRects[i + 1][3] = b[i][3] + this.mapOffsetY;

				// Centres exist only for real levels. setPressState passes them to
				// findNearestTarget for keyboard movement on the grid.
				if(i < GameCore.levelCount)
				{
					this.mapCenters[i + 1] = new int[]
											 {
											 this.mapRects[i + 1][0] +
											 (this.mapRects[i + 1][2] -
											  this.mapRects[i + 1][0] >> 1),
											 this.mapRects[i + 1][1] +
											 (this.mapRects[i + 1][3] -
											  this.mapRects[i + 1][1] >> 1)
											 };
				}
			}

			// Shares screen 8's back-button rectangle. This requires selectValue to have built
			// exitRects before the first map draw.
			this.mapRects[0] = this.exitRects[0];
		}

		if(LayoutConfig.getEntry(87) == 0)
		{
			int count = GameCore.levelCount;

			for(int i = 1; i <= count; i++)
			{
				int stateIndex = 0;

				// With keys, currentLevel is highlighted. With a pointer, the map item under focus
				// is highlighted, since focusIndex uses the same 1-based numbering.
				if(!GameCore.pointerMode)
				{
					stateIndex = currentLevel == i ? 1 : 0;
				} else
				{
					stateIndex = i == this.focusIndex ? 1 : 0;
				}

				MapRenderer.drawSprite(this.values[5], stateIndex, this.mapRects[i][0],
									   this.mapRects[i][1]);
				int centerX = this.mapRects[i][0] +
							  (this.mapRects[i][2] -
							   this.mapRects[i][0] >> 1);
				int centerY = this.mapRects[i][1] +
							  (this.mapRects[i][3] -
							   this.mapRects[i][1] >> 1);
				// Each label is entry i - 1 of Strings.langNames, drawn centred on the item.
				GameCore.menus[1].drawString(Strings.langNames[i -
															 1], centerX, centerY, 3);
			}
		}
		/**
		 * paging mode
		 */
		else
		{
			// An arrow is drawn only when more items exist above or below the visible window.
			if(this.pageFirstIndex > 0)
			{
				MapRenderer.drawSprite(this.values[6], 0, this.prevArrowX,
									   this.leftMargin);
			}
			if(this.pageFirstIndex + this.pageItemCount < GameCore.levelCount)
			{
				MapRenderer.drawSprite(this.values[6], 1, this.nextArrowX,
									   this.nextArrowY);
			}

			// The clip is pushed twice here and at the next push, and both are popped at the end,
			// so the clip stack stays balanced.
			MapRenderer.pushClip(this.clipRect[0], this.clipRect[1],
								 this.clipRect[2], this.clipRect[3]);

			int itemCount = GameCore.levelCount;
			int startY = this.mapRects[1][0], // x of the item column
			y = this.mapRects[1][1], // initial scroll position from top
			centerX = (this.mapRects[1][2] - this.mapRects[1][0] >> 1) +
					  startY,
			centerY = this.pageItemHeight >> 1, step = this.pageItemStep, count =
					  itemCount > this.pageItemCount ? this.pageItemCount : itemCount;

			// selected item
			int n2 = this.currentLevel - 1;

			// if item is above
			// the current view window
			if(n2 < this.pageFirstIndex)
			{
				// initial acceleration
				if(this.pageVelocity == 0)
					this.pageAccel = 2;

				// Keeps the selected item visible by shifting the window. For example, with the
				// first visible index at 5, a window of 4 items and level 10 selected (index 9),
				// the next branch queues one step up and moves the first index to 6.
				this.pageVelocity += (this.pageFirstIndex - n2) * this.pageItemStep;
				this.pageFirstIndex = n2;
			}
			// if item is below
			// the current view window
			else if(n2 >= this.pageFirstIndex + count)
			{
				// initial acceleration
				if(this.pageVelocity == 0)
					this.pageAccel = 2;

				this.pageVelocity -= (n2 -
									  (this.pageFirstIndex + count) + 1) *
									 this.pageItemStep;
				this.pageFirstIndex = n2 - count + 1;
			}

			// start scrolling
			if(this.pageVelocity != 0)
			{
				// Same doubling acceleration and overshoot correction as the main-menu list.
				if(this.pageVelocity < 0)
				{
					this.pageVelocity += this.pageAccel;
					this.pageScrollPos -= this.pageAccel;

					if(this.pageVelocity > 0)
					{
						this.pageScrollPos += this.pageVelocity;
						this.pageVelocity = 0;
					}
				} else if(this.pageVelocity > 0)
				{
					this.pageVelocity -= this.pageAccel;
					this.pageScrollPos += this.pageAccel;

					if(this.pageVelocity < 0)
					{
						this.pageScrollPos += this.pageVelocity;
						this.pageVelocity = 0;
					}
				}

				this.pageAccel += this.pageAccel;
			}

			// apply scrolling offset
			y += this.pageScrollPos;

			MapRenderer.pushClip(this.clipRect[0], this.clipRect[1],
								 this.clipRect[2], this.clipRect[3]);

			// loop all items
			for(int i = 0; i < itemCount; i++)
			{
				// Items above the clip only advance y. Items below the clip are neither drawn nor
				// advanced.
				if(y + this.pageItemHeight <= this.clipRect[1])
				{
					y += step;
				} else if(y < this.clipRect[1] + this.clipRect[3])
				{
					int stateIndex = (this.currentLevel - 1 == i ? 1 : 0);
					MapRenderer.drawSprite(this.values[5], stateIndex, startY,
										   y);
					GameCore.menus[1].drawString(Strings.langNames[i], centerX, y +
																 centerY, 3);
					y += step;
				}
			}

			// remove scrolling clip rect
			MapRenderer.popClip();
			// remove final clip
			MapRenderer.popClip();
		}
	}

	/**
	 * load splash image for specified level
	 */
	private void loadLevelImage(int levelIndex)
	{
		// Loads /img/l<levelIndex>.png. On failure the exception is printed and splashImage keeps
		// its previous value.
		try
		{
			this.splashImage = Picture.load("/img/l"
									   + Integer.toString(levelIndex) + ".png");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * convert touch X position to slider percentage
	 */
	private int pixelToPercent(int x)
	{
		// Clamps x into the track and scales it to 0..100. For a track from 40 to 240, x = 140
		// gives 100 * 100 / 200 = 50. Touches left of the track give 0, and touches right of it
		// give 100.
		if(x < this.bonusRect[0]) x = this.bonusRect[0];
		x -= this.bonusRect[0];
		int w = this.bonusRect[2] - this.bonusRect[0];
		if(x > w) x = w;
		return (x * 100) / w;
	}

	private void updateParticles()
	{
		// When ads are on and AdService reports state 1, Strings.musicOn is switched off, which
		// also hides and disables main-menu button 8.
		if(GameCore.adsEnabled &&
				Strings.musicOn &&
				AdService.getState() ==
				1) Strings.musicOn = false;

		// Converts the last frame time in milliseconds to fixed-point seconds. 40 ms becomes
		// toFixed(40)/1000.
		int deltaTime = MathUtil.toFixed((int) GameCore.frameTime) / 1000;

		for(int i = 0; i < 5; i++)
		{
			MovingSprite spr = this.particles[i];

			spr.update(deltaTime);

			int px = MathUtil.fixedToInt(spr.getPosX());

			int py = MathUtil.fixedToInt(spr.getPosY());

			// A particle more than 50 pixels outside the screen on any side is restarted by
			// respawnParticle.
			if(px < -50 || py < -50 || px > width + 50 ||
					py > height + 50) respawnParticle(spr);
		}
	}

	/**
	 * Action ids are the main-menu button ids or the list entries' action column. A -1 from
	 * onItemAdded matches no branch and does nothing.
	 */
	private void handleMainAction(int actionIndex)
	{
		if(actionIndex == 0)
		{
			GameCore.startGame(actionIndex);
		}
		else if(actionIndex == 1)
		{
			// Mode 1 needs progress of at least 1. A stored level or game opens dialog 0 (continue
			// or start new); otherwise the game starts directly. Locked modes show dialogs 4 and
			// 5.
			if(GameCore.profile.progress > 0)
			{
				if((GameCore.savedLevel == null) && (GameCore.savedGame == null))
					GameCore.startGame(actionIndex);
				else openDialog(0);
			} else openDialog(4);
		}
		else if(actionIndex == 2)
		{
			if(GameCore.profile.progress > 1)
				GameCore.startGame(actionIndex);
			else openDialog(5);
		}
		else if(actionIndex == 3)
		{
			// Dialog 10 is offered only when a non-default language is active and multiple
			// languages are supported; otherwise dialog 1 opens.
			if(Strings.langIndex != 0 && GameCore.multiLanguage)
			{
				openDialog(10);
			} else openDialog(1);
		}
		else if(actionIndex == 4)
		{
			changeScreen(3);
		}
		else if(actionIndex == 5)
		{
			changeScreen(4);
		}
		else if(actionIndex == 6)
		{
			GameLoop.setScreen(GameCore.progress);
		}
		else if(actionIndex == 7)
		{
			GameLoop.setScreen(GameCore.playerData);
		}
		else if(actionIndex == 8 && Strings.musicOn)
		{
			String url = Strings.get("DMGU");
			int useDefault = 1;
			// The link stored under "DDMGU" replaces the default "DMGU" link when any
			// AchievementScreen label key reads positive. The application exits only if the link
			// was opened.
			for(int i = 0; i < AchievementScreen.labelKeys.length; i++)
			{
				if(Strings.getInt(AchievementScreen.labelKeys[i], 1) > 0)
				{
					useDefault = 0;
				}
			}
			if(GameLoop.loadResourceSafely(useDefault == 0 ? Strings.get("DDMGU") : url))
			{
				KeyMapper.application.exit();
			}
		}
		else if(actionIndex == 11 && Strings.fullscreen)
		{
			String url = Config.getSocialUrl();
			if(url != null && GameLoop.loadResourceSafely(url))
			{
				KeyMapper.application.exit();
			}
		}
		else if(GameCore.socialButtons && (actionIndex == 12 || (actionIndex == 13 || actionIndex == 14)))
		{
			// Buttons 12 to 14 open the links stored under SOCIALNET_0 to SOCIALNET_2.
			String url = Strings.get("SOCIALNET_" + (actionIndex - 12));
			if (url != null && GameLoop.loadResourceSafely(url))
			{
				KeyMapper.application.exit();
			}
		}
		else if(actionIndex == 9)
		{
			GameCore.closeMenu();
		} else if(actionIndex == 10 && Strings.vibrateOn)
		{
			openDialog(6);
		}
		//
		// scroll selection list back
		//
		else if(actionIndex == 100)
		{
			this.itemList.previous();
		}
		//
		// scroll selection list forward
		//
		else if(actionIndex == 101)
		{
			this.itemList.next();
		}
	}

	//
	// shows a text box, waits for the input and verifies the entered code
	//
	private int submitSmsCode()
	{
		// Remembers whether sound was active so onAction can restore it. All sounds are stopped,
		// and settings[0] is cleared before the form is shown.
		this.pendingSubmit = GameCore.soundActive;
		GameCore.stopSounds();
		GameCore.soundActive = false;
		GameCore.settings[0] = 0;

		SoundPlayer.soundEnabled = false;
		smsResult = 0;
		smsForm = new SignedAppView("\u0417\u0410\u0413\u041e\u041b\u041e\u0412\u041e\u041aSSHLSFJH",
											  "", 12, 3);
		smsCodeField = new MenuCommand(Strings.get("T104"), 4, 1);
		smsCancelField = new MenuCommand(Strings.get("T105"), 3, 2);
		smsForm.addCommand(smsCodeField);
		smsForm.addCommand(smsCancelField);
		smsForm.setListener(this);
		LocaleInfo display = LocaleInfo.getInstance();
		ScreenView priorScreen = LocaleInfo.getCurrentScreen();

		LocaleInfo.getInstance().setCurrent(smsForm);

		// wait until a command has been chosen
		while(smsResult == 0)
		{
			try
			{
				Thread.sleep(5);
			} catch(Exception e)
			{
			}
		}
		display.setCurrent(priorScreen);

		smsForm = null;
		smsCancelField = null;
		smsCodeField = null;

		// Returns 1 when Verifier.verify accepts the text against the value stored under "FRNDT",
		// 2 when it rejects it, and 0 after cancelling.
		if(smsText != null)
		{
			return Verifier.verify(smsText, Strings.get("FRNDT")) ? 1 :
				   2
				   ;
		}

		return 0;
	}

	/**
	 * Handles screen-3 rows by index (also used as keyboard menuIndex or touch focusIndex) and
	 * level-map choices encoded as 150 plus the zero-based entry.
	 */
	private void handleLevelAction(int actionIndex)
	{
		if(actionIndex == 0)
		{
			// Leaving screen 3 saves the settings changed by the toggles.
			changeScreen(2);
			GameCore.saveSettings(GameCore.settingsStore);
		} else if(actionIndex == 1)
		{
			// settings[0] != 1 passes the opposite of the current sound state, so this call
			// toggles sound. Actions 2 and 10 toggle vibration and music the same way.
			GameCore.applySound(GameCore.settings[0] != 1, GameCore.settings[1] == 1, GameCore.settings[4], GameCore.settings[5]);
		} else if(actionIndex == 2)
		{
			GameCore.setVibration(GameCore.settings[2] != 1);
		} else if(actionIndex == 3)
		{
			changeScreen(8);
		} else if(actionIndex == 4)
		{
			GameCore.closeMenu();
		} else if(actionIndex == 9)
		{
			// Actions 9 and 12 end a slider drag by re-applying the current values. Action 12 also
			// vibrates.
			if(levelEndPending)
			{
				GameCore.applySound(GameCore.settings[0] == 1, GameCore.settings[1] == 1, GameCore.settings[4], GameCore.settings[5]);
				levelEndPending = false;
			}
		} else if(actionIndex == 10)
		{
			GameCore.applySound(GameCore.settings[0] == 1, GameCore.settings[1] != 1, GameCore.settings[4], GameCore.settings[5]);
		} else if(actionIndex == 12)
		{
			if(levelEndPending)
			{
				GameCore.applySound(GameCore.settings[0] == 1, GameCore.settings[1] == 1, GameCore.settings[4], GameCore.settings[5]);
				GameCore.vibrate(0);
				levelEndPending = false;
			}
		} else if(actionIndex >= 150)
		{
			// For example, tapping map item 3 sends 152 and stores 2 in settings[3]. The new
			// choice is applied and saved only when it differs and there is more than one level;
			// otherwise the old value is written back.
			byte level = GameCore.settings[3];
			GameCore.settings[3] = (byte) (actionIndex - 150);

			if(level != GameCore.settings[3] && GameCore.levelCount > 1)
			{
				GameCore.setLanguage(GameCore.settings[3]);
				GameCore.saveSettings(GameCore.settingsStore);
			} else
			{
				GameCore.settings[3] = level; // restore the previous choice
			}

			// On first launch the choice leads on to the main menu, and the menu then closes or
			// raises gameOverFlag. Otherwise the screen returns to settings screen 3.
			if(GameCore.firstLaunch)
			{
				GameCore.firstLaunch = false;
				changeScreen(2);

				new String(CipherKey.keys[0]);
				int[] keys = Strings.licenseKeys;
				new String(CipherKey.keys[0]);
				// Writes -101 into Strings.licenseKeys[4], the same step taken for dialog 2 and
				// after loading.
				keys[4] = -101;

				if(GameCore.openedFromGame)
				{
					GameCore.closeMenu();
				} else gameOverFlag = true;
			} else changeScreen(3);
		}
	}

	private void handleLevelNav(int actionIndex)
	{
		// Action codes are translated keys or mapped touches: 6 is back, 8 goes to screen 5, 0 is
		// the next page and 1 is the previous page.
		if(actionIndex == 6)
		{
			GameCore.playClick();

			if(this.pendingAction4 < 0)
				changeScreen(2);
			else GameCore.startGame(this.pendingAction4);
		}
		else if(actionIndex == 8)
		{
			GameCore.playClick();

			changeScreen(5);
		}
		// next page
		else if(actionIndex == 0)
		{
			GameCore.playClick();

			// The page index is clamped, but changeScreen runs even at the ends, reloading the
			// current page.
			if(this.bonusIndex < this.levelMenuLength - 1)
				++this.bonusIndex;
			changeScreen(this.levelMenuIds[this.bonusIndex]);
		}
		// previous page
		else if(actionIndex == 1)
		{
			GameCore.playClick();

			if(this.bonusIndex > 0)
				--this.bonusIndex;
			changeScreen(this.levelMenuIds[this.bonusIndex]);
		}
	}

	private void handleOptionNav(int actionIndex)
	{
		// Same codes as handleLevelNav, but back closes the menu and page changes play no click.
		if(actionIndex == 6)
		{
			GameCore.playClick();
			GameCore.closeMenu();
		}
		// next page
		else if(actionIndex == 0)
		{
			if(this.helpIndex < this.optionMenuLength - 1)
				++this.helpIndex;
			changeScreen(this.optionMenuIds[this.helpIndex]);
		}
		// previous page
		else if(actionIndex == 1)
		{
			if(this.helpIndex > 0)
				--this.helpIndex;
			changeScreen(this.optionMenuIds[this.helpIndex]);
		}
	}

	/**
	 * open popup dialog (confirmation, warning, etc.)
	 */
	private void openDialog(int dialogId)
	{
		// Every dialog is a Widget with this as listener. Its last argument becomes widget.mode,
		// which onAction uses to dispatch button presses. An id with no branch, such as 7, shows
		// nothing.
		if(dialogId == 0)
		{
			// Dialog 0 has three buttons. onAction treats button 0 as continuing the stored game
			// and button 1 as discarding it and starting over.
			GameLoop.switchState(new Widget(this, width >> 1, height / 3,
										   Strings.get("T" + LayoutConfig.getEntry(47)),
										   Strings.get("T115"), new int[]
										   {
										   116, 117, 105}, LayoutConfig.getEntry(24), 0));
			return;
		}
		else if(dialogId == 1)
		{
			GameLoop.switchState(new Widget(this, width >> 1, height / 3,
										   Strings.get("T3"), Strings.get("T13"),
										   new int[] {14, 15}, 1));
			return;
		}
		else if(dialogId == 3)
		{
			// Dialogs 3 and 2 set primary slot 8 (for cellCount 5) or 7 when no primary slot is
			// active yet.
			if(MapRenderer.activeSlots[0] < 0)
				MapRenderer.setPrimarySlot(LayoutConfig.cellCount == 5 ? 8 : 7);
			GameLoop.switchState(new Widget(this, width >> 1, height / 3,
										   Strings.get("T111"), Strings.get("T520"),
										   new int[] {14, 15}, 3));
			return;
		}
		else if(dialogId == 2)
		{
			if(MapRenderer.activeSlots[0] < 0)
				MapRenderer.setPrimarySlot(LayoutConfig.cellCount == 5 ? 8 : 7);
			GameLoop.switchState(new Widget(this, width -
											  (width >> 2), height >> 1,
											  Strings.get("T502"), Strings.get("STR0"), new
											  int[] {104}, 2));
			return;
		}
		else if(dialogId == 4)
		{
			GameLoop.switchState(new Widget(this, width >> 1, height / 3, Strings.get("T16"),
										   Strings.get("T295"), new int[] {104},
										   4));
			return;
		} else if(dialogId == 5)
		{
			GameLoop.switchState(new Widget(this, width >> 1, height / 3, Strings.get("T16"),
										   Strings.get("T296"), new int[] {104},
										   5));
			return;
		} else if(dialogId == 6)
		{
			GameLoop.switchState(new Widget(this, width >> 1, height / 3,
										   Strings.get("T316"), Strings.get("FRNDQ"),
										   new int[] {14, 15}, 6));
			return;
		} else if(dialogId == 10)
		{
			GameLoop.switchState(new Widget(this, width >> 1, height / 3,
										   Strings.get("T502"), Strings.get("T522"),
										   new int[] {14, 15}, 10));
			return;
		}
		else if(dialogId == 8)
		{
			GameLoop.switchState(new Widget(this, width >> 1, height / 3,
										   Strings.get("T502"), Strings.get("T514"),
										   new int[] {14, 15}, 8));
			return;
		}
		//
		// result of the last request
		//
		else if(dialogId == 9)
		{
			GameLoop.switchState(new Widget(this, width >> 1, height / 3,
										   Strings.get("T502"), Strings.get("er" + lastResult),
										   new int[] {104}, 9));
			return;
		} else if(dialogId == 11)
		{
			// The waiting dialog has no buttons and is opened through switchStateWithMode.
			// onDeactivate closes it once the request finishes.
			GameLoop.switchStateWithMode(new Widget(this, LayoutConfig.getEntry(101), height >> 2,
										   Strings.get("T502"), Strings.get("T314"),
										   0, 11), 1);
			return;
		}
	}

	/**
	 * method is called by base view class to populate menu items
	 */
	@Override
	public final int selectValue(int callerId, int step, int index, int[] cells)
	{
		// Called for each layout element of the current screen: callerId is the screen, step is
		// the element index, index is the proposed frame, and cells is sprite, x and y, which may
		// be changed in place. It returns the frame to draw, or -1 to skip the element.
		int x = GameCore.offsetX;
		int y = GameCore.offsetY;
		int anchor = GameCore.layoutIndex;
		int returnValue = 1;

		//
		// loading screen: bar background
		//
		if (callerId == 1 && step == 0)
		{
			if(this.soundPanelRects == null)
			{
				// The loading bar boxes come from layout anchor + 4 and are shifted down by the
				// vertical offset once.
				this.soundPanelRects = MapRenderer.readSpriteBoxes(cells[0], anchor + 4);
				this.soundPanelRects[0][1] += y;
			}

			// Frame is twice the anchor, plus one when "ILANG" is stored as nonzero. Anchor 1
			// gives frame 2 or 3.
			index = anchor << 1;
			if(Strings.getInt("ILANG", 0) != 0) ++index;
			MapRenderer.drawSprite(cells[0], index, cells[1],
								   cells[2] + y);
			returnValue = -1;
		} else if(callerId == 1 && step == 1)
		{
			// loading progress
			MapRenderer.drawFrame(cells[0], index, this.soundPanelRects[0][0],
									this.soundPanelRects[0][1],
									(this.soundPanelRects[0][2] -
									 this.soundPanelRects[0][0]) * this.loadPercent /
									100, -1, -1);

			returnValue = -1;
		}
		else if(callerId == 2)
		{
				if(step == 2)
				{
					// Shifts the element left by the difference between screen and view widths. In
					// list mode the result is also stored as the list clip origin used by both
					// list renderers.
					cells[1] -= GameLoop.screenWidth - GameLoop.viewWidth;
					MapRenderer.drawSprite(cells[0], 0, cells[1], cells[2]);
					if(LayoutConfig.getEntry(0) == 1)
					{
						this.listClipX = cells[1];
						this.listClipY = cells[2];
						MapRenderer.drawSprite(cells[0], 2,
											   cells[1], cells[2]);
						MapRenderer.drawSprite(cells[0], 3,
											   cells[1], cells[2]);
					}
					returnValue = -1;
				} else if(step == 3)
				{
					returnValue = -1;
				} else if(step == 4)
				{
					index = GameCore.profile.avatarFrame;
				} else if(step == 5)
				{
					returnValue = -1;

					// Registers this element's sprite as the primary slot if none is active yet.
					if(MapRenderer.activeSlots[0] < 0)
						MapRenderer.setPrimarySlot(cells[0]);
				} else if(step == 8)
				{
					returnValue = -1;
				}
		}

		// Screen 3's tables are built at the step named by layout entry 99. Until then the branch
		// after this block returns -1 for every element.
		if(callerId == 3 && step == LayoutConfig.getEntry(99) &&
				this.mainMenuRects == null)
		{
			this.mainMenuRects = MapRenderer.readSpriteBoxes(cells[0], anchor);
			// Moves the back button's left and top edges so its size ends at the right and bottom
			// screen edges, and sets its bottom to height. The right edge keeps the value read.
			// The same alignment is repeated for each table below.
			this.mainMenuRects[0][0] =
				width -
				(this.mainMenuRects[0][2] -
				 this.mainMenuRects[0][0]);
			this.mainMenuRects[0][1] =
				height -
				(this.mainMenuRects[0][3] -
				 this.mainMenuRects[0][1]);
			this.mainMenuRects[0][3] = height;
			// All other rows are shifted down by the vertical offset.
			MathUtil.offsetRows(this.mainMenuRects, 1, 0, y);

			this.levelRects = MapRenderer.readPointPairs(cells[0], anchor + 2, cells[1], cells[2]);
			this.levelRects[0][1] += y;

			// cache slider track
			this.bonusRect = new int[] {this.mainMenuRects[9][0],
			                         this.mainMenuRects[9][1], this.mainMenuRects[9][2],
			                         this.mainMenuRects[9][3]};

			// A nonzero building step marks input as blocked until onDeactivate clears it.
			this.inputBlocked = step != 0;
		} else if (callerId == this.levelMenuIds[0] && step == 0 &&
				   this.modeRects == null) {
			this.modeRects = MapRenderer.readSpriteBoxes(cells[0], anchor);
			//
			// align the back button with the screen corner
			//
			this.modeRects[0][0] =
				width -
				(this.modeRects[0][2] -
				 this.modeRects[0][0]);
			this.modeRects[0][1] =
				height -
				(this.modeRects[0][3] -
				 this.modeRects[0][1]);
			this.modeRects[0][3] = height;

			// For cellCount 16 the rows move up by 50; otherwise they move down by twice the
			// vertical offset.
			if(LayoutConfig.cellCount == 16)
			{
				MathUtil.offsetRows(this.modeRects, 1, 0, -50);
			} else
				MathUtil.offsetRows(this.modeRects, 1, 0, y << 1);

			this.modeLabelRects = MapRenderer.readPointPairs(cells[0], anchor + 2, cells[1], cells[2]);
			this.modeLabelRects[0][1] += y;
		} else if (callerId == 5 && step == 0 && this.optionRects == null) {
			this.optionRects = MapRenderer.readSpriteBoxes(cells[0], anchor);

			// The extra button is computed from optionRects[0] before the back button is realigned
			// below. Changing this order would change its position.
			if(Strings.soundOn)
			{
				if(this.soundRects == null)
				{
					this.soundRects = new int[1][4];
					this.soundRects[0][0] = width -
											this.optionRects[0][2];
					this.soundRects[0][1] = height -
											(this.optionRects[0][3] -
											 this.optionRects[0][1]);
					this.soundRects[0][2] = this.soundRects[0][0] +
											this.optionRects[0][2] -
											this.optionRects[0][0];
					this.soundRects[0][3] = height;
				}
			} else this.soundRects = null;

			//
			// align the back button with the screen corner
			//
			this.optionRects[0][0] =
				width -
				(this.optionRects[0][2] - this.optionRects[0][0]);
			this.optionRects[0][1] =
				height -
				(this.optionRects[0][3] - this.optionRects[0][1]);
			this.optionRects[0][3] = height;

			this.optionLabelRects = MapRenderer.readPointPairs(cells[0], anchor + 2, cells[1], cells[2]);
			this.optionLabelRects[0][1] += y;

			if(GameCore.scrollingCredits)
			{
				this.hudRects = MapRenderer.readSpriteBoxes(cells[0], 4);

				// For cellCount 5 without custom credits, the credits area is widened by 15 on
				// each side when it starts at x = 20, or replaced by fixed bounds.
				if(LayoutConfig.cellCount == 5 && !GameCore.customCredits)
				{
					if(this.hudRects[0][0] == 20)
					{
						this.hudRects[0][0] -= 15;
						this.hudRects[0][2] += 15;
					} else
					{
						this.hudRects[0][0] = 5;
						this.hudRects[0][1] = 55;
						this.hudRects[0][2] = 234;
						this.hudRects[0][3] = 283;
					}
				}

				// Converts the right and bottom edges into width and height, which pushClip and
				// the scroll end test expect.
				this.hudRects[0][2] -= this.hudRects[0][0];
				this.hudRects[0][3] -= this.hudRects[0][1];
				this.hudRects[0][1] += y;
			} else if(GameCore.staticCredits)
			{
				// Static credits use the area inset by the label offset on all sides.
				this.hudRects = new int[1][4];
				this.hudRects[0][0] = this.optionLabelRects[0][0];
				this.hudRects[0][1] = this.optionLabelRects[0][1];
				this.hudRects[0][2] = width -
									  (this.optionLabelRects[0][0] << 1);
				this.hudRects[0][3] = height -
									  (this.optionLabelRects[0][1] << 1);
			}
		} else
		{
			if(callerId == 8 && step == 0 && this.exitRects == null)
			{
				this.exitRects = MapRenderer.readSpriteBoxes(cells[0], anchor);
				//
				// align the back button with the screen corner
				//
				this.exitRects[0][0] =
					width -
					(this.exitRects[0][2] -
					 this.exitRects[0][0]);
				this.exitRects[0][1] =
					height -
					(this.exitRects[0][3] -
					 this.exitRects[0][1]);
				this.exitRects[0][3] = height;
				MathUtil.offsetRows(this.exitRects, 1, 0, y);

				this.playRects = MapRenderer.readPointPairs(cells[0], anchor + 2, cells[1], cells[2]);
				this.playRects[0][1] += y;
			} else
			// option menu
			if(callerId == this.optionMenuIds[0] && step ==
			   0 && this.helpRects == null)
			{
				this.helpRects = MapRenderer.readSpriteBoxes(cells[0], anchor);
				//
				// align the back button with the screen corner
				//
				this.helpRects[0][0] =
					width -
					(this.helpRects[0][2] -
					 this.helpRects[0][0]);
				this.helpRects[0][1] =
					height -
					(this.helpRects[0][3] -
					 this.helpRects[0][1]);
				this.helpRects[0][3] = height;

				if(LayoutConfig.cellCount == 16)
				{
					MathUtil.offsetRows(this.helpRects, 1, 0, -50);
				} else
				{
					MathUtil.offsetRows(this.helpRects, 1, 0, y << 1);
				}

				this.helpLabelRects = MapRenderer.readPointPairs(cells[0], anchor + 2, cells[1], cells[2]);
				this.helpLabelRects[0][1] += y;
			}
		}

		// Screen 3 elements are all hidden until its table exists.
		if(callerId == 3 && this.mainMenuRects == null)
		{
			return -1;
		}

		boolean isMenuMode1 = isLevelMenuId(callerId);
		boolean isMenuMode2 = isOptionMenuId(callerId);

		if(callerId == 3 || callerId == 5 || callerId == 8 || isMenuMode1 || isMenuMode2)
		{
			if(step == 1)
			{
				index = anchor;
			}
			else if(step == 3)
			{
				// The back-button frame is highlighted only in pointer mode while focus is on
				// element 0.
				if(GameCore.pointerMode && this.focusIndex == 0)
				{
					index = 1;
				} else
				{
					index = 0;
				}

				if(callerId == 3)
				{
					cells[1] = this.mainMenuRects[0][0];
					cells[2] = this.mainMenuRects[0][1];
				}
				else if(isMenuMode1)
				{
					cells[1] = this.modeRects[0][0];
					cells[2] = this.modeRects[0][1];
				}
				else if(callerId == 5)
				{
					cells[1] = this.optionRects[0][0];
					cells[2] = this.optionRects[0][1];
				}
				else if(callerId == 8)
				{
					// The back button of screen 8 is hidden when the menu was opened from a game,
					// and selectAt ignores touches on it in that case.
					if (GameCore.openedFromGame)
					{
						returnValue = -1;
					}
					else
					{
						cells[1] = this.exitRects[0][0];
						cells[2] = this.exitRects[0][1];
					}
				}
				else if(isMenuMode2)
				{
					cells[1] = this.helpRects[0][0];
					cells[2] = this.helpRects[0][1];
				}
			}
			else if(step == 2)
			{
				// Narrow cellCount 6 screens below 400 pixels use title frame 1.
				if(LayoutConfig.cellCount == 6 && width < 400)
				{
					index = 1;
				}
				else index = 0;

				if(callerId == 3)
				{
					cells[1] = this.levelRects[0][0];
					cells[2] = this.levelRects[0][1];
				}
				else if(isMenuMode1)
				{
					cells[1] = this.modeLabelRects[0][0];
					cells[2] = this.modeLabelRects[0][1];
				}
				else if(callerId == 5)
				{
					cells[1] = this.optionLabelRects[0][0];
					cells[2] = this.optionLabelRects[0][1];
				}
				else if(callerId == 8)
				{
					cells[1] = this.playRects[0][0];
					cells[2] = this.playRects[0][1];
				}
				else if(isMenuMode2)
				{
					cells[1] = this.helpLabelRects[0][0];
					cells[2] = this.helpLabelRects[0][1];
				}
			}
			else if(isMenuMode1)
			{
				if(step == 4)
				{
					if(this.focusIndex == 1)
					{
						index = 1;
					}
					else index = 0;
				}
				else if(step == 5)
				{
					// The previous-page arrow is hidden on the first page and the next-page arrow
					// on the last. For cellCount 16 both are raised by 45, matching describeItem's
					// page counter.
					if(this.bonusIndex == 0)
					{
						returnValue = -1;
					}
					else
					{
						cells[1] = this.modeRects[2][0];

						if(LayoutConfig.cellCount == 16)
						{
							cells[2] -= 45;
						}
					}
				}
				else if(step == 6)
				{
					if(this.bonusIndex == this.levelMenuLength - 1)
					{
						returnValue = -1;
					}
					else
					{
						cells[1] = this.modeRects[3][0];

						if(LayoutConfig.cellCount == 16)
						{
							cells[2] -= 45;
						}
					}
				}
				else if(step > 6)
				{
					// Content elements are shifted by the horizontal and vertical screen offsets.
					cells[1] -= x;
					cells[2] += y;
				}
			}
			else if(callerId == 5 && step == 4)
			{
				if(!GameCore.scrollingCredits && !GameCore.staticCredits)
				{
					cells[1] -= x;
					cells[2] += y;
					if(LayoutConfig.cellCount == 5)
					{
						cells[1] -= 15;
					}
				}
				else
				{
					// With credits on, the element is not drawn; its sprite is remembered as the
					// credits icon.
					this.hudImageId = cells[0];
					index = -1;
				}
			}
			else if(callerId == 8 && (step == 4 || step == 5))
			{
				returnValue = -1;
			}
			else if(callerId == 8 && step == 6)
			{
				returnValue = -1;
			}
			else if(isMenuMode2)
			{
				if(step == 4)
				{
					if(this.helpIndex == 0)
					{
						returnValue = -1;
					}
					else
					{
						cells[1] = this.helpRects[2][0];
						if(LayoutConfig.cellCount == 16)
						{
							cells[2] -= 45;
						}
					}
				}
				else if(step == 5)
				{
					if(this.helpIndex == this.optionMenuLength - 1)
					{
						returnValue = -1;
					}
					else
					{
						cells[1] = this.helpRects[3][0];
						if(LayoutConfig.cellCount == 16)
						{
							cells[2] -= 45;
						}
					}
				}
				else if(step == 6)
				{
					index = GameCore.profile.avatarFrame;
					cells[1] -= x;
					cells[2] += y;
				}
				else if(step == 7)
				{
					cells[1] -= x;
					cells[2] += y;
				}
			}
		}

		if(callerId == 3)
		{
			if(step >= 4 && step <= 7)
			{
				// Steps 4 to 7 map to rows 1 to 4. The highlight follows focusIndex in pointer
				// mode and menuIndex with keys. Row 2 is hidden without vibration support, as
				// menuIndex skips it.
				cells[1] = this.mainMenuRects[step - 3][0];
				cells[2] = this.mainMenuRects[step - 3][1];

				if(GameCore.pointerMode)
				{
					if(this.focusIndex == step - 3)
					{
						index = 1;
					}
					else index = 0;
				}
				else if(step - 3 == menuIndex)
				{
					index = 1;
				}
				else index = 0;

				if(!GameCore.vibrationSupported && step == 5)
				{
					returnValue = -1;
				}
			}
			else if(step == 8)
			{
				cells[1] = this.mainMenuRects[10][0];
				cells[2] = this.mainMenuRects[10][1];

				if (GameCore.pointerMode)
				{
					if (this.focusIndex == 10)
					{
						index = 1;
					}
					else index = 0;
				}
				else if (10 == menuIndex)
				{
					index = 1;
				}
				else index = 0;
			}
			else if(step == 9)
			{
				cells[1] = this.mainMenuRects[5][0];
				cells[2] = this.mainMenuRects[5][1];

				// Toggle frames are 0 when the option is on and 1 when it is off.
				if (GameCore.settings[0] == 1)
				{
					index = 0;
				}
				else index = 1;
			}
			else if(step == 10)
			{
				cells[1] = this.mainMenuRects[6][0];
				cells[2] = this.mainMenuRects[6][1];

				if (GameCore.settings[2] == 1)
				{
					index = 0;
				}
				else index = 1;

				if (!GameCore.vibrationSupported)
				{
					returnValue = -1;
				}
			}
			else if(step == 11)
			{
				// load icon boxes
				if(this.iconFrames == null)
				{
					this.iconFrames = MapRenderer.readSpriteBoxes(cells[0], 0);
				}

				//
				// draw the volume sliders
				//
				if(GameCore.volumeControls)
				{
					cells[1] = this.mainMenuRects[9][0];
					cells[2] = this.mainMenuRects[9][1];
					MapRenderer.drawSprite(cells[0], 1, cells[1], cells[2]);

					int border = 0;

					if(GameCore.settings[0] == 1)
						border = 2;
					else border = 3;
					// Knob offset is (track width - knob width) * volume / 100. A 150-pixel track,
					// a 20-pixel knob and volume 50 give 65. Frame 2 marks an enabled channel and
					// frame 3 a disabled one.
					int margin = (this.mainMenuRects[9][2] -
								  this.mainMenuRects[9][0] -
								  this.iconFrames[1][2]) *
								 GameCore.settings[4] /
								 100;

					MapRenderer.drawSprite(cells[0], border, margin +
															   cells[1],
										   cells[2]);

					cells[1] = this.mainMenuRects[12][0];
					cells[2] = this.mainMenuRects[12][1];
					MapRenderer.drawSprite(cells[0], 1, cells[1], cells[2]);

					if(GameCore.settings[1] == 1)
						border = 2;
					else border = 3;
					margin = (this.mainMenuRects[12][2] -
							  this.mainMenuRects[12][0] -
							  this.iconFrames[1][2]) *
							 GameCore.settings[5] /
							 100;

					MapRenderer.drawSprite(cells[0], border, margin +
															   cells[1],
										   cells[2]);
				}

				returnValue = -1;
			} else
			{
				if(step == 12)
				{
					cells[1] = this.mainMenuRects[11][0];
					cells[2] = this.mainMenuRects[11][1];

					if(GameCore.settings[1] == 1)
					{
						index = 0;
					}
					else index = 1;
				}
			}
		}

		// Any -1 decision overrides the chosen frame.
		return returnValue == -1 ? -1 : index;
	}

	/**
	 * method to provide descriptors for a given menu entry
	 */
	@Override
	public final String describeItem(int anchor, int modeId, int[] values)
	{
		// Called for each text element: anchor is the screen and modeId is the text index. values
		// holds font, text id, x and y at indices 0 to 3 and is changed in place. A text id of -1
		// hides the text, and the returned string, when not null, is the text to draw.
		String buffer = null;

		// Font 2 is always replaced by font 4.
		if(values[0] == 2)
			values[0] = 4;
		//
		// subtract screen offset from x coordinates
		//
		if(!(values[5] == 1 || values[5] == 4))
			values[2] -= GameCore.offsetX;

		if(this.inputBlocked ||
				(anchor == 3 && this.mainMenuRects == null))
		{
			values[1] = -1;
			buffer = null;
		} else if(!GameCore.vibrationSupported && values[1] ==
				  9)
		{
			values[1] = -1;
			buffer = null;
		} else
		{
			boolean isMenuMode2 = isOptionMenuId(anchor);

			if(anchor == 2 && modeId == 0)
			{
				// Re-adding the offset cancels the earlier subtraction, so the profile name stays
				// at its layout x.
				values[2] += GameCore.offsetX;
				buffer = GameCore.profile.name;
			} else
			//
			// place main menu texts inside buttons
			//
			if(anchor == 3 && modeId >= 1 && modeId <= 4)
			{
				// Centres the text in its button: y is the top plus half of (height - font
				// height). A row at 100 with height 40 and a 16-pixel font gives 112.
				values[2] = this.mainMenuRects[modeId][0] +
							(this.mainMenuRects[modeId][2] -
							 this.mainMenuRects[modeId][0] >> 1);
				values[3] = this.mainMenuRects[modeId][1] +
							(this.mainMenuRects[modeId][3] -
							 this.mainMenuRects[modeId][1] - GameCore.menus[values[0]].getHeight() >> 1);
			} else if(anchor == 3 && modeId == 5)
			{
				// Layout entry 90 set to 0 hides the two extra labels. Otherwise label 5 shows
				// text 186 at row 7, and label 6 shows the profile name at row 8.
				if(LayoutConfig.getEntry(90) == 0)
				{
					values[1] = -1;
					buffer = null;
				} else
				{
					values[0] = 4;
					values[1] = 186;

					values[2] = this.mainMenuRects[7][0];
					values[3] = this.mainMenuRects[7][1] +
								(this.mainMenuRects[7][3] -
								 this.mainMenuRects[7][1] - GameCore.menus[values[0]].getHeight() >> 1);
				}
			} else if(anchor == 3 && modeId == 6)
			{
				if(LayoutConfig.getEntry(90) == 0)
				{
					values[1] = -1;
					buffer = null;
				} else
				{
					values[0] = 4;
					values[2] = this.mainMenuRects[8][0];
					values[3] = this.mainMenuRects[8][1] +
								(this.mainMenuRects[8][3] -
								 this.mainMenuRects[8][1] - GameCore.menus[values[0]].getHeight() >> 1);
					buffer = GameCore.profile.name;
				}
			} else if(anchor == 3 && modeId == 7)
			{
				values[2] = this.mainMenuRects[10][0] +
						(this.mainMenuRects[10][2] -
						 this.mainMenuRects[10][0] >> 1);
				values[3] = this.mainMenuRects[10][1] +
						(this.mainMenuRects[10][3] -
						 this.mainMenuRects[10][1] - GameCore.menus[values[0]].getHeight() >> 1);
			}
			// page counter of the level menu
			else if(isLevelMenuId(anchor) && modeId == 1)
			{
				// For example, the second of three pages shows "2 / 3".
				buffer =
					Integer.toString(this.bonusIndex + 1) +
					" / " +
					Integer.toString(this.levelMenuLength);
				if(LayoutConfig.cellCount == 16)
				{
					values[3] -= 45;
				}
			}
			// page counter of the option menu
			else if(isMenuMode2 && modeId == 1)
			{
				buffer =
					Integer.toString(this.helpIndex + 1) +
					" / " +
					Integer.toString(this.optionMenuLength);
				if (LayoutConfig.cellCount == 16)
				{
					values[3] -= 45;
				}
			} else
			{
				if(isMenuMode2 && modeId == 2)
					buffer = GameCore.profile.name;
				else if(isMenuMode2 && this.helpIndex == 0 &&
						modeId == 9)
					buffer = Strings.get("T" +
												  (GameCore.rankScore / 40 + 106));
				else if(isMenuMode2 && this.helpIndex == 0 &&
						modeId == 10)
					buffer =
						MathUtil.formatDuration(GameCore.totalTime);
				else if(isMenuMode2 && this.helpIndex == 0 &&
						modeId == 11)
					buffer = Integer.toString(GameCore.gamesPlayed);
				else if(isMenuMode2 && this.helpIndex == 0 &&
						modeId == 12)
					buffer =
						Integer.toString(GameCore.campaign.completedStages *
											 100 / 64) + "%";
				else if(isMenuMode2 && this.helpIndex == 0 &&
						modeId == 13)
					buffer = Integer.toString(GameCore.totalItems);
				else if(isMenuMode2 &&
						this.helpIndex == 0 &&
						modeId == 14)
					buffer = Integer.toString(GameCore.totalBonuses);
				else if(isMenuMode2 &&
						this.helpIndex == 0 &&
						modeId == 15)
					buffer = Integer.toString(GameCore.totalSecrets);
				else if(isMenuMode2 && this.helpIndex == 1 &&
						modeId == 8)
					buffer =
						MathUtil.formatDuration(GameCore.currentTime);
				else if(isMenuMode2 && this.helpIndex == 1 &&
						modeId == 9)
					buffer =
						Integer.toString(GameCore.currentScore);
				else if(isMenuMode2 && this.helpIndex == 1 &&
						modeId == 10)
					buffer = Integer.toString(GameCore.levelNumber);
				else if(isMenuMode2 && this.helpIndex == 2 &&
						modeId == 8)
					buffer =
						MathUtil.formatDuration(GameCore.bestTime);
				else if(isMenuMode2 && this.helpIndex == 2 &&
						modeId == 9)
					buffer =
						Integer.toString(GameCore.bestScore);
				else if(isMenuMode2 && this.helpIndex == 2 &&
						modeId == 10)
					buffer =
						Integer.toString(GameCore.bestProgress * 100 / 40) + "%";

				// The vertical offset is added to every text reaching this branch, including those
				// for which no buffer was set.
				values[3] += GameCore.offsetY;
			}

			//
			// hide the texts of screen 5 while credits are shown
			//
			if(anchor == 5 && (GameCore.scrollingCredits || GameCore.staticCredits) && modeId > 0)
			{
				values[1] = -1;
				buffer = null;
			}

			if(anchor == 5 && !GameCore.scrollingCredits && LayoutConfig.cellCount == 5 && (values[1] == 238 ||
					values[1] == 239))
			{
				values[2] -= 15;
			}
		}

		return buffer;
	}

	/**
	 * main drawing method
	 */
	@Override
	public final void update()
	{
		// Draws one frame for the current screen. Any exception is printed, and the frame ends
		// without rethrowing.
		try
		{
			// splash screens
			if(this.index == 0)
			{
				// The provider splash clears to the colour stored under "ProvColor"; level
				// splashes clear to 0.
				MapRenderer.renderScene(
					this.splashIndex == -1 ?
					Strings.getInt("ProvColor",
														0) : 0
				);

				// load current image
				if(this.splashImage == null)
				{
					this.loadLevelImage(this.splashIndex);
				}

				MapRenderer.drawImage(this.splashImage,
										width - splashImage.getWidth() >> 1,
										height - splashImage.getHeight() >> 1, 0);

				// render fade effect
				if(GameCore.fadeEnabled)
					GameUtils.applyFade(this.splashFrame,
										MapRenderer.canvas);

				++this.splashFrame;

				// next image
                if(this.splashFrame >= GameCore.splashFrames)
				{
					++this.splashIndex;
					this.splashFrame = 0;
					this.splashImage = null;
				}
			} else
			{
				// clear screen at certain states
				if(this.index == 1)
					MapRenderer.renderScene(0);
				else if(LayoutConfig.getEntry(108) == 1 && this.index != 1 && this.index != 2)
				{
					// draw background image
					MapRenderer.drawImage(GameCore.background, 0, 0, 0);
				}

				// render screen
				MapRenderer.renderPage(this, this.index);
				if(this.index == 2)
				{
						if(!this.layoutReady)
						{
							// Creates the main-menu controls once. Boxes come from sprite
							// values[0] at the current layout index, and each button id equals its
							// loop index, which handleMainAction receives as the action.
							this.nextScreenId = this.values[0];
								int[][] buttonRects =
								MapRenderer.readSpriteBoxes(this.nextScreenId, GameCore.layoutIndex);
							int count = this.itemCount2;

								this.menuButtons = new TiledSprite[3];

								if(LayoutConfig.getEntry(0) == 0)
								{
								for(int i = 0; i < count; i++)
								{
										if(i < 3)
										{
											this.menuButtons[i] = new TiledSprite(this,
											buttonRects[i][0], buttonRects[i][1],
											buttonRects[i][2] - buttonRects[i][0],
											buttonRects[i][3] - buttonRects[i][1], i, 0, 0, 0);
											addItemAt(this.menuButtons[i], i);
										}
										else if (i == 8 && !Strings.musicOn)
										{
											addButton(-100, -100, buttonRects[i][2] -
											buttonRects[i][0], buttonRects[i][3] -
											buttonRects[i][1], i);
										}
										else if (i == 10 && !Strings.vibrateOn)
										{
											addButton(-100, -100, buttonRects[i][2] -
											   buttonRects[i][0], buttonRects[i][3] -
											   buttonRects[i][1], i);
										}
										else if(i == 11)
										{
											// Button 11 needs the lock image. A load failure turns
											// Strings.fullscreen off, and the button is then
											// parked off screen using box 3's size.
											if(Strings.fullscreen && lockImage == null)
											{
												try
												{
													lockImage = Picture.load("/img/obsu.png");
												} catch (Exception e)
												{
													Strings.fullscreen = false;
													e.printStackTrace();
												}
											}

											if(Strings.fullscreen && lockImage != null)
											{
												addButton(buttonRects[3][0], 0,
												buttonRects[3][2] -
												buttonRects[3][0], buttonRects[3][3] -
												buttonRects[3][1], i);
											} else
											{
												Strings.fullscreen = false;
												addButton(-100, -100, buttonRects[3][2] -
												buttonRects[3][0], buttonRects[3][3] -
												buttonRects[3][1], i);
											}
										}
										else
										addButton(buttonRects[i][0], buttonRects[i][1],
										buttonRects[i][2] - buttonRects[i][0],
										buttonRects[i][3] - buttonRects[i][1], i);
									}

									// social network buttons
									if(GameCore.socialButtons)
									{
										for(int i = 0; i < 3; i++)
										{
											// Social buttons 12 to 14 sit at x = 5, at the heights
											// of boxes 0 to 2, with the achievement icon size.
											addButton(5, buttonRects[i][1],
										Achievement.iconSize[0],
										Achievement.iconSize[1], i + 12);
										}
									}
								}
								// show scrolling menu
								else
								{
									this.listRect = MapRenderer.readSpriteBoxes(this.values[2],
									1)[0];
								// The list is shifted down by the difference between screen and
								// view heights, in both its clip rectangle and its button rows.
								int syy = GameLoop.screenHeight - GameLoop.viewHeight;
								this.listRect[1] += syy;
								this.listRect[3] += syy;
									this.listItemHeight = buttonRects[0][3] - buttonRects[0][1];
									this.listItemWidth = buttonRects[0][2] - buttonRects[0][0];

									// Layout entry 38 at 0 gives a vertical list, showing as many
									// rows as there are boxes and stepping by their vertical
									// distance. Otherwise one item is shown at a time, stepping by
									// the clip width, with arrow buttons in pointer mode.
									if(LayoutConfig.getEntry(38) ==
										   0)
									{
										this.listVisibleCount = buttonRects.length;
										this.listStep = buttonRects[1][1] - buttonRects[0][1];
									} else
									{
										this.listVisibleCount = 1;
										this.listStep = this.listRect[2] - this.listRect[0];

										if(GameCore.pointerMode)
										{
											this.extraButtons = new TiledSprite[2];

										this.extraButtons[0] = new TiledSprite(this, buttonRects[1][0],
										buttonRects[1][1] + syy, buttonRects[1][2] -
										buttonRects[1][0], buttonRects[1][3] - buttonRects[1][1],
											-1, 100, -1, 0, 0, 0);
										this.extraButtons[1] = new TiledSprite(this, buttonRects[2][0],
										buttonRects[2][1] + syy, buttonRects[2][2] -
										buttonRects[2][0], buttonRects[2][3] - buttonRects[2][1],
										-1, 101, -1, 0, 0, 0);
										addItem(this.extraButtons[0]);
										addItem(this.extraButtons[1]);
										}
									}

								this.itemList = new SelectionList(this, buttonRects[0][0],
								buttonRects[0][1] + syy, buttonRects[0][2] - buttonRects[0][0],
								buttonRects[0][3] - buttonRects[0][1], LayoutConfig.getEntry(38), 0,
								0, 0);

								for(int i = 0; i < count; i++)
								{
									// Loop index 8 becomes the close entry (text 315, action 9)
									// and index 9 the link entry (action 8). Entries 10 and 11
									// appear only when their feature is on.
									if(i == 8)
									{
										itemList.add(315, 9);
									}
									else if(i == 9)
									{
										if(Strings.musicOn)
											itemList.add(288, 8);
									}
									else if(i == 10)
									{
										if(Strings.vibrateOn)
											itemList.add(316, i);
									}
									else if(i == 11)
									{
										if(Strings.fullscreen)
										itemList.add(521, i);
									}
										else if(i != 3)
										{
											itemList.add(i, i);
										}
									}

									// Entry 3 is appended last, so it ends the list.
									itemList.add(3, 3);
									addItemAt(this.itemList, 0);
								}

							// Applies unlock progress now that the controls exist.
							syncLevelButtons();
							this.layoutReady = true;
						}
					}
					// draw credits
					else if(this.index == 5)
					{
							if(GameCore.scrollingCredits)
							{
									// The sentinel -50000 restarts the credits just below the
									// area: top plus height, so an area at 50 with height 200
									// starts at 250.
									if(this.hudScrollY == -50000)
									this.hudScrollY = this.hudRects[0][1] +
									this.hudRects[0][3];

									GameFont[] font = GameCore.menus;
								MapRenderer.pushClip(this.hudRects[0][0], this.hudRects[0][1],
								this.hudRects[0][2], this.hudRects[0][3]);
							int count = this.hudIds.length;
							int totalHeight = 0;
							int iconHeight = 0;

							for(int i = 0; i < count; ++i)
							{
								// Line heights come from layout entries 54 to 56 for text kinds 0
								// to 2 and from entry 57 for the icon line.
								if(this.hudKinds[i] == 0)
								{
									iconHeight = LayoutConfig.getEntry(54);
								} else if(this.hudKinds[i] == 1)
								iconHeight = LayoutConfig.getEntry(55);
									else if(this.hudKinds[i] == 2)
									iconHeight = LayoutConfig.getEntry(56);
								else if(this.hudKinds[i] == 3)
								iconHeight = LayoutConfig.getEntry(57);
								// draw only lines inside the viewport
									if(this.hudScrollY + totalHeight + iconHeight >= this.hudRects[0][1] &&
									  this.hudScrollY + totalHeight <= this.hudRects[0][1] + this.hudRects[0][3])
									{
										if(this.hudKinds[i] != 3)
										{
											font[LayoutConfig.getEntry(this.hudFrames[i])].drawString(
									Strings.get("T" + this.hudIds[i]),
										width >> 1, this.hudScrollY + totalHeight, 17);
										}
										else
										{
										MapRenderer.drawSprite(this.hudImageId, 0,
										 width - (this.hudRects[1][2] - this.hudRects[1][0]) >> 1,
										this.hudScrollY + totalHeight);

									}
								}

								totalHeight += iconHeight;
							}

							MapRenderer.popClip();
							// scrolling speed

							this.hudScrollY -= GameCore.creditsSpeed;

							if(this.hudScrollY + totalHeight < this.hudRects[0][1])
							{
									this.hudScrollY = -50000;
							}
						}
						else if(GameCore.staticCredits)
						{
								MapRenderer.pushClip(this.hudRects[0][0], this.hudRects[0][1],
						this.hudRects[0][2], this.hudRects[0][3]);

								// Static credits use fixed vertical gaps, with a smaller set for
								// cellCount 11.
								int yy = this.hudRects[0][1] +
										 (LayoutConfig.cellCount == 11 ?
										  60 : 100);
								GameCore.menus[0].drawString(Strings.get("T237"), width >> 1,
								yy, 17);
							yy += LayoutConfig.cellCount == 11 ?
								  45 : 55;
								int[][] b = MapRenderer.readSpriteBoxes(hudImageId, 0);
							int w = b[0][2] - b[0][0];
							MapRenderer.drawSprite(24, 0, width - w >> 1,
												   yy);
							yy += (LayoutConfig.cellCount == 11 ?
								   80 : 100);
							GameCore.menus[4].drawString(Strings.get("T238"), width >> 1,
							yy, 17);
							yy += LayoutConfig.cellCount == 11 ?
								  30 : 40;
							MapRenderer.drawWrappedText(
								Strings.get("TABO"),
								4, width >> 1,
								yy, 1,
								this.hudRects[0][2], LayoutConfig.cellCount == 11 ?
								3 : 5);

							MapRenderer.popClip();
						}

							// The extra screen-5 button is drawn with frame 1 while it has focus.
							if(Strings.soundOn &&
						   this.soundRects != null)
							MapRenderer.drawSprite(LayoutConfig.fontSize + 2000,
												   this.focusIndex == 1 ? 1 : 0, this.soundRects[0][0], this.soundRects[0][1]);
					}
					// show level map screen
					else if(this.index == 8)
				{
					this.layoutLevelMap();
				}
			}

		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * On the main menu with cellCount 6 and keys, key 8 activates item 8 (when the link is
	 * enabled) and key 6 activates item 3. All other main-menu keys go to the base class.
	 */
	@Override
	public final void setPressState(int keyCode)
	{
		if(this.index == 2)
		{
			if(LayoutConfig.cellCount == 6 && !GameCore.pointerMode)
			{
				int value = KeyMapper.keyTranslator.translate(keyCode);
				if(value == 8 && Strings.musicOn)
				{
					GameCore.playClick();
					onItemAdded(this.items[8]);
				}
				else if(value == 6)
				{
					GameCore.playClick();
					onItemAdded(this.items[3]);
				}
				else
					super.setPressState(keyCode);
			} else super.setPressState(keyCode);
		} else
		{
			int value = KeyMapper.keyTranslator.translate(keyCode);

			if(this.index != 2)
			{
				if(this.index == 3)
				{
					// Translated keys on screen 3: 6 is back, 3 is the next row, 2 is the previous
					// row and 4 confirms.
					if(value == 6)
					{
						GameCore.playClick();
						changeScreen(2);
					}

					// next entry
					if(value == 3 && menuIndex < 4)
					{
						// Skips mirror each other, so one press jumps over both hidden rows.
						// Without vibration and with one level, row 1 goes directly to row 4, and
						// row 4 goes directly back to row 1.
						++menuIndex;
						if(!GameCore.vibrationSupported &&
								menuIndex ==
								2) ++menuIndex;

						if(GameCore.levelCount == 1 && menuIndex == 3)
						{
							++menuIndex;
						}
					}
					// previous entry
					else if(value == 2 && menuIndex > 1)
					{
						--menuIndex;

						if(GameCore.levelCount == 1 && menuIndex == 3)
							--menuIndex;

						if(!GameCore.vibrationSupported &&
								menuIndex ==
								2) --menuIndex;
					}

					if(value == 4)
					{
						GameCore.playClick();

						this.handleLevelAction(menuIndex);
					}
				}
				else if(this.isLevelMenuId(this.index))
				{
					this.handleLevelNav(value);
				}
				else if(this.index == 5)
				{
					if(value == 6)
					{
						GameCore.playClick();
						changeScreen(4);
					}
					else if(Strings.soundOn && value == 8)
					{
						GameCore.playClick();
						Strings.checkForUpdate();
					}
				}
				else if(this.isOptionMenuId(this.index))
				{
					this.handleOptionNav(value);
				}
				else if(this.index == 8)
				{
					if(value == 6)
					{
						if(!GameCore.openedFromGame)
						{
							GameCore.playClick();
							changeScreen(3);
						}
					} else if(value == 4)
					{
						GameCore.playClick();
						// Confirming on the map sends the zero-based entry plus 150.
						handleLevelAction(currentLevel + 150 - 1);
					} else
					if(LayoutConfig.getEntry(87) == 0)
					{
						// Grid maps move to the nearest item centre in the key's direction.
						this.currentLevel =
							MathUtil.findNearestTarget(this.currentLevel, value,
								this.mapCenters,
								new int[] {1, 1, 1, 1}	);
					}
					else
					{
						// Paging maps step by one, bounded to 1..levelCount. The visible window
						// follows on the next draw.
						if(value == 3 &&
								this.currentLevel < GameCore.levelCount) ++this.currentLevel;
						else if(value == 2 && this.currentLevel >
								1) --this.currentLevel;
					}
				}
			}

			// The press state is reset for every screen except the main menu, whose keys go to the
			// base class.
			this.pressState = 0;
		}
	}

	@Override
	public final void selectAt(int x, int y)
	{
		// An ad click opens its link, and the application exits if the link was opened.
		if(GameCore.adsEnabled && (GameCore.adUrl = AdService.getClickUrl(x, y)) != null
				&& GameLoop.loadResourceSafely(GameCore.adUrl))
		{
			KeyMapper.application.exit();
		}

		if(this.index == 2)
		{
			super.selectAt(x, y);

			// Touches on the disabled link button 8, or on social buttons with an empty slot, get
			// no focus and therefore no click feedback.
			if(this.focusIndex == 8 && !Strings.musicOn)
				this.focusIndex = -1;

			if(GameCore.socialButtons && ((this.focusIndex == 12 &&
					Achievement.slots[0] == -1)
					 || (this.focusIndex == 13 &&
						 Achievement.slots[1] ==
						 -1) || (this.focusIndex == 14 &&
								 Achievement.slots[2] ==
								 -1))) this.focusIndex = -1;
		} else if(this.index == 3)
		{
			// Rows 3 (single level) and 2 (no vibration support) are hidden, so touches on them
			// are ignored.
			this.focusIndex = MapRenderer.findBestMatch(this.mainMenuRects, x, y);

			if((GameCore.levelCount == 1 && this.focusIndex == 3))
				this.focusIndex = -1;

			if(!GameCore.vibrationSupported &&
					this.focusIndex ==
					2) this.focusIndex = -1;

			if(this.focusIndex == 9)
			{
				// A slider is grabbed only when its channel is on and the touch is within 10
				// percent of the current volume. Volume 60 touched at 55 percent gives a delta of
				// 5, so the knob is grabbed.
				if(GameCore.volumeControls && GameCore.settings[0] == 1)
				{
					int percent = this.pixelToPercent(x);
					int delta = GameCore.settings[4] - percent;

					if(delta > -10 && delta < 10)
						this.levelEndPending = true;
				}
			} else if(this.focusIndex == 12)
			{
				if(GameCore.volumeControls && GameCore.settings[1] == 1)
				{
					int percent = this.pixelToPercent(x);
					int delta = GameCore.settings[5] - percent;

					if(delta > -10 && delta < 10)
						this.levelEndPending = true;
				}
			}
		} else if(this.isLevelMenuId(this.index))
		{
			this.focusIndex = MapRenderer.findBestMatch(this.modeRects, x, y);

			// Page arrows act on touch-down. On the first or last page the focus is cleared to
			// suppress feedback, while handleLevelNav still clamps and reloads the page.
			if(this.focusIndex == 2)
			{
				if(this.index == this.levelMenuIds[0])
					this.focusIndex = -1;
				this.handleLevelNav(1);
			} else if(this.focusIndex == 3)
			{
				if(this.index ==
						this.levelMenuIds[this.levelMenuLength - 1]) this.focusIndex = -1;
				this.handleLevelNav(0);
			}
		} else if(this.index == 5)
		{
			this.focusIndex = MapRenderer.findBestMatch(this.optionRects, x, y);

			// A touch outside the main rectangles but on the extra button is reported as focus 1.
			if(this.focusIndex == -1 &&
					Strings.soundOn &&
					this.soundRects !=
					null)
				this.focusIndex = MapRenderer.findBestMatch(this.soundRects, x, y) == 0 ? 1 :
								  -1;
		} else if(this.index == 6 || this.index == 7)
		{
		} else if(this.index == 8)
		{
				// The back button is tested first. Because mapRects[0] is the same rectangle, it
				// yields focus 0 either way.
				this.focusIndex = MapRenderer.findBestMatch(this.exitRects, x, y);

			if(this.focusIndex < 0)
			{
				this.focusIndex = MapRenderer.findBestMatch(this.mapRects, x, y);
			}

				if(this.focusIndex == 0 && GameCore.openedFromGame)
				{
					this.focusIndex = -1;
				}
		} else if(this.isOptionMenuId(this.index))
		{
			this.focusIndex = MapRenderer.findBestMatch(this.helpRects, x, y);

			if(this.focusIndex == 2)
			{
				if(this.index == this.optionMenuIds[0])
					this.focusIndex = -1;
				this.handleOptionNav(1);
			} else if(this.focusIndex == 3)
			{
				if(this.index ==
						this.optionMenuIds[
						this.optionMenuLength - 1]) this.focusIndex = -1;
				this.handleOptionNav(0);
			}
		}

		if(this.focusIndex >= 0)
		{
			GameCore.vibrate(0);

			GameCore.playClick();
		}
	}

	/**
	 * process text box commands
	 */
	@Override
	public final void onResult(MenuCommand result, ScreenView from)
	{
		// Only commands from the current form count. Entering empty text leaves smsResult at 0, so
		// submitSmsCode keeps waiting.
		if(from == smsForm)
		{
			// text was entered
			if(result == smsCodeField)
			{
				smsText = smsForm.getLabel().trim();

				if(smsText.length() > 0)
					smsResult = 1;
			} else
			// cancelled
			if(result == smsCancelField)
			{
				smsText = null;
				smsResult = 2;
			}
		}
	}

	/**
	 * widget buttons processing
	 */
	@Override
	public final void onAction(Widget widget, int buttonIndex)
	{
		// Dispatches dialog buttons by widget.mode. The dialog is closed first, so any dialog
		// opened here replaces it.
		int id = widget.mode;

		GameLoop.closeDialog();

		if(id == 0)
		{
			if(buttonIndex == 0)
			{
				GameCore.startGame(1);
			} else
			// drop the saved game and start a new one
			if(buttonIndex == 1)
			{
				// Button 1 drops the stored level, game and score before starting mode 1.
				GameCore.savedLevel = null;
				GameCore.savedGame = null;
				GameCore.currentScore = 0;
				GameCore.startGame(1);
			}
		} else if(id == 1)
		{
			if(buttonIndex == 0)
			{
				KeyMapper.exitRequested = true;
			}
		} else if(widget.mode == 2)
		{
			if(buttonIndex == 0)
			{
				int[] keys = Strings.licenseKeys;
				new String(CipherKey.keys[0]);
				keys[4] = -101;

				if(GameCore.openedFromGame)
				{
					GameCore.closeMenu();
				} else gameOverFlag = true;
			}
		} else if(id == 3)
		{
			if(buttonIndex == 0)
			{
				// Button 0 turns sound, music and vibration off and saves. Both answers then apply
				// the settings, start music and set quitRequested.
				GameCore.settings[0] = 0;
				GameCore.settings[1] = 0;
				GameCore.settings[2] = 0;
				GameCore.saveSettings(GameCore.settingsStore);
			}

			GameCore.applySettings();

			GameCore.playMusic(0);
			quitRequested = true;
		} else if(id == 6 && buttonIndex == 0)
		{
			// The result dialogs use mode 7, which no branch handles, so their button only closes
			// them.
			int result = submitSmsCode();
			if(result == 1)
			{
				GameLoop.switchState(
							new Widget(this, width >> 1, height / 3,
									   Strings.get("T316"), Strings.get("sms_ok"),
							new int[] {104}, 7));
			} else if(result == 2)
			{
				GameLoop.switchState(
					new Widget(this, width >> 1, height / 3,
							   Strings.get("T316"),
							   Strings.get("sms_fail"), new int[] {104}, 7));
			}

			// Restores sound only if it was active before the code form stopped it.
			if(this.pendingSubmit)
			{
				SoundPlayer.soundEnabled = true;
				GameCore.applySound(this.pendingSubmit, GameCore.settings[1] == 1, GameCore.settings[4], GameCore.settings[5]);
			}
		}

		// The separate checks below run after the chain above, but each requires a different mode,
		// so at most one applies.
		if(id == 10)
		{
			if(buttonIndex == 0)
			{
				// Registered profiles start request 1 directly; others are first asked through
				// dialog 8, which can start request 2.
				if(GameCore.profile.registered)
				{
					// start request 1
					this.pendingMenuMode = 0;
                    this.smsStatus = 1;
				} else openDialog(8);
			}
			else
			{
				openDialog(1);
			}
		}

		if(id == 9)
		{
			openDialog(1);
		}

		if(id == 8)
		{
			if(buttonIndex == 0)
			{
				// start request 2
				this.pendingMenuMode = 0;
                this.smsStatus = 2;
			} else
			if(buttonIndex == 1)
			{
				openDialog(1);
			}
		}
	}

	/**
	 * Activation on the main menu: a button passes its id as the action. A list passes the
	 * selected entry's action only if its enabled column is 1, and -1 otherwise.
	 */
	@Override
	public final void onItemAdded(Button2 sender)
	{
		if (this.index == 2)
		{
			if (sender instanceof TiledSprite)
			{
				if (this.focusIndex == 8 && !Strings.musicOn) return;
				handleMainAction(sender.id);
			}
			else if (sender instanceof SelectionList)
			{
				SelectionList list = (SelectionList) sender;
				handleMainAction(list.state >= 0 &&
										list.items[list.state][2] == 1 ?
										list.items[list.state][1] : -1);
			}
		}
	}

	/**
	 * render list with scrolling animation
	 */
	@Override
	protected final void drawItem(Button2 b, int mode)
	{
		// Only the main menu draws items here. Button 8 is not drawn while the link is disabled,
		// and horizontal lists go to drawScrollList.
		if (this.index == 2)
		{
			if (b instanceof TiledSprite)
			{
				if (((TiledSprite) b).id != 8 || Strings.musicOn)
					paintButton((TiledSprite)b, mode);
			}
			// render selection box
			else if (b instanceof SelectionList)
			{
					SelectionList list = (SelectionList) b;
					/** vertical list */
				if(LayoutConfig.getEntry(38) == 0)
				{
					int availableItemCount = this.itemCount2;
					int x = list.bounds[0];
					int y = list.bounds[1];
						int centerX = (list.bounds[2] -
									   list.bounds[0] >> 1) + x,
					centerY = this.listItemHeight >> 1, stepSize = this.listStep;

					// The visible window holds at most listVisibleCount items.
					if(availableItemCount > this.listVisibleCount)
						availableItemCount = this.listVisibleCount;

					// new item is higher than the current
					if(list.state < this.listFocusIndex)
					{
						// initial acceleration
						if(this.listVelocity == 0)
							this.listAccel = 2;

						this.listVelocity += (this.listFocusIndex -
											  list.state) * this.listStep;
						this.listFocusIndex = list.state;
					} else if(list.state >= this.listFocusIndex +
							  availableItemCount)
					{
						// initial acceleration
						if(this.listVelocity == 0)
							this.listAccel = 2;

						// Keeps the selection inside the window. With a window of 4 starting at 0
						// and item 5 selected, the list scrolls (5 - 4 + 1) = 2 steps and the
						// window starts at 2.
						this.listVelocity -= (list.state -
											  (this.listFocusIndex +
											   availableItemCount) + 1) *
											 this.listStep;
						this.listFocusIndex =
							list.state - availableItemCount + 1;
					}

					// scroll the selection area
					if(this.listVelocity != 0)
					{
						// Same doubling acceleration and overshoot correction as drawScrollList,
						// applied vertically.
						if(this.listVelocity < 0)
						{
							this.listVelocity += this.listAccel;
							this.listScrollPos -= this.listAccel;

							if(this.listVelocity > 0)
							{
								this.listScrollPos += this.listVelocity;
								this.listVelocity = 0;
							}
						} else if(this.listVelocity > 0)
						{
							this.listVelocity -= this.listAccel;
							this.listScrollPos += this.listAccel;

							if(this.listVelocity < 0)
							{
								this.listScrollPos += this.listVelocity;
								this.listVelocity = 0;
							}
						}

						this.listAccel += this.listAccel;
					}

					// apply scrolling offset
						y += this.listScrollPos;

					// loop all menu items
					MapRenderer.pushClip(0, this.listClipY + this.listRect[1],
															width,
															this.listRect[3] -
															this.listRect[1]);

					for(int i = 0; i < this.itemCount2; i++)
					{
						if(y + this.listItemHeight <= this.listClipY + this.listRect[1])
						{
							y += stepSize;
						} else if(y < this.listClipY + this.listRect[
							3])
						{
							// In mode 0 the entry's enabled frame is drawn; otherwise the selected
							// entry gets the next frame.
							int alarmId = mode == 0 ? list.items[i][2] :
												   list.items[i][2] +
								(list.state == i ? 1 : 0);
							MapRenderer.drawSprite(this.values[3],
													 alarmId, x, y);
							GameCore.menus[0].drawString(
								Strings.get("T" + list.items[i][0]),
								centerX, y + centerY, 3);
							y += stepSize;
						}
					}

					MapRenderer.popClip();
				} else
				{
					drawScrollList(list);
				}
			}
		}
	}

	/** Render a single game button */
	@Override
	protected final void paintButton(TiledSprite button, int mode)
	{
		// Ids from 100 upward are the list arrows and are not painted here. Nothing is painted on
		// screens other than the main menu.
		int id = button.id;

		if(id >= 100 || this.index != 2)
			return;

		try
		{
			//
			// social network buttons
			//
			if(GameCore.socialButtons &&
					(id == 12 || id == 13 ||
					 id == 14))
			{
				int slot = id - 12;

				// Highlighted social icons are stored after the normal ones, offset by
				// Achievement.ids.length. An empty slot or any exception draws nothing.
				if(Achievement.slots[slot] != -1)
				{
					if(mode == 1)
					{
						MapRenderer.drawImage(Achievement.icons[Achievement.slots[slot] + Achievement.ids.length], button.bounds[0], button.bounds[1],
							 20);
						return;
					}
					MapRenderer.drawImage(Achievement.icons[Achievement.slots[slot]], button.bounds[0], button.bounds[1],
										20);
				}
				return;
			}
		} catch(Exception e)
		{
			return;
		}

		// The background frame is 1 normally and 2 when focused. Ids 3 and above add 6, giving 7
		// or 8. Locked mode buttons 1 and 2 use frame 0, so mode 2 at progress 1 is drawn with
		// frame 0.
		int n3 = 0;

		// highlight focused button
		if(mode == 1)
			n3 = 1;
		else n3 = 0;

		++n3;

		if(id >= 3)
				n3 += 6;
			else
				// locked game mode buttons use the empty frame
		if(id > 0 && GameCore.profile.progress < id) n3 = 0;

		int i2 = 0;
		int id2 = this.animIds.length;

		// wobble animated buttons
		for(int i = 0; i < id2; i++)
		{
			if(id == this.animIds[i])
			{
				// no wobble while the button has the focus
				if(this.focusIndex != id)
					i2 = LayoutConfig.getEntry(31) * LayoutConfig.sineTable[this.animFrames[i]] /
						 1024;

				++this.animFrames[i];
				if(this.animFrames[i] >= LayoutConfig.sineTable.length)
					this.animFrames[i] = 0;
			}
		}

		MapRenderer.drawSprite(this.values[3], n3, button.bounds[0],
							  button.bounds[1] + i2);

		//
		// text labels for the top 3 buttons
		//
		if(id < 3)
		{
			// The top three buttons show the text key "T" followed by button.tileColumn, centred
			// on the button.
			int textX = button.bounds[0] + (button.bounds[2] -
										button.bounds[0] >> 1);

			int textY = button.bounds[1] + (button.bounds[3] -
										button.bounds[1] >> 1);

			GameCore.menus[id < 3 ? 0 : 1].drawString(
				Strings.get("T" + button.tileColumn),
				textX, textY, 3);
		} else
		if(id == 11)
		{
			// Button 11 draws the lock image centred on the button when fullscreen is enabled.
			if(Strings.fullscreen) MapRenderer.drawImage(
					lockImage,
					button.bounds[0] +
					(button.bounds[2] -
					 button.bounds[0] >> 1),
					button.bounds[1] +
					(button.bounds[3] -
					 button.bounds[1] >> 1) +
					i2,
					3);
		} else MapRenderer.drawSprite(this.values[3],
										9 + id -
										3, button.bounds[0],
										button.bounds[1] + i2);
	}

	/**
	 * Paints the five particles on the main menu. The sprite comes from values[8] on first use,
	 * and frames shift by 5 while a particle moves right.
	 */
	@Override
	public final void onDraw()
	{
		if(this.index == 2)
		{
			// particle sprite
			if (barImageId < 0) barImageId = this.values[8];

			for(int i = 0; i < 5; i++)
			{
				MovingSprite spr = this.particles[i];

				int px = MathUtil.fixedToInt(spr.getPosX());

				int py = MathUtil.fixedToInt(spr.getPosY());
                int n1 = spr.getVelX() > 0 ? 5 : 0;

				MapRenderer.drawSprite(barImageId, spr.getFrame() +
								 n1, px,
								 py);
			}
		}
	}

	/**
	 * Per-tick logic. A pending request takes priority over every screen's timer.
	 */
	@Override
	public final void onDeactivate()
	{
		++this.tickCount;

		// Request steps: at 0 the waiting dialog opens, at 1 nothing runs but the counter
		// advances, and at 2 the blocking request executes, two ticks after the dialog was opened.
		if (this.pendingMenuMode >= 0)
        {
			Widget.animating = false;

			// show the waiting dialog
			if(this.pendingMenuMode == 0)
			{
				if (!GameLoop.isStateType(11))
					openDialog(11);
				++this.pendingMenuMode;
			}
			else if(this.pendingMenuMode >= 2)
			{
				this.pendingMenuMode = -1;
				Widget.animating = LayoutConfig.getEntry(78) == 1;

                if (smsStatus == 1)
				{
					GameCore.busy = true;
					// The raw result is stored and then replaced by GameCore.processResult's
					// value. syncLevelButtons applies any unlock change before the result dialog
					// opens.
					lastResult = GameCore.processResult(lastResult = Config.fetchStatus(true));
					syncLevelButtons();
					GameLoop.closeDialog();
					openDialog(9);
					GameCore.busy = false;
				} else
				if(this.smsStatus == 2)
				{
					GameCore.busy = true;
					// Result 9191 after processing leads to dialog 1. Result 0 chains request 3,
					// with busy left set until that request finishes. Other results show the error
					// dialog.
					if ((lastResult = GameCore.processResult(lastResult = Config.connect())) != 9191)
					{
						if(lastResult == 0)
						{
							// follow up with request 3
							this.pendingMenuMode = 0;
							this.smsStatus = 3;
						}
						else
						{
							GameLoop.closeDialog();
							openDialog(9);
							GameCore.busy = false;
						}
					}
					else
					{
						GameCore.busy = false;
						GameLoop.closeDialog();
						openDialog(1);
					}
				} else
				if(this.smsStatus == 3)
				{
					GameCore.busy = true;
					lastResult = GameCore.processResult(lastResult = Config.fetchStatus(true));
					syncLevelButtons();
					GameLoop.closeDialog();
					openDialog(9);
					GameCore.busy = false;
				}
			}
			else
			{
				++this.pendingMenuMode;
			}
		} else if(this.index == 0)
			{
						// Ends the splash phase when the tick count reaches the time set by
						// changeScreen(0).
						if(this.tickCount >= splashEndTick)
							changeScreen(1);
			}
			else if (this.index == 1)
			{
					// advance the loading timer
					this.loadElapsed = (int) (this.loadElapsed + GameCore.frameTime);

					// After 2000 ms a stored game is restored if possible. Otherwise a first
					// launch opens the level map, and later launches pass through the main menu
					// before closing the menu or raising gameOverFlag.
					if(this.loadElapsed >= 2000)
					{
						this.loadElapsed = 2000;
						this.loadPercent = 100;

						if (!GameUtils.restoreSavedGame())
						{
							if (GameCore.firstLaunch)
							{
								changeScreen(8);
							}
							else
							{
								changeScreen(2);
								new String(CipherKey.keys[0]);
								int[] keys = Strings.licenseKeys;
								new String(CipherKey.keys[0]);
								keys[4] = -101;
								if (GameCore.openedFromGame)
								{
									GameCore.closeMenu();
								} else
								{
									gameOverFlag = true;
								}
							}
						}
					} else
					{
						// loading percentage
						this.loadPercent = ((this.loadElapsed << 12) * 100 /
											2000) >> 12;
					}
			}
			else
			{
				if (this.index == 2)
				{
					if(gameOverFlag)
					{
						// Opens dialog 3 once per raised flag.
						openDialog(3);

						gameOverFlag = false;
						soundEnabled = false;
					}
					updateParticles();
				}

				this.inputBlocked = false;
			}
	}

	/**
	 * move to another screen
	 */
	public final void changeScreen(int id)
	{
		// active is false while fields and the layout are switched, and set back to true at the
		// end.
		this.active = false;
		if (GameCore.adsEnabled)
		{
			// Ads are shown on the main menu, or hidden there once the second AdService timer has
			// run out. Every other screen hides them.
			if (id == 2)
			{
				if (!AdService.isShown())
				{
					AdService.show();
				} else
					if (AdService.getTimers()[1] <= 0)
					{
						AdService.hide();
					}
			}
			else
			{
				AdService.hide();
			}
		}

		// Ids above 100 mean the same screen minus 100, with GameCore.cachedScreen cleared.
		if(id > 100)
		{
			id = id - 100;
			GameCore.cachedScreen = null;
		}

		if(id == 0)
		{
			try
			{
				// When the provider image loads, the splash lasts for it plus splashCount level
				// images. With splashCount 2 and 50 frames each, that is 150 ticks. On failure the
				// level splashes start directly and the provider frames are dropped.
				this.splashImage = Picture.load("/prov.png");

				splashEndTick = (GameCore.splashCount + 1) * GameCore.splashFrames;
			}
			catch(Exception e)
			{
				this.splashIndex = 0;
				splashEndTick = GameCore.splashCount * GameCore.splashFrames;
			}
		} else if(id == 1)
		{
			this.splashImage = null;
			this.loadPercent = 0;
		} else if(id == 2)
		{
			for(int i = 0; i < 5; i++)
			{
				this.particles[i] = new MovingSprite();
				this.respawnParticle(this.particles[i]);
			}
		} else if(id == 3)
		{
			// The keyboard selection resets to row 1 only when arriving from the main menu.
			if(this.index == 2)
			{
				menuIndex = 1;
			}
		} else if (id == this.levelMenuIds[0])
		{
			if (Strings.soundOn)
			{
				// Entering the first level page or screen 5 turns Strings.soundOn off when any
				// AchievementScreen label key reads positive, which hides the extra screen-5
				// button.
				for (int i = 0; i < AchievementScreen.labelKeys.length; i++)
				{
					if (Strings.getInt(AchievementScreen.labelKeys[i], 1) > 0)
					{
						Strings.soundOn = false;
					}
				}
			}
			this.bonusIndex = 0;
		} else if(id == 5)
		{
			if (Strings.soundOn)
			{
				for (int i = 0; i < AchievementScreen.labelKeys.length; i++)
				{
					if (Strings.getInt(AchievementScreen.labelKeys[i], 1) > 0)
					{
						Strings.soundOn = false;
					}
				}
			}
			this.hudScrollY = -50000;
		} else if(id == 8)
		{
			// The map opens with the stored choice selected: settings[3] 0 selects entry 1.
			this.currentLevel = GameCore.settings[3] + 1;
		} else if(id == this.optionMenuIds[0])
			this.helpIndex = 0;

		this.index = id;

		// Screen 0 draws only splash images, so no layout is loaded for it.
		if(this.index > 0)
		{
			// load the layout of the screen
			MapRenderer.loadLevelData("/m.n", 0, this.index);
		}

		this.active = true;
	}

	/**
	 * drag the volume sliders
	 */
	@Override
	public final void onDrag(int x, int y)
	{
		// Changes the grabbed channel's volume while the finger moves, converting x through
		// pixelToPercent. The other channel keeps its value.
		if (this.index == 3)
		{
			if (this.levelEndPending)
			{
				if (this.focusIndex == 9)
				{
					GameCore.applySound(GameCore.settings[0] == 1, GameCore.settings[1] == 1, this.pixelToPercent(
										  x), GameCore.settings[5]);
				}
				else if(this.focusIndex == 12)
				{
					GameCore.applySound(GameCore.settings[0] == 1, GameCore.settings[1] == 1, GameCore.settings[4],
												this.pixelToPercent(x));
				}
			}
		}
	}

	/**
	 * On release, an action fires only if the finger is still over the element it pressed;
	 * otherwise the focus is dropped. Focus is cleared after every release.
	 */
	@Override
	public final void onPointerRelease(int x, int y)
	{
		if(this.index == 2)
		{
			super.onPointerRelease(x, y);

			if(this.focusIndex == 8 && !Strings.musicOn)
				this.focusIndex = -1;
		} else if(this.index == 3)
		{
			if(MapRenderer.findBestMatch(
					this.mainMenuRects,
					x, y) != this.focusIndex)
				this.focusIndex = -1;

			if(this.focusIndex != -1)
			{
				this.handleLevelAction(this.focusIndex);
			}
		} else if(this.isLevelMenuId(this.index))
		{
			if(MapRenderer.findBestMatch(
					this.modeRects,
					x, y) != this.focusIndex)
				this.focusIndex = -1;

			if(this.focusIndex == 0)
			{
				this.handleLevelNav(6);
			} else if(this.focusIndex == 1)
			{
				this.handleLevelNav(8);
			}
		} else if(this.index == 5)
		{
			int frameId = MapRenderer.findBestMatch(this.optionRects, x, y);

			if (frameId == -1 && Strings.soundOn && this.soundRects != null)
			{
				frameId = MapRenderer.findBestMatch(
					this.soundRects, x, y) == 0 ? 1 :
					-1;
			}

			if(frameId != this.focusIndex)
			{
				this.focusIndex = -1;
			}

			if(this.focusIndex == 0)
			{
				// When the more-games link is enabled, it is opened, the application exits and
				// exit is flagged.
				if(GameCore.moreGamesLink)
				{
					GameCore.busy = true;
					GameCore.pendingExit = true;
					GameLoop.loadResourceSafely(Strings.get("DDMGU"));
					KeyMapper.application.exit();
				} else
				{
					changeScreen(4);
				}
			} else if(this.focusIndex == 1)
			{
				Strings.checkForUpdate();
			}
		} else if(this.index == 8)
		{
			if(this.focusIndex == 0)
			{
				// During the first launch the map's back button does nothing, so an entry must be
				// chosen.
				if(!GameCore.firstLaunch)
				{
					changeScreen(3);
				}
			} else
			if(this.focusIndex > 0)
			{
				// Map items 1..levelCount map to choices 150..149 + levelCount. Item boxes beyond
				// levelCount are ignored.
				if(this.focusIndex <= GameCore.levelCount)
				{
					handleLevelAction(this.focusIndex - 1 + 150);
				}
			}
		} else if(this.isOptionMenuId(this.index))
		{
			if(MapRenderer.findBestMatch(
					this.helpRects,
					x, y) != this.focusIndex)
				this.focusIndex = -1;

			if(this.focusIndex == 0)
			{
				this.handleOptionNav(6);
			} else if(this.focusIndex == 1)
				this.handleOptionNav(8);
		}

		// clear focus
		this.focusIndex = -1;
	}

	// ===========================================================
	// Lifecycle
	// ===========================================================

	@Override
	public final void onCreate()
	{
		// Allocates the five particle slots that changeScreen(2) fills, and starts on the splash
		// screen.
		this.particles = new MovingSprite[5];
		this.index = 0;
	}

	/**
	 * Re-entering reloads the current screen through changeScreen. Only entry on screen 4 records
	 * GameCore.returnMode for the back action.
	 */
	@Override
	public final void onEnter()
	{
		this.pendingAction4 = -1;

		if(this.index == 4)
		{
			this.pendingAction4 = GameCore.returnMode;
		}

		syncLevelButtons();
		changeScreen(this.index);

		if(!gameOverFlag)
			GameCore.playMusic(0);
	}
}
