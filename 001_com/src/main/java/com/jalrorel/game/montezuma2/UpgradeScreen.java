/*
 * Runs the upgrade shop, where coins buy levels for sixteen items split into three groups of 7, 6
 * and 3 (global indexes 0–6, 7–12 and 13–15). Each item has a current level and an unlocked
 * maximum; applyBonus raises the maximum, and purchases raise the current level up to it, or past
 * it in the free version. Mode 0 paints the items over a fixed background and moves a focus marker
 * between precomputed points; mode 1 paints a scrolling list in itemOrder order, with drag,
 * momentum and row snapping worked out in onPaint. Presses and keys go through tryPurchase to
 * showDialog, whose popups call back into onEvent, which calls purchase to change levels, start
 * the coin and icon animations, rebuild focus or order, and save the game. save and the byte[]
 * constructor pack each item's level and maximum into one int.
 */
package com.jalrorel.game.montezuma2;

public class UpgradeScreen extends BaseScreen
{
    /**
     * Read in enter: in the free version, a value of 3 or more opens a purchase for a random item
     * and puts the counter back to 0.
     */
    public static int retries = 0;

    /**
     * Set by showDialog and cleared by onEvent (and by the store-billing branch); while true,
     * neither the focus marker nor the back button is painted.
     */
    public static boolean popupOpen;

    /**
     * One row per item of the group and one column per current level: raising an item from level L
     * to L+1 costs column L, so an item at level 2 pays 200.
     */
    public static int[][] firstGroupCosts = {{80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300},
            {80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300}};
    public static int[][] secondGroupCosts = {{80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300},
            {80, 120, 200, 300}, {80, 120, 200, 300}};
    public static int[][] thirdGroupCosts = {{80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300}};
    /**
     * Same shape as the cost tables, one row per item and one value per level.
     */
    public static final int[][] firstGroupEffects = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {6, 9, 12, 15}, {0, 3, 7, 10},
            {1000, 1500, 2500, 3000}, {9, 36, 56, 83}};
    public static final int[][] secondGroupEffects = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {3, 5, 7, 10}, {10, 15, 20, 25},
            {15000, 20000, 25000, 30000}};
    public static final int[][] thirdGroupEffects = {{5, 6, 7, 8}, {15000, 20000, 25000, 30000}, {10, 15, 50, 60}};
    /**
     * applyBonus looks for an id in each row; the column where it is found, plus one, becomes the
     * item's minimum maximum level. Some ids sit in several rows, e.g. 9 in rows 4 and 6 here and
     * 2 in both this table and the third, so one bonus can unlock several items.
     */
    public static final int[][] firstGroupIds = {{25, 41, 70, 96}, {2, 23, 27, 77}, {7, 17, 47, 81}, {24, 33, 63, 85},
            {9, 20, 38, 76}, {21, 30, 58, 87}, {9, 36, 56, 83}};
    public static final int[][] secondGroupIds = {{1, 8, 29, 60}, {12, 21, 43, 91}, {3, 16, 45, 80}, {14, 35, 68, 90},
            {6, 26, 66, 88}, {14, 49, 74, 93}};
    public static final int[][] thirdGroupIds = {{2, 12, 22, 32}, {5, 15, 25, 35}, {3, 13, 23, 33}};

    /**
     * Static, so it is shared by all instances; it sets the row order of the mode 1 list, the
     * painting order in drawItems2 and the candidate order in pickRandomItem, and is rewritten by
     * fillFallbackOrder and refillItemOrder.
     */
    private static final int[] itemOrder = new int[]{13, 14, 5, 6, 10, 11, 3, 0, 12, 2, 8, 9, 1, 15, 4, 7};

    /**
     * Current bought level per item, 0 to 4; in memory only the low four bits are used, except
     * inside save.
     */
    public int[] levelsA = new int[7];
    public int[] levelsB = new int[6];
    public int[] levelsC = new int[3];
    /**
     * Highest level the player may buy per item; applyBonus raises it, and the byte[] constructor
     * keeps it at or above the current level.
     */
    public int[] maxLevelsA = new int[7];
    public int[] maxLevelsB = new int[6];
    public int[] maxLevelsC = new int[3];
    /**
     * Action of the last dialog opened; showDialog copies it into previousDialogType so the
     * payment popup's back choice can reopen the dialog that led to it.
     */
    private int lastDialogType = -1;
    /**
     * Right shift applied to tick for the blink animations; at 1 they advance once every two
     * onPaint calls.
     */
    private int blinkRate = 1;
    /**
     * Per-item vertical offset added to an icon in mode 0; negative while the icon drops into
     * place after a purchase, then held at 0.
     */
    private int[] slideOffsets;
    /**
     * Scratch buffer for pickRandomItem, created on first use and reused.
     */
    private static int[] candidates = null;

    public GameImage2 background;

    /**
     * Number of levels bought over all items; drawProgress turns it into three fill bars and a
     * badge.
     */
    public int totalPurchases;
    /**
     * Real balance, reduced at the moment of purchase; the painted number follows it through
     * displayedCoins.
     */
    public int coins;
    /**
     * Per-item drop speed in pixels per second, raised each frame in onPaint until the icon lands.
     */
    private int[] slideSpeeds;
    /**
     * Zero-based global index of the item the open dialogs act on, or -1 when there is none.
     */
    private int selectedItem;
    /**
     * In mode 0 an index into focusPoints (button slots first, icon slots after); in mode 1 a row
     * position in itemOrder; -1 when nothing can take focus.
     */
    private int focusIndex;
    private int tick;
    /**
     * Grows by one on frames where the tick bit is set; its bit 2 drives the blink of the item the
     * current level asks for.
     */
    private int blinkPhase = 0;
    /**
     * List viewport as left, top, right, bottom; used as the clip rectangle, the drag hit area and
     * the scrollbar range.
     */
    private int[] barRect;
    /**
     * Centre points the marker can jump between; a null entry means that slot cannot take focus.
     */
    private int[][] focusPoints;
    private int[][] iconRects;
    private int[][] cellRects;
    /**
     * Offset from a badge or row origin to the point where a level number is drawn.
     */
    private int textOffsetX;
    private int textOffsetY;
    /**
     * Becomes true once a drag has moved more than 10 pixels; until then the press still counts as
     * a tap on a row.
     */
    private boolean scrollStarted;
    /**
     * Largest scrollOffset, set in enter as (16 - visibleRows) * cellHeight.
     */
    private int maxScroll;
    /**
     * Pointer y already applied to scrollOffset; onPaint scrolls by its difference from dragY2.
     */
    private int lastY2;
    /**
     * Last non-zero per-frame drag step; onPaint seeds momentum from it when the list must snap to
     * a row.
     */
    private int dragDelta;
    public int mode;
    /**
     * Coin number on screen; it counts down toward coins while pendingCoins is positive.
     */
    private int displayedCoins;
    /**
     * Coins already spent but not yet subtracted from displayedCoins.
     */
    private int pendingCoins;
    private int moneyX;
    private int moneyY;
    private int rowX;
    private int visibleRows;
    private int listX;
    private int listY;
    private int cellHeight;
    private int cellWidth;
    private int rowGap;
    private int panelWidth;
    private int panelHeight;
    private int iconX;
    private int iconOffsetY;
    private int iconWidth;
    private int barX;
    private int barPieceHeight;
    /**
     * Pixels the scrollbar thumb can move, equal to the viewport height minus the thumb height.
     */
    private int barTravel;
    private int dragY2;
    /**
     * Pixels the list is scrolled, kept between 0 and maxScroll.
     */
    private int scrollOffset;
    /**
     * True while a press that began inside the viewport stays inside it.
     */
    private boolean dragging;
    /**
     * Per-frame snap step in pixels; onPaint doubles it each frame until the list lines up with a
     * row.
     */
    private int momentum;
    /**
     * Set when a press lands in the list and cleared when a drag starts, so onReleaseAt can tell a
     * tap from a scroll.
     */
    private boolean pendingScroll;
    private int previousDialogType;
    /**
     * Holds a tutorial stage index from showTutorialTip, not an item; onEvent marks that stage as
     * seen. -1 means none.
     */
    private int pendingPurchase = -1;


    /**
     * Starts a blank profile with no coins, no bought levels and nothing unlocked.
     */
    public UpgradeScreen()
    {
        totalPurchases = 0;
        for (int i = 0; i < 7; i++)
        {
            this.levelsA[i] = 0;
            this.maxLevelsA[i] = 0;
        }
        for (int i = 0; i < 6; i++)
        {
            this.levelsB[i] = 0;
            this.maxLevelsB[i] = 0;
        }
        for (int i = 0; i < 3; i++)
        {
            this.levelsC[i] = 0;
            this.maxLevelsC[i] = 0;
        }
    }

    /**
     * Restores what save wrote, in the same order: coins, totalPurchases, then one int array per
     * group. Each stored int carries the maximum in the bits above 4 and the current level in the
     * low four bits, so 50 (0x32) gives maximum 3 and level 2.
     */
    public UpgradeScreen(byte[] data)
    {
        DataBuffer dis = new DataBuffer(data);
        this.coins = dis.readInt();
        this.totalPurchases = dis.readInt();
        this.levelsA = dis.readIntArray();
        this.levelsB = dis.readIntArray();
        this.levelsC = dis.readIntArray();

        for (int i = 0; i < 7; i++)
        {
            // Cleared first because shifting a negative value right gives a negative maximum.
            if (this.levelsA[i] < 0)
            {
                this.levelsA[i] = 0;
            }
            this.maxLevelsA[i] = this.levelsA[i] >> 4;
            this.levelsA[i] &= 15;
            // Keeps the rule that an item's maximum is never below its current level.
            if (this.maxLevelsA[i] < this.levelsA[i])
            {
                this.maxLevelsA[i] = this.levelsA[i];
            }
        }
        for (int i = 0; i < 6; i++)
        {
            if (this.levelsB[i] < 0)
            {
                this.levelsB[i] = 0;
            }
            this.maxLevelsB[i] = this.levelsB[i] >> 4;
            this.levelsB[i] &= 15;
            if (this.maxLevelsB[i] < this.levelsB[i])
            {
                this.maxLevelsB[i] = this.levelsB[i];
            }
        }
        for (int i = 0; i < 3; i++)
        {
            if (this.levelsC[i] < 0)
            {
                this.levelsC[i] = 0;
            }
            this.maxLevelsC[i] = this.levelsC[i] >> 4;
            this.levelsC[i] &= 15;
            if (this.maxLevelsC[i] < this.levelsC[i])
            {
                this.maxLevelsC[i] = this.levelsC[i];
            }
        }
    }

    /**
     * Packs each maximum above its level, writes coins, purchases and the three arrays, then masks
     * the arrays back. Level 2 with maximum 3 is written as 2 | 48 = 50; the OR only works because
     * levels stay under 16.
     */
    public byte[] save()
    {
        DataBuffer out = new DataBuffer(512);
        for (int i = 0; i < 7; i++)
        {
            this.levelsA[i] |= this.maxLevelsA[i] << 4;
        }
        for (int i = 0; i < 6; i++)
        {
            this.levelsB[i] |= this.maxLevelsB[i] << 4;
        }
        for (int i = 0; i < 3; i++)
        {
            this.levelsC[i] |= this.maxLevelsC[i] << 4;
        }

        // Order must match the byte[] constructor, which reads the same fields in the same
        // sequence.
        out.writeInt(this.coins);
        out.writeInt(this.totalPurchases);
        out.writeIntArray(this.levelsA);
        out.writeIntArray(this.levelsB);
        out.writeIntArray(this.levelsC);

        // Drops the packed maximum again; all other methods compare levelsX directly with
        // maxLevelsX and would break if the high bits stayed.
        for (int i = 0; i < 7; i++)
        {
            this.levelsA[i] &= 15;
        }
        for (int i = 0; i < 6; i++)
        {
            this.levelsB[i] &= 15;
        }
        for (int i = 0; i < 3; i++)
        {
            this.levelsC[i] &= 15;
        }
        return out.toByteArray();
    }

    /**
     * Picks the layout mode from the layout table, forcing the list when litowEnabled is set, and
     * creates the per-item animation arrays before activate. When gameStateLoaded is set, the
     * profile gets 20000 coins and every item is unlocked to level 4.
     */
    @Override
    public void init()
    {
        this.mode = LayoutConfig.getTableValue(58);
        if (GameSession.litowEnabled)
        {
            this.mode = 1;
        }

        this.slideOffsets = new int[16];
        this.slideSpeeds = new int[16];
        if (GameSession.gameStateLoaded)
        {
            this.coins = 20000;
            for (int i = 0; i < 7; i++)
            {
                this.maxLevelsA[i] = 4;
            }
            for (int i = 0; i < 6; i++)
            {
                this.maxLevelsB[i] = 4;
            }
            for (int i = 0; i < 3; i++)
            {
                this.maxLevelsC[i] = 4;
            }
        }
        activate();
    }

    /**
     * Builds focusPoints in two runs. Slots 0 to tileCount-2 match item buttons (tile j is item
     * j-1, tile 0 is the back button) and get the button centre when the item still has a level to
     * buy, or in the free version. Later slots match icons and get the icon centre when the item
     * is owned and at its maximum. With 17 tiles, item i's button is slot i and its icon is slot
     * i+16, which purchase relies on.
     */
    private void computeFocus()
    {
        int tileCount = this.tiles.length;
        int iconCount = this.iconRects.length;
        this.focusPoints = new int[tileCount - 1 + iconCount][];
        int slot = 0;
        int j = 1;

        // Loop 1: check if purchase buttons are visible, set focus point

        while (j < tileCount)
        {
            // Levels still unlocked but unbought decide whether the button can take focus.
            boolean active;
            int itemId = j - 1;
            if (itemId < 7)
            {
                int level = this.maxLevelsA[itemId] - this.levelsA[itemId];
                active = (level > 0) || GameSession.freeVersion;
            }
            else if (itemId < 13)
            {
                int level = this.maxLevelsB[itemId - 7] - this.levelsB[itemId - 7];
                active = (level > 0) || GameSession.freeVersion;
            }
            else
            {
                int level = this.maxLevelsC[itemId - 13] - this.levelsC[itemId - 13];
                active = (level > 0) || GameSession.freeVersion;
            }

            if (active)
            {
                // Subtraction binds tighter than the shift, so this is left + width / 2: a tile
                // from x 100 to 180 gives 140.
                this.focusPoints[slot] = new int[]{this.tiles[j][0] + (this.tiles[j][2] - this.tiles[j][0] >> 1),
                        this.tiles[j][1] + (this.tiles[j][3] - this.tiles[j][1] >> 1)};
            }
            j++;
            slot++;
        }

        // Loop 2: owned items with no further unlocked level get a focus point on their icon

        for (int slot2 = 0; slot2 < iconCount; slot2++)
        {
            boolean active2;
            // The icon index equals the global item index, so the same 7/13 split picks the group.
            if (slot2 < 7)
            {
                active2 = this.levelsA[slot2] > 0 && this.maxLevelsA[slot2] <= this.levelsA[slot2];
            }
            else if (slot2 < 13)
            {
                active2 = this.levelsB[slot2 - 7] > 0 && this.maxLevelsB[slot2 - 7] <= this.levelsB[slot2 - 7];
            }
            else
            {
                active2 = this.levelsC[slot2 - 13] > 0 && this.maxLevelsC[slot2 - 13] <= this.levelsC[slot2 - 13];
            }

            if (active2)
            {
                this.focusPoints[slot] = new int[]{this.iconRects[slot2][0] + (this.iconRects[slot2][2] - this.iconRects[slot2][0] >> 1),
                        this.iconRects[slot2][1] + (this.iconRects[slot2][3] - this.iconRects[slot2][1] >> 1)};
            }
            slot++;
        }

        // Focus goes to the first non-null slot, or stays -1 when no item can take focus.
        this.focusIndex = -1;
        for (int i = 0; i < slot; i++)
        {
            if (this.focusPoints[i] != null)
            {
                this.focusIndex = i;
                break;
            }
        }
    }

    /**
     * Reads and positions all hitboxes the first time only (tiles stays set), then on every entry
     * resets scrolling and the coin animation, picks the first focus and item order, and may open
     * an automatic free-version purchase or a tutorial tip.
     */
    @Override
    public void enter()
    {
        TileMapRenderer.loadLevel("/a.l", 4);
        MontezumaMenuScreen.selectedColumn = LayoutConfig.getTableValue(7) << 1;
        if (this.tiles == null)
        {
            // Read main tiles
            this.tiles = TileMapRenderer.readHitboxes(0, GameSession.smallLayout);

            // A small layout with no hitboxes falls back to the hitboxes of layout 0.
            if (this.tiles.length == 0 && GameSession.smallLayout == 1)
            {
                this.tiles = TileMapRenderer.readHitboxes(0, 0);
            }

            // Places tile 0's top-left corner so its original size reaches the bottom-right screen
            // corner; the right and bottom edges are set to the screen size.
            this.tiles[0][0] = this.width - (this.tiles[0][2] - this.tiles[0][0]);
            this.tiles[0][2] = this.width;
            this.tiles[0][1] = this.height - (this.tiles[0][3] - this.tiles[0][1]);
            this.tiles[0][3] = this.height;

            if (this.mode == 0)
            {
                // Shifts item tiles from index 1 on, so the back button keeps the corner placement
                // set just above.
                MathUtil.offsetRects(this.tiles, 1, 0, GameSession.offsetY);
                // Read item icon rectangles
                this.iconRects = TileMapRenderer.readHitboxes(0, GameSession.smallLayout + 2);
                // Shift all icons down; on some layouts icon 14 keeps its original y
                int y1 = this.iconRects[14][1];
                MathUtil.offsetRects(this.iconRects, 0, 0, GameSession.offsetY);
                if (LayoutConfig.margin == 16 && (GameCanvas.screenWidth < 1280 || GameCanvas.screenHeight == 720))
                {
                    this.iconRects[14][1] = y1;
                }
                // Read upgrade level badge rectangles
                this.cellRects = TileMapRenderer.readHitboxes(0, GameSession.smallLayout + 4);
                // On margin-5 layouts without fastPuzzleEnabled, badge 12 moves right by 23 pixels
                // on both edges, before the vertical offset is applied.
                if (!GameSession.fastPuzzleEnabled && LayoutConfig.margin == 5)
                {
                    this.cellRects[12][0] += 23;
                    this.cellRects[12][2] += 23;
                }
                MathUtil.offsetRects(this.cellRects, 0, 0, GameSession.offsetY);
                // Raises some rows on short screens. For a height of 520, diff is 80: item 1's
                // tile, icon and badge and item 15's icon and badge move up 30, item 4's tile,
                // icon and badge move up 40, and item 15's tile (tile 16) moves up 65 and right
                // 70.
                if (LayoutConfig.margin == 12 && GameCanvas.screenHeight < 600)
                {
                    int diff = 600 - GameCanvas.screenHeight;
                    if (diff > 50)
                    {
                        this.iconRects[15][1] -= diff - 50;
                        this.cellRects[15][1] -= diff - 50;
                        this.cellRects[15][3] -= diff - 50;
                        this.tiles[2][1] -= diff - 50;
                        this.tiles[2][3] -= diff - 50;
                        this.iconRects[1][1] -= diff - 50;
                        this.cellRects[1][1] -= diff - 50;
                        this.cellRects[1][3] -= diff - 50;
                    }
                    if (diff > 40)
                    {
                        this.tiles[5][1] -= diff - 40;
                        this.tiles[5][3] -= diff - 40;
                        this.iconRects[4][1] -= diff - 40;
                        this.cellRects[4][1] -= diff - 40;
                        this.cellRects[4][3] -= diff - 40;
                    }
                    if (diff > 15)
                    {
                        this.tiles[16][1] -= diff - 15;
                        this.tiles[16][3] -= diff - 15;
                        this.tiles[16][0] += 70;
                        this.tiles[16][2] += 70;
                    }
                }
                // Calculate text offset relative to upgrade level tile
                this.textOffsetX = this.cellRects[0][2] - this.cellRects[0][0] >> 1;
                this.textOffsetY = this.cellRects[0][3] - this.cellRects[0][1] >> 1;
                // With litowEnabled the coin text sits at a fixed 42, 17; otherwise table values
                // place it.
                if (GameSession.litowEnabled)
                {
                    this.moneyX = 42;
                    this.moneyY = 17;
                }
                else
                {
                    this.moneyX = LayoutConfig.getTableValue(6);
                    this.moneyY = LayoutConfig.getTableValue(7);
                }
            }
            else
            {
                // mode == 1
                // Set left x-coodinate to 0
                this.tiles[1][0] = 0;
                // Tile 1, the list-mode buy button, keeps its height but is moved to touch the
                // bottom of the screen.
                this.tiles[1][1] = this.height - (this.tiles[1][3] - this.tiles[1][1]);
                this.tiles[1][3] = this.height;
                this.tiles[2][1] += GameSession.offsetY;
                this.tiles[2][3] += GameSession.offsetY;
                // Keeps tile 3's distance from the bottom as designed for baseHeight: a top of 280
                // on a base of 320 becomes 440 on a 480-pixel screen.
                this.tiles[3][1] = this.height - (GameCanvas.baseHeight - this.tiles[3][1]);
                this.tiles[3][3] = this.height - (GameCanvas.baseHeight - this.tiles[3][3]);
                // Row geometry: entry 0 is the first cell, entry 1 the next row, entry 2 the level
                // text box, and entry 3 starts the area where the description wraps up to entry
                // 2's left edge.
                int[][] data = TileMapRenderer.readHitboxes(25, 0);
                this.rowX = this.tiles[2][0];
                this.visibleRows = LayoutConfig.getTableValue(64);
                if (GameSession.litowEnabled)
                {
                    this.visibleRows = 8;
                }
                this.listX = this.rowX + data[0][0];
                this.listY = this.tiles[2][1] + data[0][1];
                this.cellWidth = data[0][2] - data[0][0];
                this.cellHeight = data[0][3] - data[0][1];
                // Distance between the tops of the first two rows; drawList adds it to a row's y
                // to place the icon.
                this.rowGap = data[1][1] - data[0][1];
                this.panelWidth = data[1][2] - data[1][0];
                this.panelHeight = data[1][3] - data[1][1];
                this.textOffsetX = data[2][0] - data[0][0] + (data[2][2] - data[2][0] >> 1);
                this.textOffsetY = data[2][1] - data[0][1] + (data[2][3] - data[2][1] >> 1);
                this.iconX = this.rowX + data[3][0];
                this.iconOffsetY = data[3][1] - data[0][1];
                this.iconWidth = data[2][0] - data[3][0];
                this.barRect = new int[4];
                this.barRect[0] = this.listX;
                this.barRect[1] = this.listY;
                this.barRect[2] = this.listX + this.cellWidth;
                // Viewport bottom is the list top plus visibleRows cells.
                this.barRect[3] = this.listY + this.cellHeight * this.visibleRows;
                // With 4 visible rows of 60 pixels, the list can scroll (16 - 4) * 60 = 720
                // pixels.
                this.maxScroll = 16 - this.visibleRows;
                this.maxScroll *= this.cellHeight;
                int[][] scrollbarData = TileMapRenderer.readHitboxes(25, 3);
                this.barX = this.rowX + scrollbarData[0][0];
                this.barPieceHeight = scrollbarData[0][3] - scrollbarData[0][1];
                // Thumb travel; drawList maps scrollOffset 0..maxScroll onto 0..barTravel.
                this.barTravel = this.barRect[3] - this.barRect[1] - this.barPieceHeight;
                // Table value 91 set to 0 places the coin text from tile 3's top-left corner,
                // anything else from its centre.
                if (LayoutConfig.getTableValue(91) == 0)
                {
                    if (GameSession.litowEnabled)
                    {
                        this.moneyX = this.tiles[3][0] + 42;
                        this.moneyY = this.tiles[3][1] + 17;
                    }
                    else
                    {
                        this.moneyX = this.tiles[3][0] + LayoutConfig.getTableValue(6);
                        this.moneyY = this.tiles[3][1] + LayoutConfig.getTableValue(7);
                    }
                }
                else if (GameSession.litowEnabled)
                {
                    this.moneyX = this.tiles[3][0] + (this.tiles[3][2] - this.tiles[3][0] >> 1) + 42;
                    this.moneyY = this.tiles[3][1] + (this.tiles[3][3] - this.tiles[3][1] >> 1) + 17;
                }
                else
                {
                    this.moneyX = this.tiles[3][0] + (this.tiles[3][2] - this.tiles[3][0] >> 1) + LayoutConfig.getTableValue(6);
                    this.moneyY = this.tiles[3][1] + (this.tiles[3][3] - this.tiles[3][1] >> 1) + LayoutConfig.getTableValue(7);
                }
            }
        }
        // Scroll and drag state start fresh each time the screen is entered.
        this.dragging = false;
        this.momentum = 0;
        this.scrollStarted = false;
        this.scrollOffset = 0;
        // The background is loaded once; a failed load is ignored and leaves it null.
        if (this.mode == 0 && this.background == null)
        {
            try
            {
                this.background = GameImage2.createImage("/img/b1.png");
            }
            catch (Exception exception)
            {
            }
        }
        for (int i = 0; i < 16; i++)
        {
            this.slideOffsets[i] = 0;
        }
        // The painted coin count jumps to the real balance, dropping any countdown left over.
        this.displayedCoins = this.coins;
        this.pendingCoins = 0;
        if (this.mode == 0)
        {
            // On levels 9, 17, 25, 28 and 31, columns 12 and 13 of the level data name an item and
            // a target level. When that item matches the slot preferred for the level and is still
            // below target, focus moves to its slot.
            computeFocus();
            int levelIdx = GameSession.questGame.currentLevel;
            if (levelIdx == 9 || levelIdx == 17 || levelIdx == 25 || levelIdx == 28 || levelIdx == 31)
            {
                int slotId = LevelDataLoader.levels[levelIdx][12];
                int upgradeThreshold = LevelDataLoader.levels[levelIdx][13];
                int preferredFocus = 0;
                if (levelIdx == 9 || levelIdx == 31)
                {
                    preferredFocus = 7;
                }
                else if (levelIdx == 17)
                {
                    preferredFocus = 9;
                }
                else if (levelIdx == 25)
                {
                    preferredFocus = 3;
                }
                else if (levelIdx == 28)
                {
                    preferredFocus = 11;
                }
                if (slotId >= 0 && slotId == preferredFocus && getLevel(slotId) < upgradeThreshold)
                {
                    this.focusIndex = preferredFocus;
                }
            }
        }
        else
        {
            // The list starts focused on its top row, ordered for the current level by
            // fillFallbackOrder.
            this.focusIndex = 0;
            fillFallbackOrder();
        }
        TileMapRenderer.setBankZero(1);
        TileMapRenderer.setBankTile(1, 22);
        // pickRandomItem returns a zero-based item, and tryPurchase takes a one-based index, hence
        // the increment. Returning here skips the tutorial check below.
        if (GameSession.freeVersion && retries >= 3)
        {
            int candidate = pickRandomItem();
            if (candidate != -1)
            {
                retries = 0;
                candidate++;
                tryPurchase(candidate);
                return;
            }
        }
        // Tutorial 11 is offered while its flag is unset and item 7, the first of the second
        // group, still has a level to buy.
        if (GameSession.stageFlags[11] == 0 && this.maxLevelsB[0] > this.levelsB[0])
        {
            showTutorialTip(11);
        }
    }

    /**
     * Rebuilds the list order: buyable items first, then owned ones, then empty ones.
     */
    private void refillItemOrder()
    {
        // The three passes take items with levels left to buy, then owned items at their maximum,
        // then items with nothing owned or unlocked. With non-negative values every item falls in
        // exactly one pass, so all 16 positions get rewritten.
        int idx = 0;
        for (int i = 0; i < 16; i++)
        {
            if (i < 7)
            {
                if (this.maxLevelsA[i] > this.levelsA[i])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
            else if (i < 13)
            {
                if (this.maxLevelsB[i - 7] > this.levelsB[i - 7])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
            else if (this.maxLevelsC[i - 13] > this.levelsC[i - 13])
            {
                itemOrder[idx] = i;
                idx++;
            }
        }
        if (idx < 16)
        {
            for (int i = 0; i < 16; i++)
            {
                if (i < 7)
                {
                    if (this.maxLevelsA[i] <= this.levelsA[i] && this.levelsA[i] > 0)
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (i < 13)
                {
                    if (this.maxLevelsB[i - 7] <= this.levelsB[i - 7] && this.levelsB[i - 7] > 0)
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (this.maxLevelsC[i - 13] <= this.levelsC[i - 13] && this.levelsC[i - 13] > 0)
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
        }
        if (idx < 16)
        {
            for (int i = 0; i < 16; i++)
            {
                if (i < 7)
                {
                    if (this.maxLevelsA[i] < 1 && this.levelsA[i] < 1)
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (i < 13)
                {
                    if (this.maxLevelsB[i - 7] < 1 && this.levelsB[i - 7] < 1)
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (this.maxLevelsC[i - 13] < 1 && this.levelsC[i - 13] < 1)
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
        }
    }

    /**
     * Paints mode 0: the aligned background, every owned item's icon, badge and level in itemOrder
     * order, then each item's buy button, the coin panel and the blinking focus marker. Later
     * alignment flags win: width 800, image 640 and align 9 give 80 from bit 1, then 160 from bit
     * 8.
     */
    private void drawItems2()
    {
        int bgWidth = this.background.getWidth();
        int bgHeight = this.background.getHeight();
        int align = LayoutConfig.getTableValue(27);
        int drawX = 0;
        int drawY = 0;
        if ((align & 1) == 1)
        {
            drawX = this.width - bgWidth >> 1;
        }
        if ((align & 2) == 2)
        {
            drawY = this.height - bgHeight >> 1;
        }
        if ((align & 8) == 8)
        {
            drawX = this.width - bgWidth;
        }
        if ((align & 0x20) == 32)
        {
            drawY = this.height - bgHeight;
        }
        TileMapRenderer.drawImage(this.background, drawX, drawY, 0);
        BitmapFont[] fonts = GameSession.stages;
        BitmapFont numberFont = fonts[LayoutConfig.getTableValue(16)];
        for (int i = 0; i < 16; i++)
        {
            int slot = itemOrder[i];
            int column = this.iconRects[slot][0];
            int slot2 = this.iconRects[slot][1];
            if (slot < 7)
            {
                if (this.levelsA[slot] > 0)
                {
                    // The slide offset places the icon above its resting y while it drops in after
                    // a purchase; third-group icons are drawn without it.
                    TileMapRenderer.animateFrame(slot + 4, this.levelsA[slot], column, slot2 + this.slideOffsets[slot]);
                    TileMapRenderer.animateFrame(3, 47, this.cellRects[slot][0], this.cellRects[slot][1]);
                    String text = Integer.toString(this.levelsA[slot]);
                    numberFont.drawText(text, this.cellRects[slot][0] + this.textOffsetX, this.cellRects[slot][1] + this.textOffsetY, 3);
                }
            }
            else if (slot < 13)
            {
                if (this.levelsB[slot - 7] > 0)
                {
                    TileMapRenderer.animateFrame((slot - 7) + 11, this.levelsB[slot - 7], column, slot2 + this.slideOffsets[slot]);
                    TileMapRenderer.animateFrame(3, 47, this.cellRects[slot][0], this.cellRects[slot][1]);
                    String text = Integer.toString(this.levelsB[slot - 7]);
                    numberFont.drawText(text, this.cellRects[slot][0] + this.textOffsetX, this.cellRects[slot][1] + this.textOffsetY, 3);
                }
            }
            else if (this.levelsC[slot - 13] > 0)
            {
                TileMapRenderer.animateFrame((slot - 13) + 17, this.levelsC[slot - 13], column, slot2);
                TileMapRenderer.animateFrame(3, 47, this.cellRects[slot][0], this.cellRects[slot][1]);
                String text = Integer.toString(this.levelsC[slot - 13]);
                numberFont.drawText(text, this.cellRects[slot][0] + this.textOffsetX, this.cellRects[slot][1] + this.textOffsetY, 3);
            }
        }
        // On margin-5 layouts, item 4 at level 4 is drawn a second time so it sits above items
        // painted after it in the first loop.
        if (LayoutConfig.margin == 5)
        {
            for (int i = 0; i < 16; i++)
            {
                int slot = itemOrder[i];
                int column = this.iconRects[slot][0];
                int slot2 = this.iconRects[slot][1];
                if (slot == 4 && this.levelsA[slot] == 4)
                {
                    TileMapRenderer.animateFrame(slot + 4, this.levelsA[slot], column, slot2 + this.slideOffsets[slot]);
                    TileMapRenderer.animateFrame(3, 47, this.cellRects[slot][0], this.cellRects[slot][1]);
                    String text = Integer.toString(this.levelsA[slot]);
                    numberFont.drawText(text, this.cellRects[slot][0] + this.textOffsetX, this.cellRects[slot][1] + this.textOffsetY, 3);
                }
            }
        }
        for (int i = 0; i < 16; i++)
        {
            // Tile i + 1 is item i's button.
            drawSlot(this.tiles[i + 1][0], this.tiles[i + 1][1], i);
        }
        TileMapRenderer.animateFrame(20, 0, 0, 0);
        fonts[LayoutConfig.getTableValue(17)].drawText(Integer.toString(this.displayedCoins), this.moneyX, this.moneyY, 2);
        // With blinkRate 1 the marker frame toggles every four ticks.
        if (!GameSession.fastPuzzleEnabled && !popupOpen && this.focusIndex >= 0)
        {
            TileMapRenderer.animateFrame(24,
                    ((this.tick >> this.blinkRate) >> 1) & 1,
                    this.focusPoints[this.focusIndex][0],
                    this.focusPoints[this.focusIndex][1]);
        }
    }

    /**
     * Paints one item's button at x, y. blink2 cycles 0–10 for the sparkle, and blink alternates
     * for the item the current level wants raised while it is still below target. Mode 0 draws a
     * button only when a level is left to buy, or in the free version while the item is unowned;
     * the other branch draws the icon at its current level and adds the sparkle when more can be
     * bought.
     */
    public void drawSlot(int x, int y, int idx)
    {
        int blink2 = (this.tick >> this.blinkRate) % 11;
        int blink = 0;
        int stageIdx = GameSession.questGame.currentLevel;
        if (stageIdx >= 0 && stageIdx < LevelDataLoader.levels.length)
        {
            int slot = LevelDataLoader.levels[stageIdx][12];
            int level = LevelDataLoader.levels[stageIdx][13];
            if (slot >= 0 && slot == idx && getLevel(slot) < level)
            {
                // Alternates every four steps of blinkPhase.
                blink = (this.blinkPhase >> 2) & 1;
            }
        }
        if (this.mode == 0)
        {
            if (idx < 7)
            {
                int level = this.maxLevelsA[idx] - this.levelsA[idx];
                if (level > 0 || (GameSession.freeVersion && this.levelsA[idx] == 0))
                {
                    TileMapRenderer.animateFrame(3, blink == 0 ? 1 : 48, x, y);
                    TileMapRenderer.animateFrame(3, idx * 2 + 7 + 1, x, y);
                    TileMapRenderer.animateFrame(23, blink2, x, y);
                    return;
                }
                return;
            }
            if (idx < 13)
            {
                int level = this.maxLevelsB[idx - 7] - this.levelsB[idx - 7];
                if (level > 0 || (GameSession.freeVersion && this.levelsB[idx - 7] == 0))
                {
                    TileMapRenderer.animateFrame(3, blink == 0 ? 3 : 49, x, y);
                    // Second-group item 3 takes its label from its maximum level, and item 1 gets
                    // an extra overlay chosen the same way.
                    if (idx - 7 == 3)
                    {
                        TileMapRenderer.animateFrame(3, (this.maxLevelsB[idx - 7] - 1) + 39, x, y);
                    }
                    else
                    {
                        TileMapRenderer.animateFrame(3, (idx - 7) * 2 + 21 + 1, x, y);
                    }
                    if (idx - 7 == 1)
                    {
                        TileMapRenderer.animateFrame(3, (this.maxLevelsB[idx - 7] - 1) + 43, x, y);
                    }
                    TileMapRenderer.animateFrame(23, blink2, x, y);
                    return;
                }
                return;
            }
            int level = this.maxLevelsC[idx - 13] - this.levelsC[idx - 13];
            if (level > 0 || (GameSession.freeVersion && this.levelsC[idx - 13] == 0))
            {
                TileMapRenderer.animateFrame(3, blink == 0 ? 3 : 50, x, y);
                TileMapRenderer.animateFrame(3, (idx - 13) * 2 + 33 + 1, x, y);
                TileMapRenderer.animateFrame(23, blink2, x, y);
                return;
            }
            return;
        }
        if (idx < 7)
        {
            if (this.levelsA[idx] > 0)
            {
                TileMapRenderer.animateFrame(idx + 4, this.levelsA[idx], x, y);
            }
            else
            {
                TileMapRenderer.animateFrame(4, this.levelsA[idx], x, y);
            }
            if (this.maxLevelsA[idx] > this.levelsA[idx])
            {
                TileMapRenderer.animateFrame(23, blink2, x, y);
                return;
            }
            return;
        }
        if (idx < 13)
        {
            if (this.levelsB[idx - 7] > 0)
            {
                TileMapRenderer.animateFrame((idx - 7) + 11, this.levelsB[idx - 7], x, y);
            }
            else
            {
                TileMapRenderer.animateFrame(11, this.levelsB[idx - 7], x, y);
            }
            if (this.maxLevelsB[idx - 7] > this.levelsB[idx - 7])
            {

                TileMapRenderer.animateFrame(23, blink2, x, y);
                return;
            }
            return;
        }
        if (this.levelsC[idx - 13] > 0)
        {
            TileMapRenderer.animateFrame((idx - 13) + 17, this.levelsC[idx - 13], x, y);
        }
        else
        {
            TileMapRenderer.animateFrame((idx - 13) + 17, this.levelsC[idx - 13], x, y);
        }
        if (this.maxLevelsC[idx - 13] > this.levelsC[idx - 13])
        {
            TileMapRenderer.animateFrame(23, blink2, x, y);
        }
    }

    /**
     * Paints mode 1: the panel, the clipped rows from scrollOffset, the scrollbar thumb, the coin
     * panel and the buy button. With scrollOffset 130 and cells of 60, rows start at row 2 drawn
     * 10 pixels above the list top, and one extra row is drawn to fill the partial row at the
     * bottom.
     */
    private void drawList()
    {
        if (GameSession.litowEnabled)
        {
            TileMapRenderer.animateFrame(26, 0, 0, (this.height - 400) / 2);
        }
        else
        {
            TileMapRenderer.animateFrame(26, 0, 0, (this.height - LayoutConfig.getTableValue(65)) / 2);
        }
        TileMapRenderer.animateFrame(25, 5, this.tiles[2][0], this.tiles[2][1]);
        BitmapFont[] fonts = GameSession.stages;
        BitmapFont numberFont = fonts[LayoutConfig.getTableValue(16)];
        int infoFontIdx = LayoutConfig.getTableValue(59);
        if (GameSession.litowEnabled)
        {
            infoFontIdx = 1;
        }
        BitmapFont infoFont = fonts[infoFontIdx];
        int rowStart = this.scrollOffset / this.cellHeight;
        int rowShift = this.scrollOffset % this.cellHeight;
        int rowY = this.listY - rowShift;
        int rowsToDraw = this.visibleRows;
        if (rowShift != 0)
        {
            rowsToDraw++;
        }

        TileMapRenderer.pushClip(this.barRect[0], this.barRect[1], this.barRect[2] - this.barRect[0], this.barRect[3] - this.barRect[1]);
        int x = this.listX;
        int blinkFrame = (this.tick >> this.blinkRate) % 11;
        int stageIdx = GameSession.questGame.currentLevel;
        for (int offset = 0; offset < rowsToDraw; offset++)
        {
            int rowIdx = rowStart + offset;
            if (rowIdx > 16)
            {
                break;
            }
            // The row at focusIndex gets the highlighted row frame.
            TileMapRenderer.animateFrame(25, rowIdx == this.focusIndex ? 2 : 1, x, rowY);
            int slot = itemOrder[rowIdx];
            int iconRowY = rowY + this.rowGap;
            int blink = 0;
            if (stageIdx >= 0 && stageIdx < LevelDataLoader.levels.length)
            {
                int blinkSlot = LevelDataLoader.levels[stageIdx][12];
                int blinkLimit = LevelDataLoader.levels[stageIdx][13];
                if (blinkSlot >= 0 && blinkSlot == slot && getLevel(blinkSlot) < blinkLimit)
                {
                    blink = (this.blinkPhase >> 2) & 1;
                }
            }

            // Draw upgrade icons

            if (slot < 7)
            {
                if (this.maxLevelsA[slot] != 0 || this.levelsA[slot] != 0)
                {
                    // The background frame shifts with blink; second-group rows add 2 to it and
                    // owned third-group rows use 4, so each group has its own pair.
                    TileMapRenderer.animateFrame(29, blink, x, iconRowY);
                    // While levels remain to buy, the icon shows the unlocked maximum with a
                    // sparkle; otherwise it shows the current level.
                    if (this.maxLevelsA[slot] > this.levelsA[slot])
                    {
                        TileMapRenderer.animateFrame(slot + 4, this.maxLevelsA[slot], x, iconRowY);
                        TileMapRenderer.animateFrame(23, blinkFrame, x, iconRowY);
                    }
                    else
                    {
                        TileMapRenderer.animateFrame(slot + 4, this.levelsA[slot], x, iconRowY);
                    }
                    if (this.levelsA[slot] > 0)
                    {
                        String levelStr = Integer.toString(this.levelsA[slot]);
                        numberFont.drawText(levelStr, this.textOffsetX + x, this.textOffsetY + rowY, 3);
                    }
                }
                else
                {
                    TileMapRenderer.animateFrame(4, this.levelsA[slot], x, iconRowY);
                }
            }
            else if (slot < 13)
            {
                if (this.maxLevelsB[slot - 7] != 0 || this.levelsB[slot - 7] != 0)
                {
                    blink += 2;
                    TileMapRenderer.animateFrame(29, blink, x, iconRowY);
                    if (this.maxLevelsB[slot - 7] > this.levelsB[slot - 7])
                    {
                        TileMapRenderer.animateFrame((slot - 7) + 11, this.maxLevelsB[slot - 7], x, iconRowY);
                        TileMapRenderer.animateFrame(23, blinkFrame, x, iconRowY);
                    }
                    else
                    {
                        TileMapRenderer.animateFrame((slot - 7) + 11, this.levelsB[slot - 7], x, iconRowY);
                    }

                    // Draw upgrade level

                    if (this.levelsB[slot - 7] > 0)
                    {
                        String levelStr = Integer.toString(this.levelsB[slot - 7]);
                        numberFont.drawText(levelStr, this.textOffsetX + x, this.textOffsetY + rowY, 3);
                    }
                }
                else
                {
                    TileMapRenderer.animateFrame(11, this.levelsB[slot - 7], x, iconRowY);
                }
            }
            else
            {
                if (this.levelsC[slot - 13] > 0)
                {
                    TileMapRenderer.animateFrame(29, 4, x, iconRowY);
                    TileMapRenderer.animateFrame((slot - 13) + 17, this.levelsC[slot - 13], x, iconRowY);

                    // Draw upgrade level

                    String levelStr = Integer.toString(this.levelsC[slot - 13]);
                    numberFont.drawText(levelStr, this.textOffsetX + x, this.textOffsetY + rowY, 3);
                }
                else
                {
                    TileMapRenderer.animateFrame((slot - 13) + 17, this.levelsC[slot - 13], x, iconRowY);
                }
                if (this.maxLevelsC[slot - 13] > this.levelsC[slot - 13])
                {
                    TileMapRenderer.animateFrame((slot - 13) + 17, 1, x, iconRowY);
                    TileMapRenderer.animateFrame(23, blinkFrame, x, iconRowY);
                }
            }

            // Description key from the item: item 3 reads "T35".
            String text = LocalizedStrings.get("T" + (slot * 5 + 20));
            int lineCount = TileMapRenderer.countWrappedLines(text, infoFontIdx, this.iconX, 0, 0, this.iconWidth, 0);
            // Shift binds loosest, so this centres the wrapped text: a 60-pixel cell with two
            // 18-pixel lines gives an offset of 12.
            int textY = (this.cellHeight - lineCount * infoFont.getHeight() >> 1) + rowY;
            TileMapRenderer.drawWrappedText(text, infoFontIdx, this.iconX, textY, 0, this.iconWidth, 0);
            rowY += this.cellHeight;
        }
        TileMapRenderer.popClip();
        if (this.maxScroll > 0)
        {
            // Scrolled halfway, 360 of 720 with 200 pixels of travel, puts the thumb 100 pixels
            // below the list top.
            TileMapRenderer.animateFrame(25, 4, this.barX, this.barRect[1] + (this.scrollOffset * this.barTravel) / this.maxScroll);
        }
        TileMapRenderer.animateFrame(20, 0, this.tiles[3][0], this.tiles[3][1]);
        // Centred coin text (table value 91 set to 1) uses anchor 3, corner-placed text anchor 2.
        int anchor = LayoutConfig.getTableValue(91) == 1 ? 3 : 2;
        fonts[LayoutConfig.getTableValue(17)].drawText(Integer.toString(this.displayedCoins), this.moneyX, this.moneyY, anchor);
        TileMapRenderer.animateFrame(27, this.selected == 1 ? 1 : 0, this.tiles[1][0], this.tiles[1][1]);
    }

    /**
     * Paints the screen for the current mode, then the progress bars, then the back button,
     * highlighted while it is pressed, unless a popup is open.
     */
    @Override
    public void onHide()
    {
        if (this.mode == 0)
        {
            drawItems2();
        }
        else
        {
            drawList();
        }
        drawProgress();
        if (!popupOpen)
        {
            TileMapRenderer.animateFrame(2, this.selected == 0 ? 1 : 0, this.tiles[0][0], this.tiles[0][1]);
        }
    }

    /**
     * Draws three bars filled by totalPurchases and a badge for the range it is in. The first bar
     * fills over purchases 1 to 16 as (n - 1) * width / 14, so 8 purchases on 70 pixels fill 35;
     * the second covers 17 to 32 and the third 33 to 64 in steps of 30. 64 equals 16 items times 4
     * levels.
     */
    private void drawProgress()
    {
        int frameIdx;
        int y;

        if (this.mode == 0)
        {
            frameIdx = this.width - LayoutConfig.getTableValue(20);
            y = 0;
        }
        else
        {
            frameIdx = this.tiles[4][0];
            y = this.tiles[4][1];
        }
        TileMapRenderer.animateFrame(21, 0, frameIdx, y);
        int segmentWidth = LayoutConfig.getTableValue(21);
        if (LayoutConfig.margin == 5 && this.mode == 1)
        {
            segmentWidth = 40;
        }
        if (this.totalPurchases > 0)
        {
            int unlocked = this.totalPurchases - 1;
            if (unlocked > 14)
            {
                TileMapRenderer.animateFrameOffset(21, 1, frameIdx, y, segmentWidth, -1, -1);
            }
            else
            {
                int filledtWidth = (unlocked * segmentWidth) / 14;
                TileMapRenderer.animateFrameOffset(21, 1, frameIdx, y, filledtWidth, -1, -1);
            }
        }
        if (this.totalPurchases > 16)
        {
            int unlocked = this.totalPurchases - 17;
            if (unlocked > 14)
            {
                TileMapRenderer.animateFrameOffset(21, 2, frameIdx, y, segmentWidth, -1, -1);
            }
            else
            {
                int filledtWidth = (unlocked * segmentWidth) / 14;
                TileMapRenderer.animateFrameOffset(21, 2, frameIdx, y, filledtWidth, -1, -1);
            }
        }
        if (this.totalPurchases > 32)
        {
            int unlocked = this.totalPurchases - 33;
            if (unlocked > 30)
            {
                TileMapRenderer.animateFrameOffset(21, 3, frameIdx, y, segmentWidth, -1, -1);
            }
            else
            {
                int filledtWidth = (unlocked * segmentWidth) / 30;
                TileMapRenderer.animateFrameOffset(21, 3, frameIdx, y, filledtWidth, -1, -1);
            }
        }
        // Badges: 0 purchases, 1–15, 16–31, 32–63, and 64 or more.
        if (this.totalPurchases == 0)
        {
            TileMapRenderer.animateFrame(21, 4, frameIdx, y);
            return;
        }
        if (this.totalPurchases < 16)
        {
            TileMapRenderer.animateFrame(21, 5, frameIdx, y);
            return;
        }
        if (this.totalPurchases < 32)
        {
            TileMapRenderer.animateFrame(21, 6, frameIdx, y);
            return;
        }
        if (this.totalPurchases < 64)
        {
            TileMapRenderer.animateFrame(21, 7, frameIdx, y);
            return;
        }
        TileMapRenderer.animateFrame(21, 8, frameIdx, y);
    }

    /**
     * Per-frame update: advances the blink counters, drops bought icons into place in mode 0, and
     * in mode 1 applies drags or snaps the list to a whole row. It then runs the coin countdown.
     */
    @Override
    public void onPaint()
    {
        this.tick++;
        this.blinkPhase += (this.tick >> this.blinkRate) & 1;
        if (this.mode == 0)
        {
            long dt = GameSession.lastTimeMs;
            for (int i = 0; i < 16; i++)
            {
                if (this.slideOffsets[i] < 0)
                {
                    // Offset grows by speed times frame time, and speed by four screen heights per
                    // second each second: on a 480-pixel screen with 20 ms frames, speed rises
                    // about 38 pixels per second per frame.
                    this.slideOffsets[i] = (int) ((long) this.slideOffsets[i] + (((long) this.slideSpeeds[i]) * dt) / 1000);
                    this.slideSpeeds[i] = (int) ((long) this.slideSpeeds[i] + (((long) (this.height * 4)) * dt) / 1000);
                    // On landing, the icon is pinned at 0 and the speed reset, so the next
                    // purchase starts slow again.
                    if (this.slideOffsets[i] >= 0)
                    {
                        this.slideOffsets[i] = 0;
                        this.slideSpeeds[i] = 1;
                    }
                }
            }
        }
        else if (this.dragging)
        {
            // Moving the pointer up gives a positive shift and scrolls further down the list.
            int shift = this.lastY2 - this.dragY2;
            if (shift != 0)
            {
                this.dragDelta = shift;
            }
            // Crossing the 10-pixel threshold starts the scroll and cancels the tap; lastY2 is
            // reset so the threshold distance itself is not scrolled.
            if (!this.scrollStarted && MathUtil.abs(shift) > 10)
            {
                this.scrollStarted = true;
                this.pendingScroll = false;
                this.lastY2 = this.dragY2;
            }
            if (this.scrollStarted)
            {
                this.scrollOffset += shift;
                if (this.scrollOffset < 0)
                {
                    this.scrollOffset = 0;
                }
                else if (this.scrollOffset >= this.maxScroll)
                {
                    this.scrollOffset = this.maxScroll;
                }
                this.lastY2 = this.dragY2;
            }
        }
        else
        {
            // Snapping: once aligned, focus is kept between the top row and three rows below it
            // (seven with litowEnabled). Otherwise momentum grows until it crosses a row edge.
            // With cells of 60, remainder 10 and momentum 4, offsets become 14, 22 and 38, then
            // the step 32 would pass 60, so the list jumps the last 22 and stops.
            int delta = this.scrollOffset % this.cellHeight;
            if (delta == 0)
            {
                this.momentum = 0;
                int topRow = this.scrollOffset / this.cellHeight;
                int maxVisible = 3;
                if (GameSession.litowEnabled)
                {
                    maxVisible = 7;
                }
                if (this.focusIndex < topRow)
                {
                    this.focusIndex = topRow;
                }
                else if (this.focusIndex > topRow + maxVisible)
                {
                    this.focusIndex = topRow + maxVisible;
                }
            }
            else
            {
                if (this.momentum == 0)
                {
                    this.momentum = this.dragDelta;
                }
                if (this.momentum != 0)
                {
                    // A negative step that reaches the row top lines up with that row.
                    if (this.momentum + delta <= 0)
                    {
                        this.scrollOffset -= delta;
                        this.momentum = 0;
                    }
                    else if (this.momentum + delta >= this.cellHeight)
                    {
                        this.scrollOffset += this.cellHeight - delta;
                        this.momentum = 0;
                    }
                    else
                    {
                        this.scrollOffset += this.momentum;
                    }
                    if (this.scrollOffset < 0)
                    {
                        this.scrollOffset = 0;
                    }
                    else if (this.scrollOffset >= this.maxScroll)
                    {
                        this.scrollOffset = this.maxScroll;
                    }
                    if (this.momentum != 0)
                    {
                        this.momentum *= 2;
                    }
                }
            }
        }
        // Counts the displayed coins down 50 per frame while more than 50 are pending, then 10 at
        // a time: 120 pending goes 50, 50, 10, 10.
        if (this.pendingCoins > 0)
        {
            int shift;
            if (this.pendingCoins > 50)
            {
                shift = 50;
            }
            else
            {
                shift = 10;
            }
            if (this.pendingCoins < shift)
            {
                shift = this.pendingCoins;
            }
            this.displayedCoins -= shift;
            this.pendingCoins -= shift;
            if (this.pendingCoins <= 0)
            {
                this.pendingCoins = 0;
            }
        }
    }

    /**
     * Mode 0 returns the item's button size; mode 1 returns the row panel size, the same for every
     * item.
     */
    public int[] getItemSize(int i)
    {
        int[] location = new int[2];
        if (this.mode == 0)
        {
            location[0] = this.tiles[i + 1][2] - this.tiles[i + 1][0];
            location[1] = this.tiles[i + 1][3] - this.tiles[i + 1][1];
        }
        else
        {
            location[0] = this.panelWidth;
            location[1] = this.panelHeight;
        }
        return location;
    }

    /**
     * Maps a global item index to its group and returns the current level.
     */
    public int getLevel(int i)
    {
        if (i < 7)
        {
            return this.levelsA[i];
        }
        else if (i < 13)
        {
            return this.levelsB[i - 7];
        }
        else
        {
            return this.levelsC[i - 13];
        }
    }

    /**
     * Only raises: an item at level 3 stays at 3 for a request of 2. The maximum and
     * totalPurchases are left untouched.
     */
    public void raiseLevel(int i, int i2)
    {
        if (i < 7)
        {
            if (this.levelsA[i] < i2)
            {
                this.levelsA[i] = i2;
            }
        }
        else if (i < 13)
        {
            if (this.levelsB[i - 7] < i2)
            {
                this.levelsB[i - 7] = i2;
            }
        }
        else if (this.levelsC[i - 13] < i2)
        {
            this.levelsC[i - 13] = i2;
        }
    }

    /**
     * For each row of each id table, the first column holding the id, plus one, becomes the row's
     * maximum level if higher. Id 41 sits in column 1 of the first row, so item 0 is unlocked up
     * to at least level 2.
     */
    public void applyBonus(int i)
    {
        for (int i2 = 0; i2 < 7; i2++)
        {
            for (int i3 = 0; i3 < 4; i3++)
            {
                if (firstGroupIds[i2][i3] == i)
                {
                    if (this.maxLevelsA[i2] < i3 + 1)
                    {
                        this.maxLevelsA[i2] = i3 + 1;
                    }
                    break;
                }
            }
        }
        for (int i4 = 0; i4 < 6; i4++)
        {
            for (int i5 = 0; i5 < 4; i5++)
            {
                if (secondGroupIds[i4][i5] == i)
                {
                    if (this.maxLevelsB[i4] < i5 + 1)
                    {
                        this.maxLevelsB[i4] = i5 + 1;
                    }
                    break;
                }
            }
        }
        for (int i6 = 0; i6 < 3; i6++)
        {
            for (int i7 = 0; i7 < 4; i7++)
            {
                if (thirdGroupIds[i6][i7] == i)
                {
                    if (this.maxLevelsC[i6] < i7 + 1)
                    {
                        this.maxLevelsC[i6] = i7 + 1;
                    }
                    break;
                }
            }
        }
    }

    /**
     * The sixteen current levels in global order, built for achievement 24.
     */
    private int[] collectLevels()
    {
        int[] i;

        i = new int[16];
        for (int i2 = 0; i2 < 16; i2++)
        {
            i[i2] = getLevel(i2);
        }
        return i;
    }

    /**
     * Cost of the next level for global item i at current level i2; the tables cover i2 from 0 to
     * 3.
     */
    public static int getCost(int i, int i2)
    {

        if (i < 7)
        {
            return firstGroupCosts[i][i2];
        }
        else if (i < 13)
        {
            return secondGroupCosts[i - 7][i2];
        }
        else
        {
            return thirdGroupCosts[i - 13][i2];
        }

    }


    /**
     * Applies the upgrade in the item's group. In mode 0 it starts the icon drop and rebuilds
     * focus, keeping the same slot or moving to the item's icon slot (+16) when its button can no
     * longer take focus. In mode 1 it reorders the list. It then plays a sound and saves the game.
     */
    private void purchase(int i, boolean useSms)
    {
        if (i < 7)
        {
            upgradeGroupA(i, useSms);
        }
        else if (i < 13)
        {
            upgradeGroupB(i - 7, useSms);
        }
        else
        {
            upgradeGroupC(i - 13, useSms);
        }

        if (this.mode == 0)
        {
            // The icon starts its own height above the screen top: a top of 200 and bottom of 260
            // gives an offset of -260, so it is drawn at -60.
            this.slideOffsets[i] = -this.iconRects[i][3];
            this.slideSpeeds[i] = 1;
            int focusIdx = this.focusIndex;
            computeFocus();
            if (focusIdx < 16 && this.focusPoints[focusIdx] == null)
            {
                this.focusIndex = focusIdx + 16;
            }
            else
            {
                this.focusIndex = focusIdx;
            }
        }
        else
        {
            refillItemOrder();
        }

        GameSession.playSound(1);
        GameSession.saveCurrentGame();
    }

    /**
     * Send and process purchase request.
     *
     * @return true if purchase was confirmed
     */
    private boolean sendPurchaseSms()
    {
        // The message comes from the localized text, is signed when freeSmsEnabled is set and gets
        // the session suffix appended; only a successful send calls finishIntro and returns true.
        String smsText = LocalizedStrings.get("VIP_SMS_MSG");
        if (GameSession.freeSmsEnabled)
        {
            smsText = GameSession.signString(smsText);
        }

        String suffix = GameSession.suffix;
        if (suffix != null)
        {
            smsText = smsText + suffix;
        }

        boolean purchaseConfirmed = false;
        if (SMSHandler.sendSms(LocalizedStrings.get("VIP_SMS_NUM"), smsText))
        {
            GameSession.finishIntro();
            purchaseConfirmed = true;
        }
        return purchaseConfirmed;
    }

    /**
     * Works only while the item is below level 4. Paid by message, the free version adds one
     * level; otherwise the item jumps to 4 and totalPurchases gains the missing levels (3 from
     * level 1). A failed send shows a failure popup. Paid by coins, it makes no balance check,
     * since tryPurchase only offers that dialog when coins cover the cost.
     */
    private void upgradeGroupA(int i, boolean useSms)
    {

        if (this.levelsA[i] < 4)
        {
            boolean success = false;
            int cost;

            if (useSms)
            {
                if (sendPurchaseSms())
                {
                    if (GameSession.freeVersion)
                    {
                        // Raise only by one item level
                        this.levelsA[i]++;
                        this.totalPurchases++;
                    }
                    else
                    {
                        // Raise item to max level

                        int previousLevelA = this.levelsA[i];
                        this.levelsA[i] = 4;
                        this.totalPurchases = this.totalPurchases + (4 - previousLevelA);
                    }
                    success = true;
                }
                else
                {
                    GameCanvas.restorePreviousState();
                    GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T286"), LocalizedStrings.get("sms_fail"), new int[]{19}, 6));
                    success = false;
                }
            }
            else
            {
                cost = firstGroupCosts[i][this.levelsA[i]];
                this.coins -= cost;
                // Added to pendingCoins so the painted balance counts down instead of jumping.
                this.pendingCoins += cost;
                this.levelsA[i]++;
                this.totalPurchases++;
                success = true;
            }
            if (success)
            {
                GameSession.stageFlags[10] = 1;
            }
            // Achievement progress is passed whether or not the message was sent.
            AchievementMenu.applyProgress(15, this.levelsA);
            AchievementMenu.applyProgress(24, collectLevels());
        }
    }

    /**
     * Same flow as upgradeGroupA for the second group, with its own cost table and achievement 14.
     */
    private void upgradeGroupB(int i, boolean useSms)
    {
        if (this.levelsB[i] < 4)
        {
            boolean success = false;
            if (useSms)
            {
                if (sendPurchaseSms())
                {
                    if (GameSession.freeVersion)
                    {
                        // Raise only by one item level
                        this.levelsB[i]++;
                        this.totalPurchases++;
                    }
                    else
                    {
                        // Raise item to max level

                        int previousLevelB = this.levelsB[i];
                        this.levelsB[i] = 4;
                        this.totalPurchases = this.totalPurchases + (4 - previousLevelB);
                    }
                    success = true;
                }
                else
                {
                    GameCanvas.restorePreviousState();
                    GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T286"), LocalizedStrings.get("sms_fail"), new int[]{19}, 6));
                    success = false;
                }
            }
            else
            {
                int cost = secondGroupCosts[i][this.levelsB[i]];
                this.coins -= cost;
                this.pendingCoins += cost;
                this.levelsB[i]++;
                this.totalPurchases++;
                success = true;
            }
            if (success)
            {
                GameSession.stageFlags[10] = 1;
            }
            AchievementMenu.applyProgress(14, this.levelsB);
            AchievementMenu.applyProgress(24, collectLevels());
        }
    }

    /**
     * Same flow for the third group, with its own cost table and achievement 12.
     */
    private void upgradeGroupC(int i, boolean useSms)
    {
        if (this.levelsC[i] < 4)
        {
            boolean success = false;
            if (useSms)
            {
                if (sendPurchaseSms())
                {
                    if (GameSession.freeVersion)
                    {
                        // Raise only by one item level
                        this.levelsC[i]++;
                        this.totalPurchases++;
                    }
                    else
                    {
                        // Raise item to max level
                        int previousLevelC = this.levelsC[i];
                        this.levelsC[i] = 4;
                        this.totalPurchases = this.totalPurchases + (4 - previousLevelC);
                    }
                    success = true;
                }
                else
                {
                    GameCanvas.restorePreviousState();
                    GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T286"), LocalizedStrings.get("sms_fail"), new int[]{19}, 6));
                    success = false;
                }
            }
            else
            {
                int cost = thirdGroupCosts[i][this.levelsC[i]];
                this.coins -= cost;
                this.pendingCoins += cost;
                this.levelsC[i]++;
                this.totalPurchases++;
                success = true;
            }
            if (success)
            {
                GameSession.stageFlags[10] = 1;
            }
            AchievementMenu.applyProgress(12, this.levelsC);
            AchievementMenu.applyProgress(24, collectLevels());
        }
    }

    /**
     * Takes a one-based index and opens the matching dialog: 0 shows an owned item, 1 offers a
     * purchase the balance covers, 2 one it does not. In mode 0, indexes above tiles.length come
     * from icons: icon 2 arrives as 2 + 17 + 1 = 20 and maps back to 3, item 2.
     */
    private void tryPurchase(int index)
    {
        int action = -1;
        this.selectedItem = -1;
        boolean secondView = false;
        if (this.mode == 0 && index > this.tiles.length)
        {
            index -= this.tiles.length;
            secondView = true;
        }
        if (index < 8)
        {
            int groupIdx = index - 1;
            // An icon press on an owned item always shows it rather than offering a purchase.
            if (secondView && this.levelsA[groupIdx] > 0)
            {
                action = 0;
            }
            else if (this.maxLevelsA[groupIdx] > this.levelsA[groupIdx] || (GameSession.freeVersion && this.levelsA[groupIdx] < 4))
            {
                if (this.coins >= firstGroupCosts[groupIdx][this.levelsA[groupIdx]])
                {
                    action = 1;
                }
                else
                {
                    action = 2;
                }
            }
            else if (this.levelsA[groupIdx] > 0)
            {
                action = 0;
            }
        }
        else if (index < 14)
        {
            int groupIdx = index - 8;
            if (secondView && this.levelsB[groupIdx] > 0)
            {
                action = 0;
            }
            else if (this.maxLevelsB[groupIdx] > this.levelsB[groupIdx] || (GameSession.freeVersion && this.levelsB[groupIdx] < 4))
            {
                if (this.coins >= secondGroupCosts[groupIdx][this.levelsB[groupIdx]])
                {
                    action = 1;
                }
                else
                {
                    action = 2;
                }
            }
            else if (this.levelsB[groupIdx] > 0)
            {
                action = 0;
            }
        }
        else
        {
            int groupIdx = index - 14;
            if (secondView && this.levelsC[groupIdx] > 0)
            {
                action = 0;
            }
            else if (this.maxLevelsC[groupIdx] > this.levelsC[groupIdx] || (GameSession.freeVersion && this.levelsC[groupIdx] < 4))
            {
                if (this.coins >= thirdGroupCosts[groupIdx][this.levelsC[groupIdx]])
                {
                    action = 1;
                }
                else
                {
                    action = 2;
                }
            }
            else if (this.levelsC[groupIdx] > 0)
            {
                action = 0;
            }
        }

        // An item with nothing owned or unlocked gets no dialog at all.
        if (action >= 0)
        {
            GameSession.vibrateIfEnabled();
            GameSession.playSound(0);
            this.selectedItem = index - 1;
            showDialog(action);
        }
    }

    /**
     * Handles a key. Direction 6 returns to the quest game; 4, or 8 in list mode, activates the
     * focused slot; in mode 0 directions 0–3 jump to the nearest focus point. In mode 1, 2 and 3
     * move one row while no snap is running.
     */
    @Override
    public void setFocus(int key)
    {
        int direction = Gamelet.game.mapKeyCode(key);
        if (direction == 6)
        {
            GameSession.vibrateIfEnabled();
            GameCanvas.setNextScreen(GameSession.questGame);
            return;
        }
        if ((direction != 4 && (direction != 8 || this.mode == 0)))
        {
            if (this.mode == 0)
            {
                if (direction == 1 || direction == 0 || direction == 2 || direction == 3)
                {
                    this.focusIndex = MathUtil.findNearest(this.focusIndex, direction, this.focusPoints, new int[]{1, 1, 1, 1});
                }
            }
            else if (direction == 2 && this.focusIndex > 0 && this.momentum == 0)
            {
                this.focusIndex--;
                int topRow = this.scrollOffset / this.cellHeight;
                if (this.focusIndex < topRow)
                {
                    // Nudges the list by a sixteenth of a cell and seeds dragDelta, so onPaint's
                    // snap carries it a full row: with cells of 64 the steps are 4, 8, 16, 32.
                    this.dragDelta = -4;
                    this.scrollOffset -= this.cellHeight >> 4;
                    if (this.scrollOffset < 0)
                    {
                        this.scrollOffset = 0;
                    }
                }
            }
            else if (direction == 3 && this.focusIndex < 15 && this.momentum == 0)
            {
                this.focusIndex++;
                int topRow = this.scrollOffset / this.cellHeight;
                if (this.focusIndex >= topRow + this.visibleRows)
                {
                    this.dragDelta = 4;
                    this.scrollOffset += this.cellHeight >> 4;
                    if (this.scrollOffset >= this.maxScroll)
                    {
                        this.scrollOffset = this.maxScroll;
                    }
                }
            }
        }
        else
        {
            // Button slots map to tile focusIndex + 1, list rows to their item plus one, and icon
            // slots to the form tryPurchase decodes: slot 18 with 17 tiles gives 20.
            if (this.focusIndex < 16)
            {
                if (this.mode == 0)
                {
                    this.selected = this.focusIndex + 1;
                }
                else
                {
                    this.selected = itemOrder[this.focusIndex] + 1;
                }
            }
            else
            {
                this.selected = (this.focusIndex - 16) + 1 + this.tiles.length;
            }
            if (this.selected > 0)
            {
                tryPurchase(this.selected);
            }
        }
    }

    /**
     * True when the point lies in the list viewport, edges included.
     */
    private boolean inBar(int x, int y)
    {
        boolean afterLeft = x >= this.barRect[0];
        boolean afterTop = y >= this.barRect[1] & afterLeft;
        return y <= this.barRect[3] & (x <= this.barRect[2] & afterTop);
    }

    /**
     * In mode 0 a press acts at once: a tile hit, or else an icon hit shifted past the tiles, goes
     * to tryPurchase, while the back button only gives feedback here. In mode 1 a press on tile 2
     * inside the viewport starts a possible drag and focuses the row under the pointer.
     */
    @Override
    public void onPressAt(int x, int y)
    {
        if (this.mode == 0)
        {
            this.selected = TileMapRenderer.findBestRect(this.tiles, x, y);
            if (this.selected == 0)
            {
                GameSession.vibrateIfEnabled();
                GameSession.playSound(0);
            }
            if (this.selected < 0)
            {
                this.selected = TileMapRenderer.findBestRect(this.iconRects, x, y);
                if (this.selected >= 0)
                {
                    this.selected += this.tiles.length + 1;
                }
            }
            if (this.selected > 0)
            {
                tryPurchase(this.selected);
                return;
            }
            return;
        }
        this.selected = TileMapRenderer.findBestRect(this.tiles, x, y);
        if (this.selected == 0)
        {
            GameSession.vibrateIfEnabled();
            GameSession.playSound(0);
        }
        this.momentum = 0;
        if (this.selected == 2)
        {
            this.dragging = inBar(x, y);
            if (this.dragging)
            {
                this.pendingScroll = true;
                // Example: offset 130, cellHeight 60 and a press 60 pixels below the list top give
                // row 190 / 60 = 3.
                this.focusIndex = (this.scrollOffset + y - this.barRect[1]) / this.cellHeight;
            }
            this.dragY2 = y;
            this.lastY2 = y;
            GameSession.vibrateIfEnabled();
            if (!this.dragging)
            {
                GameSession.playSound(0);
            }
        }
    }

    /**
     * Leaving the viewport ends the drag and lets onPaint start snapping on the next frame.
     */
    @Override
    public void onMove(int x, int y)
    {
        if (this.dragging)
        {
            this.dragging = inBar(x, y);
            if (!this.dragging)
            {
                this.scrollStarted = false;
            }
            this.dragY2 = y;
        }
    }

    /**
     * A tile counts only if released on the one pressed. Releasing on the back button leaves the
     * screen. In mode 1, releasing on the buy button or ending a tap that never became a scroll
     * buys the focused row.
     */
    @Override
    public void onReleaseAt(int x, int y)
    {
        this.hovered = TileMapRenderer.findBestRect(this.tiles, x, y);
        if (this.hovered != this.selected)
        {
            this.hovered = -1;
        }
        if (this.hovered == 0)
        {
            GameCanvas.setNextScreen(GameSession.questGame);
        }
        if (this.mode == 1)
        {
            if (this.dragging)
            {
                this.dragY2 = y;
                this.dragging = false;
                this.scrollStarted = false;
            }
            if (this.hovered == 1 || this.pendingScroll)
            {
                int groupIdx = itemOrder[this.focusIndex];
                tryPurchase(groupIdx + 1);
            }
        }
        this.selected = -1;
        this.pendingScroll = false;
    }


    /**
     * Opens the popup for an action: 0–2 the item dialogs, 3 a message popup, 4 payment. Payment
     * goes to store billing when marketBilling is set, closing at once, or else to a message
     * confirmation.
     */
    private void showDialog(int action)
    {
        popupOpen = true;
        this.previousDialogType = this.lastDialogType;
        if (action == 0)
        {
            GameCanvas.showState(new LevelScoreItem(this, 0, LayoutConfig.getTableValue(22), LayoutConfig.getTableValue(23), this.selectedItem, 1, 0));
        }
        else if (action == 1)
        {
            GameCanvas.showState(new LevelScoreItem(this, 1, LayoutConfig.getTableValue(22), LayoutConfig.getTableValue(23), this.selectedItem, 1, 1));
        }
        else if (action == 2)
        {
            GameCanvas.showState(new LevelScoreItem(this, 2, LayoutConfig.getTableValue(22), LayoutConfig.getTableValue(23), this.selectedItem, 1, 2));
        }
        else if (action == 3)
        {
            GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T16"), LocalizedStrings.get("T17"), new int[]{104}, 3));
        }
        else if (action == 4)
        {
            if (GameSession.marketBilling != null)
            {
                GameSession.purchaseItem(this.selectedItem);
                this.selectedItem = -1;
                popupOpen = false;
            }
            else
            {
                int groupIndex = 0;

                String str = LocalizedStrings.get("T287");
                if (GameSession.freeVersion)
                {
                    int fourPos = 0;

                    if (this.selectedItem < 7)
                    {
                        if (this.levelsA[this.selectedItem] < 4)
                        {
                            groupIndex = this.levelsA[this.selectedItem] + 1;
                        }
                        else
                        {
                            groupIndex = -1;
                        }
                    }
                    else if (this.selectedItem < 13)
                    {
                        if (this.levelsB[this.selectedItem - 7] < 4)
                        {
                            groupIndex = this.levelsB[this.selectedItem - 7] + 1;
                        }
                        else
                        {
                            groupIndex = -1;
                        }
                    }
                    else
                    {
                        if (this.levelsC[this.selectedItem - 13] < 4)
                        {
                            groupIndex = this.levelsC[this.selectedItem - 13] + 1;
                        }
                        else
                        {
                            groupIndex = -1;
                        }
                    }
                    // In the free version the first "4" in the text becomes the next level, so an
                    // item at level 1 shows 2.
                    if (groupIndex != -1)
                    {
                        fourPos = str.indexOf("4");
                        if (fourPos != -1)
                        {
                            str = str.substring(0, fourPos) + groupIndex + str.substring(fourPos + "4".length());
                        }
                    }
                }
                GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T286"), str, new int[]{18, 105}, 4));
            }
        }
        this.lastDialogType = action;
    }

    /**
     * Closes the popup and routes its result by styleType: 0 or 2 with action 2 go to payment, 1
     * with action 1 buys with coins, 2 with action 1 opens dialog 3, 3 returns to dialog 2, and 4
     * pays by message or goes back. Type 5 marks a tutorial stage seen and chains tip 14 after tip
     * 11.
     */
    @Override
    public void onEvent(MenuItem2 menuItem2, int action)
    {

        popupOpen = false;
        int menuType = menuItem2.styleType;
        GameCanvas.restorePreviousState();
        if (menuType == 0)
        {
            if (action == 2)
            {
                showDialog(4);
            }
        }
        else if (menuType == 1)
        {
            if (action == 1)
            {
                purchase(this.selectedItem, false);
            }
            else if (action == 2)
            {
                showDialog(4);
            }
        }
        else if (menuType == 2)
        {
            if (action == 1)
            {
                showDialog(3);
            }
            else if (action == 2)
            {
                showDialog(4);
            }
        }
        else if (menuType == 3)
        {
            showDialog(2);
        }
        else if (menuType == 4)
        {
            if (action == 1)
            {
                // previousDialogType is the dialog that led to payment, so going back reopens it.
                if (this.previousDialogType >= 0)
                {
                    showDialog(this.previousDialogType);
                }
            }
            else if (action == 0)
            {
                purchase(this.selectedItem, true);
                this.selectedItem = -1;
            }
        }
        else if (menuType == 5)
        {
            GameCanvas.restorePreviousState();
            GameSession.stageFlags[this.pendingPurchase] = 1;
            if (this.pendingPurchase == 11)
            {
                showTutorialTip(14);
            }
            else
            {
                this.pendingPurchase = -1;
            }
        }
        else if (menuType == 6)
        {
            GameCanvas.restorePreviousState();
        }
    }

    /**
     * Does nothing when soundReleased is set. It records the stage, then shows a bubble only for
     * stage 11 or 14 whose flag is still 0: over item 7's button (tile 8) in mode 0, or the first
     * row panel in mode 1.
     */
    private void showTutorialTip(int stage)
    {
        if (!GameSession.soundReleased)
        {
            this.pendingPurchase = stage;
            if ((stage != 11 || GameSession.stageFlags[11] != 0) && (stage != 14 || GameSession.stageFlags[14] != 0))
            {
                return;
            }
            int bx;
            int by;
            if (this.mode == 0)
            {
                bx = this.tiles[8][0] + ((this.tiles[8][2] - this.tiles[8][0]) / 2);
                by = this.tiles[8][1] + ((this.tiles[8][3] - this.tiles[8][1]) / 2);
            }
            else
            {
                bx = this.listX + (this.panelWidth / 2);
                by = this.listY + (this.panelHeight / 2);
            }
            int anchor = this.mode == 0 ? 25 : 28;
            GameCanvas.showState(new SpeechBubble(this, bx, by, LayoutConfig.getTableValue(95), LayoutConfig.getTableValue(96),
                    GameSession.textIds[stage], anchor, 5));
        }
    }

    /**
     * Builds the list order for the current level: items with levels to buy come first, the second
     * group leading on levels 9, 17, 28 and 31 and the first group in reverse on level 25. Owned
     * items at their maximum follow, then items with nothing owned or unlocked.
     */
    private void fillFallbackOrder()
    {
        int idx = 0;
        int level = GameSession.questGame.currentLevel;
        if (level == 9 || level == 17 || level == 28 || level == 31)
        {
            int i;
            for (i = 7; i < 13; i++)
            {
                if (this.maxLevelsB[i - 7] > this.levelsB[i - 7])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }

            for (i = 0; i < 7; i++)
            {
                if (this.maxLevelsA[i] > this.levelsA[i])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
            for (i = 13; i < 16; i++)
            {
                if (this.maxLevelsC[i - 13] > this.levelsC[i - 13])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
        }
        else if (level == 25)
        {
            for (int i = 6; i >= 0; i--)
            {
                if (this.maxLevelsA[i] > this.levelsA[i])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
            for (int i = 7; i < 13; i++)
            {
                if (this.maxLevelsB[i - 7] > this.levelsB[i - 7])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
            for (int i = 13; i < 16; i++)
            {
                if (this.maxLevelsC[i - 13] > this.levelsC[i - 13])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
        }
        else
        {
            for (int i = 0; i < 16; i++)
            {
                int j;
                if (i < 7)
                {
                    if (this.maxLevelsA[i] > this.levelsA[i])
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (i < 13)
                {
                    j = i - 7;
                    if (this.maxLevelsB[j] > this.levelsB[j])
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (this.maxLevelsC[i - 13] > this.levelsC[i - 13])
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
        }
        if (idx < 16)
        {
            for (int i = 0; i < 16; i++)
            {
                if (i < 7)
                {
                    if (this.maxLevelsA[i] <= this.levelsA[i] && this.levelsA[i] > 0)
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (i < 13)
                {
                    if (this.maxLevelsB[i - 7] <= this.levelsB[i - 7] && this.levelsB[i - 7] > 0)
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (this.maxLevelsC[i - 13] <= this.levelsC[i - 13] && this.levelsC[i - 13] > 0)
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
        }
        if (idx < 16)
        {
            for (int i = 0; i < 16; i++)
            {
                if (i < 7)
                {
                    if (this.maxLevelsA[i] < 1 && this.levelsA[i] < 1)
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (i < 13)
                {
                    if (this.maxLevelsB[i - 7] < 1 && this.levelsB[i - 7] < 1)
                    {
                        itemOrder[idx] = i;
                        idx++;
                    }
                }
                else if (this.maxLevelsC[i - 13] < 1 && this.levelsC[i - 13] < 1)
                {
                    itemOrder[idx] = i;
                    idx++;
                }
            }
        }
    }

    /**
     * Clears the pending tutorial stage when the screen is left.
     */
    @Override
    public void exit()
    {
        this.pendingPurchase = -1;
    }

    /**
     * Returns -1 and resets retries while the current level's target item is below its target.
     * Otherwise it picks at random among items below level 4, listed in itemOrder order, or
     * returns -1 when every item is at 4.
     */
    private int pickRandomItem()
    {
        int level2 = GameSession.questGame.currentLevel;
        if (level2 >= 0 && level2 < LevelDataLoader.levels.length)
        {
            int targetIndex = LevelDataLoader.levels[level2][12];
            int level = LevelDataLoader.levels[level2][13];
            if (targetIndex >= 0 && getLevel(targetIndex) < level)
            {
                retries = 0;
                return -1;
            }
        }
        if (candidates == null)
        {
            candidates = new int[16];
        }
        int i = 0;
        int count = 0;
        while (i < 16)
        {
            int i2 = itemOrder[i];
            if (i2 < 7)
            {
                if (this.levelsA[i2] < 4)
                {
                    candidates[count] = i2;
                    count++;
                }
            }
            else if (i2 < 13)
            {
                if (this.levelsB[i2 - 7] < 4)
                {
                    candidates[count] = i2;
                    count++;
                }
            }
            else if (this.levelsC[i2 - 13] < 4)
            {
                candidates[count] = i2;
                count++;
            }
            i++;
        }
        int slot;
        if (count < 1)
        {
            slot = -1;
        }
        else
        {
            slot = candidates[MathUtil.randomInt(count)];
        }
        return slot;
    }
}
