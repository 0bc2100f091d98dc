/*
 * Runs the upgrade shop for 16 items in three groups, with indexes 0–6, 7–12 and 13–15, each item
 * holding a bought level from 0 to 4 and an unlocked maximum. Game code raises the maximum through
 * applyUnlock. An item can be bought with coins up to that maximum, or taken straight to level 4
 * after an SMS is sent. Two layouts share the same state: a fixed grid of cells and icons
 * (layoutMode 0), and a scrolling list of rows ordered by displayOrder (layoutMode 1). Press and
 * release handlers lead to selectItem, which opens a dialog through activateItem; onAction
 * receives the dialog's answer and may call tryUpgrade. update animates and paint draws. onEnter
 * must run before any input or painting, because it builds every piece of geometry those steps
 * read. The levels are saved and loaded as bytes, with the maximum packed into the high nibble of
 * each level.
 */
package com.jalrorel.game.montezuma2;

public final class UpgradeMenu extends GameScreen {
    /**
     * Set while a dialog opened from this screen is showing. While it is set, the grid cursor and
     * the cell 0 button are not drawn. onAction clears it.
     */
    public static boolean popupShown;
    /**
     * Coin price for the next level of a group-A item, indexed [item][current level]; for example,
     * going from level 2 to level 3 costs pricesA[i][2] = 200. There are seven rows, matching
     * levelsA.
     */
    private static int[][] pricesA = { { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 } };
    /**
     * Group-B prices, indexed [item - 7][current level]; six rows, matching levelsB.
     */
    private static int[][] pricesB = { { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 } };
    /**
     * Group-C prices, indexed [item - 13][current level]; three rows, matching levelsC.
     */
    private static int[][] pricesC = { { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 } };
    public static final int[][] effectsA = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 6, 9, 12, 15 }, { 0, 3, 7, 10 }, { 1000, 1500, 2500, 3000 }, { 9, 36, 56, 83 } };
    public static final int[][] effectsB = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 3, 5, 7, 10 }, { 10, 15, 20, 25 }, { 15000, 20000, 25000, 30000 } };
    public static final int[][] effectsC = { { 5, 6, 7, 8 }, { 15000, 20000, 25000, 30000 }, { 10, 15, 50, 60 } };
    /**
     * Unlock ids for group A. An id at column j raises that row's maximum level to at least j + 1.
     * Some ids appear in more than one table (9 is in rows 4 and 6 here, and 2 is also in
     * unlockIdsC), so one id can unlock several items at once.
     */
    private static int[][] unlockIdsA = { { 25, 41, 70, 96 }, { 2, 23, 27, 77 }, { 7, 17, 47, 81 }, { 24, 33, 63, 85 }, { 9, 20, 38, 76 }, { 21, 30, 58, 87 }, { 9, 36, 56, 83 } };
    /**
     * Unlock ids for group B, used the same way as unlockIdsA. Id 14 appears in both rows 3 and 5.
     */
    private static int[][] unlockIdsB = { { 1, 8, 29, 60 }, { 12, 21, 43, 91 }, { 3, 16, 45, 80 }, { 14, 35, 68, 90 }, { 6, 26, 66, 88 }, { 14, 49, 74, 93 } };
    /**
     * Unlock ids for group C, used the same way as unlockIdsA.
     */
    private static int[][] unlockIdsC = { { 2, 12, 22, 32 }, { 5, 15, 25, 35 }, { 3, 13, 23, 33 } };
    /**
     * Maps a list row or draw slot to an item index from 0 to 15. It is static, so every instance
     * shares it. onEnter and tryUpgrade rewrite all 16 entries in layoutMode 1; the grid layout
     * only reads it as a draw order.
     */
    private static int[] displayOrder = { 13, 14, 5, 6, 10, 11, 3, 0, 12, 2, 8, 9, 1, 15, 4, 7 };
    /**
     * Item index (0–15) whose dialog is open, or -1 when no item is selected. selectItem sets it
     * before it calls activateItem.
     */
    private int selectedItem;
    /**
     * Badge boxes in the grid layout, one per item; each item's level number is drawn centred on
     * its badge.
     */
    private int[][] itemBounds;
    /**
     * In the grid layout this is half the badge width. In the list layout it is the horizontal
     * distance from the row's left edge to the centre of the level-number box.
     */
    private int textOffsetX;
    private int textOffsetY;
    /**
     * 0 selects the grid layout and 1 the scrolling list. onCreate sets it from layout entry 58,
     * and forces it to 1 when lowTextures is set.
     */
    public int layoutMode;
    /**
     * Scroll position of the list in pixels, kept within 0..maxScroll. The top visible row is
     * scrollOffset / rowHeight.
     */
    private int scrollOffset;
    /**
     * Largest scrollOffset allowed, equal to (16 - visibleRows) * rowHeight, so the last row stops
     * at the bottom of the list area.
     */
    private int maxScroll;
    /**
     * Latest finger Y reported by onDrag or onPointerRelease.
     */
    private int lastTouchY;
    /**
     * Y value that drag movement is measured from. It is reset to lastTouchY after each scroll
     * step, so each update applies only the movement made since the last one.
     */
    private int touchStartY;
    /**
     * Last nonzero scroll step, with its sign. It seeds flingSpeed when the list has to settle
     * onto a whole row.
     */
    private int scrollVelocity;
    /**
     * Current step of the snap animation in pixels per update. It doubles on each update and is 0
     * once the list sits on a whole row. While it is nonzero, key input does not move the list
     * cursor.
     */
    private int flingSpeed;
    /**
     * True after a press inside the list that has not yet turned into a drag. On release, such a
     * tap selects the row under the cursor.
     */
    private boolean dragging;
    private GameImage background;
    /**
     * Grid-layout cursor targets, each holding the centre point {x, y} or null. Slots 0 to
     * cells.length - 2 are buyable cells; the slots after them are icons of items bought up to
     * their unlocked maximum.
     */
    private int[][] cellHits;
    /**
     * Index into cellHits in the grid layout, or -1 when there is no target. In the list layout it
     * is the row position in displayOrder.
     */
    private int cursorIndex;
    /**
     * Counts update calls. It drives the sparkle frame, the cursor blink and animPhase.
     */
    private int tickCounter;
    /**
     * Number of bits tickCounter is shifted right by before frames are picked, so with a value of
     * 1 each animation frame lasts two updates.
     */
    private int shiftAmount = 1;
    /**
     * Coin count shown on screen. update moves it down towards coins while a spend is still
     * pending.
     */
    private int displayedCoins;
    /**
     * Coins spent but not yet removed from displayedCoins.
     */
    private int pendingCost;
    private int titleX;
    private int titleY;
    /**
     * List hit and clip rectangle, stored as {left, top, right, bottom}.
     */
    private int[] scrollArea;
    private int listX;
    /**
     * Number of rows the list area shows at once.
     */
    private int visibleRows;
    private int rowX;
    private int rowY;
    /**
     * Height of one list row in pixels. Scroll snapping and row picking both divide by it.
     */
    private int rowHeight;
    private int rowWidth;
    private int iconX;
    /**
     * Wrap width passed to the text-wrapping calls for item descriptions. The name does not
     * describe this use.
     */
    private int priceOffset;
    private int rowTextOffset;
    private int barWidth;
    private int barHeight;
    private int barX;
    private int barTrackHeight;
    /**
     * Distance the scrollbar thumb can move: the list area height minus the thumb height.
     */
    private int barTravel;
    /**
     * True while a press that began inside the list area is still inside it.
     */
    private boolean touchActive;
    /**
     * Set once the finger has moved more than 10 px, which turns a tap into a scroll.
     */
    private boolean dragStarted;
    /**
     * Dialog choice that was open before the current one, so the payment dialog's back button can
     * reopen it.
     */
    private int previousChoice;
    /**
     * Icon boxes for the 16 items in the grid layout. The icon of an owned item is drawn at the
     * box's top-left corner.
     */
    private int[][] iconBounds;
    /**
     * Vertical offset for each item's drop-in animation. It is negative while the icon is falling
     * and 0 when it has landed.
     */
    private int[] itemOffsets;
    /**
     * Fall speed of each item in pixels per second; update accelerates it.
     */
    private int[] itemSpeeds;
    /**
     * Bought level of each group-A item, from 0 to 4. saveState briefly packs the maximum into
     * bits 4 and up, then clears those bits again before it returns.
     */
    public int[] levelsA;
    public int[] levelsB;
    public int[] levelsC;
    /**
     * Highest level each group-A item may be bought to with coins. applyUnlock and setLevel only
     * ever raise these values.
     */
    public int[] maxLevelsA;
    public int[] maxLevelsB;
    public int[] maxLevelsC;
    /**
     * Dialog choice last opened by activateItem, or -1 if none has been opened.
     */
    private int lastChoice = -1;
    /**
     * Id of the hint sprite that is showing, or -1. onAction reads it to mark the hint as seen.
     */
    private int pendingAction3 = -1;
    /**
     * Slow counter that grows by 1 on two of every four updates. Bit 2 of it makes quest targets
     * blink.
     */
    private int animPhase = 0;
    /**
     * Total levels bought. It feeds the progress bars and badge drawn at the end of paint.
     */
    public int upgradePoints;
    public int coins;

    /**
     * Starts a new profile with every level and maximum at 0. The coin count keeps the int default
     * of 0.
     */
    public UpgradeMenu() {
        this.levelsA = new int[7];
        this.levelsB = new int[6];
        this.levelsC = new int[3];
        this.maxLevelsA = new int[7];
        this.maxLevelsB = new int[6];
        this.maxLevelsC = new int[3];
        this.upgradePoints = 0;
        for (int n = 0; n < 7; ++n) {
            this.levelsA[n] = 0;
            this.maxLevelsA[n] = 0;
        }
        for (int n2 = 0; n2 < 6; ++n2) {
            this.levelsB[n2] = 0;
            this.maxLevelsB[n2] = 0;
        }
        for (int n3 = 0; n3 < 3; ++n3) {
            this.levelsC[n3] = 0;
            this.maxLevelsC[n3] = 0;
        }
    }

    /**
     * Restores a profile from bytes written by saveState, in the order coins, upgradePoints, then
     * the three level arrays. The arrays read here replace the ones created on the lines above, so
     * their lengths come from the data.
     */
    public UpgradeMenu(final byte[] array) {
        this.levelsA = new int[7];
        this.levelsB = new int[6];
        this.levelsC = new int[3];
        this.maxLevelsA = new int[7];
        this.maxLevelsB = new int[6];
        this.maxLevelsC = new int[3];
        final DataBuffer dataBuffer = new DataBuffer(array);
        this.coins = dataBuffer.readInt();
        this.upgradePoints = dataBuffer.readInt();
        this.levelsA = dataBuffer.readIntArray();
        this.levelsB = dataBuffer.readIntArray();
        this.levelsC = dataBuffer.readIntArray();
        // stored values hold the unlocked max level in the high nibble and the bought level in the low nibble
        for (int n = 0; n < 7; ++n) {
            if (this.levelsA[n] < 0) {
                this.levelsA[n] = 0;
            }
            this.maxLevelsA[n] = (this.levelsA[n] >> 4);
            this.levelsA[n] &= 0xF;
            if (this.maxLevelsA[n] < this.levelsA[n]) {
                this.maxLevelsA[n] = this.levelsA[n];
            }
        }
        for (int n2 = 0; n2 < 6; ++n2) {
            if (this.levelsB[n2] < 0) {
                this.levelsB[n2] = 0;
            }
            this.maxLevelsB[n2] = (this.levelsB[n2] >> 4);
            this.levelsB[n2] &= 0xF;
            if (this.maxLevelsB[n2] < this.levelsB[n2]) {
                this.maxLevelsB[n2] = this.levelsB[n2];
            }
        }
        for (int n3 = 0; n3 < 3; ++n3) {
            if (this.levelsC[n3] < 0) {
                this.levelsC[n3] = 0;
            }
            this.maxLevelsC[n3] = (this.levelsC[n3] >> 4);
            this.levelsC[n3] &= 0xF;
            if (this.maxLevelsC[n3] < this.levelsC[n3]) {
                this.maxLevelsC[n3] = this.levelsC[n3];
            }
        }
    }

    /**
     * Raises item n by one level paid in coins (b false), or straight to level 4 once checkVipSms
     * reports success (b true). Nothing changes if the item is already at level 4. Affordability
     * is checked in selectItem before the buy dialog opens, so the coin path subtracts the price
     * without comparing.
     */
    private void tryUpgrade(final int n, final boolean b) {
        boolean b2 = false;
        if (n < 7) {
            if (this.levelsA[n] < 4) {
                if (b) {
                    if (checkVipSms()) {
                        b2 = true;
                        final int n3 = this.levelsA[n];
                        this.levelsA[n] = 4;
                        // Adds every level skipped, so going from level 1 to level 4 gives three
                        // points.
                        this.upgradePoints += 4 - n3;
                    }
                }
                else {
                    b2 = true;
                    // The price is taken at the current level, before the increment on the next
                    // lines. A first purchase reads column 0, which is 80.
                    final int n4 = UpgradeMenu.pricesA[n][this.levelsA[n]];
                    this.coins -= n4;
                    // pendingCost lets update count the displayed coins down over several updates,
                    // while coins changes at once.
                    this.pendingCost += n4;
                    ++this.levelsA[n];
                    ++this.upgradePoints;
                }
                if (b2) {
                    Game.bonusBits[10] = 1;
                }
                // Each group reports its own array (achievements 15, 14 and 12), and every branch
                // reports all 16 levels to achievement 24.
                AchievementScreen.updateAchievement(15, this.levelsA);
                AchievementScreen.updateAchievement(24, this.collectLevels());
            }
        }
        else if (n < 13) {
            final int n6 = n - 7;
            if (this.levelsB[n6] < 4) {
                if (b) {
                    if (checkVipSms()) {
                        b2 = true;
                        final int n8 = this.levelsB[n6];
                        this.levelsB[n6] = 4;
                        this.upgradePoints += 4 - n8;
                    }
                }
                else {
                    b2 = true;
                    final int n9 = UpgradeMenu.pricesB[n6][this.levelsB[n6]];
                    this.coins -= n9;
                    this.pendingCost += n9;
                    ++this.levelsB[n6];
                    ++this.upgradePoints;
                }
                if (b2) {
                    Game.bonusBits[10] = 1;
                }
                AchievementScreen.updateAchievement(14, this.levelsB);
                AchievementScreen.updateAchievement(24, this.collectLevels());
            }
        }
        else {
            final int n11 = n - 13;
            if (this.levelsC[n11] < 4) {
                if (b) {
                    if (checkVipSms()) {
                        b2 = true;
                        final int n13 = this.levelsC[n11];
                        this.levelsC[n11] = 4;
                        this.upgradePoints += 4 - n13;
                    }
                }
                else {
                    b2 = true;
                    final int n14 = UpgradeMenu.pricesC[n11][this.levelsC[n11]];
                    this.coins -= n14;
                    this.pendingCost += n14;
                    ++this.levelsC[n11];
                    ++this.upgradePoints;
                }
                if (b2) {
                    Game.bonusBits[10] = 1;
                }
                AchievementScreen.updateAchievement(12, this.levelsC);
                AchievementScreen.updateAchievement(24, this.collectLevels());
            }
        }
        // In the grid, the bought icon starts one icon-bottom above its resting place and falls.
        // The cursor targets are then rebuilt, because the item may have moved from the buyable
        // block to the owned block.
        if (this.layoutMode == 0) {
            this.itemOffsets[n] = -this.iconBounds[n][3];
            this.itemSpeeds[n] = 1;
            int cursor = this.cursorIndex;
            this.layoutItems();
            // the bought cell may have vanished; move the cursor to its owned icon
            if (cursor < 16 && this.cellHits[cursor] == null) {
                cursor += 16;
            }
            this.cursorIndex = cursor;
        }
        else {
            // In the list layout the rows are rebuilt in three passes: buyable items, then items
            // bought up to their maximum, then items locked at level 0. With non-negative levels
            // each item meets exactly one pass's condition, so all 16 slots get written.
            int n16 = 0;
            for (int i = 0; i < 16; ++i) {
                if (i < 7) {
                    if (this.maxLevelsA[i] > this.levelsA[i]) {
                        UpgradeMenu.displayOrder[n16] = i;
                        ++n16;
                    }
                }
                else if (i < 13) {
                    if (this.maxLevelsB[i - 7] > this.levelsB[i - 7]) {
                        UpgradeMenu.displayOrder[n16] = i;
                        ++n16;
                    }
                }
                else if (this.maxLevelsC[i - 13] > this.levelsC[i - 13]) {
                    UpgradeMenu.displayOrder[n16] = i;
                    ++n16;
                }
            }
            if (n16 < 16) {
                for (int j = 0; j < 16; ++j) {
                    if (j < 7) {
                        if (this.maxLevelsA[j] <= this.levelsA[j] && this.levelsA[j] > 0) {
                            UpgradeMenu.displayOrder[n16] = j;
                            ++n16;
                        }
                    }
                    else if (j < 13) {
                        if (this.maxLevelsB[j - 7] <= this.levelsB[j - 7] && this.levelsB[j - 7] > 0) {
                            UpgradeMenu.displayOrder[n16] = j;
                            ++n16;
                        }
                    }
                    else if (this.maxLevelsC[j - 13] <= this.levelsC[j - 13] && this.levelsC[j - 13] > 0) {
                        UpgradeMenu.displayOrder[n16] = j;
                        ++n16;
                    }
                }
            }
            if (n16 < 16) {
                for (int k = 0; k < 16; ++k) {
                    if (k < 7) {
                        if (this.maxLevelsA[k] < 1 && this.levelsA[k] < 1) {
                            UpgradeMenu.displayOrder[n16] = k;
                            ++n16;
                        }
                    }
                    else if (k < 13) {
                        if (this.maxLevelsB[k - 7] < 1 && this.levelsB[k - 7] < 1) {
                            UpgradeMenu.displayOrder[n16] = k;
                            ++n16;
                        }
                    }
                    else if (this.maxLevelsC[k - 13] < 1 && this.levelsC[k - 13] < 1) {
                        UpgradeMenu.displayOrder[n16] = k;
                        ++n16;
                    }
                }
            }
        }
        Game.playEffect(1);
        Game.commitLevel();
    }

    /**
     * Returns the coin price for raising item n from level n2. For example, getCost(9, 1) reads
     * pricesB[2][1], which is 120. n2 must be from 0 to 3.
     */
    public static int getCost(final int n, final int n2) {
        return n < 7 ? UpgradeMenu.pricesA[n][n2] : n < 13 ? UpgradeMenu.pricesB[n - 7][n2] : UpgradeMenu.pricesC[n - 13][n2];
    }

    /**
     * Rebuilds cellHits from the current levels and places the cursor on the first target that is
     * not null. If there is none, cursorIndex becomes -1, and setPressState then selects nothing.
     */
    private void layoutItems() {
        final int n = this.cells.length - 1;
        final int length = this.iconBounds.length;
        this.cellHits = new int[n + length][];
        int n2 = 0;
        // cells[i] belongs to item i - 1, because cells[0] is the bottom-right button. A null slot
        // stays in place so that slot positions keep matching item indexes.
        for (int i = 1; i < n + 1; ++i) {
            boolean b = false;
            final int n3 = i - 1;
            if (n3 < 7) {
                if (this.maxLevelsA[n3] > this.levelsA[n3]) {
                    b = true;
                }
            }
            else if (n3 < 13) {
                final int n4 = n3 - 7;
                if (this.maxLevelsB[n4] > this.levelsB[n4]) {
                    b = true;
                }
            }
            else {
                final int n5 = n3 - 13;
                if (this.maxLevelsC[n5] > this.levelsC[n5]) {
                    b = true;
                }
            }
            if (b) {
                // The target point is the centre of the cell box; with a box {10, 20, 70, 100},
                // the point is {40, 60}.
                this.cellHits[n2] = new int[] { this.cells[i][0] + (this.cells[i][2] - this.cells[i][0] >> 1), this.cells[i][1] + (this.cells[i][3] - this.cells[i][1] >> 1) };
            }
            ++n2;
        }
        // Owned-icon slots start right after the buyable block. An item appears only when it has
        // levels and none are left to buy.
        for (int j = 0; j < length; ++j) {
            boolean b2 = false;
            if (j < 7) {
                if (this.levelsA[j] > 0 && this.maxLevelsA[j] <= this.levelsA[j]) {
                    b2 = true;
                }
            }
            else if (j < 13) {
                final int n6 = j - 7;
                if (this.levelsB[n6] > 0 && this.maxLevelsB[n6] <= this.levelsB[n6]) {
                    b2 = true;
                }
            }
            else {
                final int n7 = j - 13;
                if (this.levelsC[n7] > 0 && this.maxLevelsC[n7] <= this.levelsC[n7]) {
                    b2 = true;
                }
            }
            if (b2) {
                this.cellHits[n2] = new int[] { this.iconBounds[j][0] + (this.iconBounds[j][2] - this.iconBounds[j][0] >> 1), this.iconBounds[j][1] + (this.iconBounds[j][3] - this.iconBounds[j][1] >> 1) };
            }
            ++n2;
        }
        this.cursorIndex = -1;
        for (int k = 0; k < n2; ++k) {
            if (this.cellHits[k] != null) {
                this.cursorIndex = k;
                break;
            }
        }
    }

    /**
     * Takes a 1-based hit index, picks which dialog fits the item's state, and opens it. Choice 0
     * views an owned item, 1 offers an affordable purchase, and 2 reports too few coins. A locked
     * item with no levels gives -1, and nothing happens.
     */
    private void selectItem(int n) {
        this.selectedItem = -1;
        boolean b = false;
        // In the grid, selectAt and setPressState encode owned icons as index + cells.length + 1.
        // Subtracting cells.length brings them back to 1-based item indexes.
        if (this.layoutMode == 0 && n > this.cells.length) {
            b = true;
            n -= this.cells.length;
        }
        int n2 = -1;
        final int n3 = n - 1;
        if (n3 < 7) {
            if (b && this.levelsA[n3] > 0) {
                n2 = 0;
            }
            else if (this.maxLevelsA[n3] > this.levelsA[n3]) {
                // For example, item 8 at level 1 with maximum 3 and 100 coins: pricesB[1][1] is
                // 120, which is more than 100, so choice 2 is made.
                if (this.coins >= UpgradeMenu.pricesA[n3][this.levelsA[n3]]) {
                    n2 = 1;
                }
                else {
                    n2 = 2;
                }
            }
            else if (this.levelsA[n3] > 0) {
                n2 = 0;
            }
        }
        else if (n3 < 13) {
            final int n4 = n3 - 7;
            if (b && this.levelsB[n4] > 0) {
                n2 = 0;
            }
            else if (this.maxLevelsB[n4] > this.levelsB[n4]) {
                if (this.coins >= UpgradeMenu.pricesB[n4][this.levelsB[n4]]) {
                    n2 = 1;
                }
                else {
                    n2 = 2;
                }
            }
            else if (this.levelsB[n4] > 0) {
                n2 = 0;
            }
        }
        else {
            final int n5 = n3 - 13;
            if (b && this.levelsC[n5] > 0) {
                n2 = 0;
            }
            else if (this.maxLevelsC[n5] > this.levelsC[n5]) {
                if (this.coins >= UpgradeMenu.pricesC[n5][this.levelsC[n5]]) {
                    n2 = 1;
                }
                else {
                    n2 = 2;
                }
            }
            else if (this.levelsC[n5] > 0) {
                n2 = 0;
            }
        }
        if (n2 >= 0) {
            Game.vibrateIfEnabled();
            Game.playEffect(0);
            this.selectedItem = n - 1;
            this.activateItem(n2);
        }
    }

    /**
     * Collects all 16 levels, in item order, for achievement 24.
     */
    private int[] collectLevels() {
        final int[] array = new int[16];
        for (int i = 0; i < 16; ++i) {
            array[i] = this.getLevel(i);
        }
        return array;
    }

    /**
     * Opens the dialog for the given choice. Choices 0 to 2 open a LevelItem whose mode equals the
     * choice. Choice 3 opens an information Widget (mode 3), and choice 4 opens the purchase flow.
     * lastChoice is moved to previousChoice first, so mode 4's back button can return to the
     * dialog that led to it.
     */
    private void activateItem(final int n) {
        UpgradeMenu.popupShown = true;
        this.previousChoice = this.lastChoice;
        if (n == 0) {
            GameLoop.setScreen(new LevelItem(this, 0, LayoutConfig.getEntry(22), LayoutConfig.getEntry(23), this.selectedItem, 1, 0));
        }
        else if (n == 1) {
            GameLoop.setScreen(new LevelItem(this, 1, LayoutConfig.getEntry(22), LayoutConfig.getEntry(23), this.selectedItem, 1, 1));
        }
        else if (n == 2) {
            GameLoop.setScreen(new LevelItem(this, 2, LayoutConfig.getEntry(22), LayoutConfig.getEntry(23), this.selectedItem, 1, 2));
        }
        else if (n == 3) {
            GameLoop.setScreen(new Widget(this, UpgradeMenu.width >> 1, UpgradeMenu.height / 3, Strings.get("T16"), Strings.get("T17"), new int[] { 104 }, 3));
        }
        else if (n == 4) {
            // When Game.billing is set, the purchase is handed to Game.checkPurchase and no dialog
            // opens, so the selection and popupShown are cleared at once.
            if (Game.billing != null) {
                Game.checkPurchase(this.selectedItem);
                this.selectedItem = -1;
                UpgradeMenu.popupShown = false;
            }
            else {
                GameLoop.setScreen(new Widget(this, UpgradeMenu.width >> 1, UpgradeMenu.height / 3, Strings.get("T286"), Strings.get("T287"), new int[] { 105, 18 }, 4));
            }
        }
        this.lastChoice = n;
    }

    /**
     * Sends the SMS named by the VIP_SMS_NUM and VIP_SMS_MSG strings through Verifier.sendSms and
     * returns its result; false means no level is granted.
     */
    private static boolean checkVipSms() {
        final String value = Strings.get("VIP_SMS_MSG");
        return Verifier.sendSms(Strings.get("VIP_SMS_NUM"), value);
    }

    /**
     * Tests whether a point is inside scrollArea, edges included. The non-short-circuit &
     * evaluates all four comparisons.
     */
    private boolean inRegion(final int n, final int n2) {
        return n >= this.scrollArea[0] & n2 >= this.scrollArea[1] & n <= this.scrollArea[2] & n2 <= this.scrollArea[3];
    }

    /**
     * Shows tutorial hint 11 or 14, each only while its bonusBits flag is 0, and does nothing
     * while the game is paused. The arrow points at cell 8 in the grid, which is item 7, the first
     * group-B item. In the list it points at the centre of the first row's bar.
     */
    private void showHint(final int pendingAction3) {
        if (!Game.pausedFlag) {
            this.pendingAction3 = pendingAction3;
            int n = 0;
            int n2 = 0;
            if (pendingAction3 == 11 && Game.bonusBits[11] == 0) {
                if (this.layoutMode == 0) {
                    n = this.cells[8][0] + (this.cells[8][2] - this.cells[8][0]) / 2;
                    n2 = this.cells[8][1] + (this.cells[8][3] - this.cells[8][1]) / 2;
                }
                else {
                    n = this.rowX + this.barWidth / 2;
                    n2 = this.rowY + this.barHeight / 2;
                }
            }
            else {
                if (pendingAction3 != 14 || Game.bonusBits[14] != 0) {
                    return;
                }
                if (this.layoutMode == 0) {
                    n = this.cells[8][0] + (this.cells[8][2] - this.cells[8][0]) / 2;
                    n2 = this.cells[8][1] + (this.cells[8][3] - this.cells[8][1]) / 2;
                }
                else {
                    n = this.rowX + this.barWidth / 2;
                    n2 = this.rowY + this.barHeight / 2;
                }
            }
            int n3 = 0;
            if (this.layoutMode == 0) {
                n3 = 25;
            }
            else {
                n3 = 28;
            }
            // The LabelSprite is created with mode 5, so onAction marks the hint as seen when it
            // closes.
            GameLoop.setScreen(new LabelSprite(this, n, n2, LayoutConfig.getEntry(95), LayoutConfig.getEntry(96), Game.resourceIds[pendingAction3], n3, 5));
        }
    }

    /**
     * Draws either the list or the grid, then the points bar and badge that both layouts share,
     * and finally the cell 0 button unless a dialog is open.
     */
    @Override
    public final void paint() {
        if (this.layoutMode != 0) {
            if (Game.lowTextures) {
                MapRenderer.drawSprite(26, 0, 0, (UpgradeMenu.height - 400) / 2);
            }
            else {
                MapRenderer.drawSprite(26, 0, 0, (UpgradeMenu.height - LayoutConfig.getEntry(65)) / 2);
            }
            MapRenderer.drawSprite(25, 5, this.cells[2][0], this.cells[2][1]);
            final BitmapFont bitmapFont = Game.menus[LayoutConfig.getEntry(16)];
            int n = LayoutConfig.getEntry(59);
            if (Game.lowTextures) {
                n = 1;
            }
            final BitmapFont bitmapFont2 = Game.menus[n];
            // Whole-row index and pixel remainder of the scroll. For example, with rowHeight 64
            // and scrollOffset 100, the rows start at row 1 and are drawn 36 px above rowY, with
            // one extra row drawn to fill the gap at the bottom.
            final int scrollOffset = this.scrollOffset / this.rowHeight;
            final int scrollOffset2 = this.scrollOffset % this.rowHeight;
            int n2 = this.rowY - scrollOffset2;
            int visibleRows = this.visibleRows;
            if (scrollOffset2 != 0) {
                ++visibleRows;
            }
            MapRenderer.pushClip(this.scrollArea[0], this.scrollArea[1], this.scrollArea[2] - this.scrollArea[0], this.scrollArea[3] - this.scrollArea[1]);
            final int rowX = this.rowX;
            // Sparkle frame for buyable items, looping over 11 frames.
            final int n3 = (this.tickCounter >> this.shiftAmount) % 11;
            final int level = Game.questLevels.level;
            for (int i = 0; i < visibleRows; ++i) {
                final int n4 = scrollOffset + i;
                if (n4 > 16) {
                    break;
                }
                MapRenderer.drawSprite(25, (n4 == this.cursorIndex) ? 2 : 1, rowX, n2);
                final int n5 = UpgradeMenu.displayOrder[n4];
                final int n6 = this.rowTextOffset + n2;
                boolean b = false;
                // blink the item the current quest level asks for
                if (level >= 0 && level < LevelDataLoader.objectTable.length) {
                    final int n7 = LevelDataLoader.objectTable[level][12];
                    final int n8 = LevelDataLoader.objectTable[level][13];
                    if (n7 >= 0 && n7 == n5 && this.getLevel(n7) < n8) {
                        b = ((this.animPhase >> 2 & 0x1) != 0x0);
                    }
                }
                if (n5 < 7) {
                    if (this.maxLevelsA[n5] == 0) {
                        MapRenderer.drawSprite(4, this.levelsA[n5], rowX, n6);
                    }
                    else {
                        MapRenderer.drawSprite(29, b ? 1 : 0, rowX, n6);
                        if (this.maxLevelsA[n5] > this.levelsA[n5]) {
                            MapRenderer.drawSprite(n5 + 4, this.maxLevelsA[n5], rowX, n6);
                            MapRenderer.drawSprite(23, n3, rowX, n6);
                        }
                        else {
                            MapRenderer.drawSprite(n5 + 4, this.levelsA[n5], rowX, n6);
                        }
                        if (this.levelsA[n5] > 0) {
                            bitmapFont.drawString(Integer.toString(this.levelsA[n5]), this.textOffsetX + rowX, this.textOffsetY + n2, 3);
                        }
                    }
                }
                else if (n5 < 13) {
                    final int n9 = n5 - 7;
                    if (this.maxLevelsB[n9] == 0) {
                        MapRenderer.drawSprite(11, this.levelsB[n9], rowX, n6);
                    }
                    else {
                        final int n10 = b ? 3 : 2;
                        MapRenderer.drawSprite(29, n10, rowX, n6);
                        if (this.maxLevelsB[n9] > this.levelsB[n9]) {
                            MapRenderer.drawSprite(n9 + 11, this.maxLevelsB[n9], rowX, n6);
                            MapRenderer.drawSprite(23, n3, rowX, n6);
                        }
                        else {
                            MapRenderer.drawSprite(n9 + 11, this.levelsB[n9], rowX, n6);
                        }
                        if (this.levelsB[n9] > 0) {
                            bitmapFont.drawString(Integer.toString(this.levelsB[n9]), this.textOffsetX + rowX, this.textOffsetY + n2, 3);
                        }
                    }
                }
                else {
                    final int n11 = n5 - 13;
                    if (this.levelsC[n11] > 0) {
                        MapRenderer.drawSprite(29, 4, rowX, n6);
                        MapRenderer.drawSprite(n11 + 17, this.levelsC[n11], rowX, n6);
                        bitmapFont.drawString(Integer.toString(this.levelsC[n11]), this.textOffsetX + rowX, this.textOffsetY + n2, 3);
                    }
                    else {
                        MapRenderer.drawSprite(n11 + 17, this.levelsC[n11], rowX, n6);
                    }
                    if (this.maxLevelsC[n11] > this.levelsC[n11]) {
                        final int n12 = n11 + 17;
                        MapRenderer.drawSprite(n12, 1, rowX, n6);
                        MapRenderer.drawSprite(23, n3, rowX, n6);
                    }
                }
                // The description string key is built from the item index: item 0 uses T20 and
                // item 3 uses T35. The text is centred vertically in the row from its wrapped line
                // count.
                final int wrappedText = MapRenderer.countWrappedLines(Strings.get("T" + (n5 * 5 + 20)), n, this.priceOffset);
                final int n13 = bitmapFont2.getHeight() * wrappedText;
                MapRenderer.drawWrappedText(Strings.get("T" + (n5 * 5 + 20)), n, this.iconX, n2 + (this.rowHeight - n13 >> 1), 0, this.priceOffset, 0);
                n2 += this.rowHeight;
            }
            MapRenderer.popClip();
            // The thumb moves in proportion to the scroll: at half of maxScroll it sits half of
            // barTravel below the top. The check for maxScroll > 0 avoids dividing by zero when
            // every row fits.
            if (this.maxScroll > 0) {
                MapRenderer.drawSprite(25, 4, this.barX, this.scrollArea[1] + this.scrollOffset * this.barTravel / this.maxScroll);
            }
            MapRenderer.drawSprite(20, 0, this.cells[3][0], this.cells[3][1]);
            int n14 = 2;
            if (LayoutConfig.getEntry(91) == 1) {
                n14 = 3;
            }
            Game.menus[LayoutConfig.getEntry(17)].drawString(Integer.toString(this.displayedCoins), this.titleX, this.titleY, n14);
            MapRenderer.drawSprite(27, (this.hitIndex == 1) ? 1 : 0, this.cells[1][0], this.cells[1][1]);
        }
        else {
            // Layout entry 27 places the background. Bit 0x1 centres it horizontally, 0x2 centres
            // it vertically, 0x8 aligns it right and 0x20 aligns it to the bottom. For a 400 px
            // image on a 480 px screen, centring gives x = 40 and right alignment gives x = 80.
            final int b = this.background.getWidth();
            final int c = this.background.getHeight();
            final int entry = LayoutConfig.getEntry(27);
            final int n15 = ((entry & 0x1) == 0x1) ? (UpgradeMenu.width - b >> 1) : 0;
            final int n16 = ((entry & 0x2) == 0x2) ? (UpgradeMenu.height - c >> 1) : 0;
            final int n17 = ((entry & 0x8) == 0x8) ? (UpgradeMenu.width - b) : n15;
            final int n18 = ((entry & 0x20) == 0x20) ? (UpgradeMenu.height - c) : n16;
            MapRenderer.drawImage(this.background, n17, n18, 0);
            final BitmapFont bitmapFont3 = Game.menus[LayoutConfig.getEntry(16)];
            // Icons of owned items, drawn in displayOrder order, with the level number on each
            // badge. Items 0–12 include the drop-in offset; group C is drawn at rest.
            for (int j = 0; j < 16; ++j) {
                final int n19 = UpgradeMenu.displayOrder[j];
                final int n20 = this.iconBounds[n19][0];
                final int n21 = this.iconBounds[n19][1];
                if (n19 < 7) {
                    if (this.levelsA[n19] > 0) {
                        MapRenderer.drawSprite(n19 + 4, this.levelsA[n19], n20, n21 + this.itemOffsets[n19]);
                        MapRenderer.drawSprite(3, 47, this.itemBounds[n19][0], this.itemBounds[n19][1]);
                        bitmapFont3.drawString(Integer.toString(this.levelsA[n19]), this.itemBounds[n19][0] + this.textOffsetX, this.itemBounds[n19][1] + this.textOffsetY, 3);
                    }
                }
                else if (n19 < 13) {
                    if (this.levelsB[n19 - 7] > 0) {
                        final int n22 = n19 - 7;
                        MapRenderer.drawSprite(n22 + 11, this.levelsB[n22], n20, n21 + this.itemOffsets[n19]);
                        MapRenderer.drawSprite(3, 47, this.itemBounds[n19][0], this.itemBounds[n19][1]);
                        bitmapFont3.drawString(Integer.toString(this.levelsB[n22]), this.itemBounds[n19][0] + this.textOffsetX, this.itemBounds[n19][1] + this.textOffsetY, 3);
                    }
                }
                else if (this.levelsC[n19 - 13] > 0) {
                    final int n23 = n19 - 13;
                    MapRenderer.drawSprite(n23 + 17, this.levelsC[n23], n20, n21);
                    MapRenderer.drawSprite(3, 47, this.itemBounds[n19][0], this.itemBounds[n19][1]);
                    bitmapFont3.drawString(Integer.toString(this.levelsC[n23]), this.itemBounds[n19][0] + this.textOffsetX, this.itemBounds[n19][1] + this.textOffsetY, 3);
                }
            }
            // When cellCount is 5, item 4 at level 4 is drawn a second time after all the others,
            // so it ends up on top of any icon that overlaps it.
            if (LayoutConfig.cellCount == 5) {
                for (int k = 0; k < 16; ++k) {
                    final int n24 = UpgradeMenu.displayOrder[k];
                    final int n25 = this.iconBounds[n24][0];
                    final int n26 = this.iconBounds[n24][1];
                    if (n24 == 4 && this.levelsA[n24] == 4) {
                        MapRenderer.drawSprite(n24 + 4, this.levelsA[n24], n25, n26 + this.itemOffsets[n24]);
                        MapRenderer.drawSprite(3, 47, this.itemBounds[n24][0], this.itemBounds[n24][1]);
                        bitmapFont3.drawString(Integer.toString(this.levelsA[n24]), this.itemBounds[n24][0] + this.textOffsetX, this.itemBounds[n24][1] + this.textOffsetY, 3);
                    }
                }
            }
            // The buyable cells get a frame, which switches to the blink frame for the quest
            // target, then the item picture, then the sparkle. Cells of items with nothing to buy
            // are left empty.
            for (int l = 0; l < 16; ++l) {
                final int n27 = this.cells[l + 1][0];
                final int n28 = this.cells[l + 1][1];
                final int n29 = (this.tickCounter >> this.shiftAmount) % 11;
                int blink = 0;
                final int level2 = Game.questLevels.level;
                if (level2 >= 0 && level2 < LevelDataLoader.objectTable.length) {
                    final int n30 = LevelDataLoader.objectTable[level2][12];
                    final int n31 = LevelDataLoader.objectTable[level2][13];
                    if (n30 >= 0 && n30 == l && this.getLevel(n30) < n31) {
                        blink = this.animPhase >> 2 & 0x1;
                    }
                }
                if (this.layoutMode == 0) {
                    if (l < 7) {
                        if (this.maxLevelsA[l] > this.levelsA[l]) {
                            MapRenderer.drawSprite(3, (blink == 0) ? 1 : 48, n27, n28);
                            MapRenderer.drawSprite(3, (l << 1) + 7 + 1, n27, n28);
                            MapRenderer.drawSprite(23, n29, n27, n28);
                        }
                    }
                    else if (l < 13) {
                        final int n32 = l - 7;
                        if (this.maxLevelsB[n32] > this.levelsB[n32]) {
                            MapRenderer.drawSprite(3, (blink == 0) ? 3 : 49, n27, n28);
                            if (n32 == 3) {
                                MapRenderer.drawSprite(3, this.maxLevelsB[n32] - 1 + 39, n27, n28);
                            }
                            else {
                                MapRenderer.drawSprite(3, (n32 << 1) + 21 + 1, n27, n28);
                            }
                            if (n32 == 1) {
                                MapRenderer.drawSprite(3, this.maxLevelsB[n32] - 1 + 43, n27, n28);
                            }
                            MapRenderer.drawSprite(23, n29, n27, n28);
                        }
                    }
                    else {
                        final int n33 = l - 13;
                        if (this.maxLevelsC[n33] > this.levelsC[n33]) {
                            MapRenderer.drawSprite(3, (blink == 0) ? 3 : 50, n27, n28);
                            MapRenderer.drawSprite(3, (n33 << 1) + 33 + 1, n27, n28);
                            MapRenderer.drawSprite(23, n29, n27, n28);
                        }
                    }
                }
                else if (l < 7) {
                    if (this.levelsA[l] > 0) {
                        MapRenderer.drawSprite(l + 4, this.levelsA[l], n27, n28);
                    }
                    else {
                        MapRenderer.drawSprite(4, this.levelsA[l], n27, n28);
                    }
                    if (this.maxLevelsA[l] > this.levelsA[l]) {
                        MapRenderer.drawSprite(23, n29, n27, n28);
                    }
                }
                else if (l < 13) {
                    final int n34 = l - 7;
                    if (this.levelsB[n34] > 0) {
                        MapRenderer.drawSprite(n34 + 11, this.levelsB[n34], n27, n28);
                    }
                    else {
                        MapRenderer.drawSprite(11, this.levelsB[n34], n27, n28);
                    }
                    if (this.maxLevelsB[n34] > this.levelsB[n34]) {
                        MapRenderer.drawSprite(23, n29, n27, n28);
                    }
                }
                else {
                    final int n35 = l - 13;
                    if (this.levelsC[n35] > 0) {
                        MapRenderer.drawSprite(n35 + 17, this.levelsC[n35], n27, n28);
                    }
                    else {
                        MapRenderer.drawSprite(n35 + 17, this.levelsC[n35], n27, n28);
                    }
                    if (this.maxLevelsC[n35] > this.levelsC[n35]) {
                        MapRenderer.drawSprite(23, n29, n27, n28);
                    }
                }
            }
            MapRenderer.drawSprite(20, 0, 0, 0);
            int n36 = 2;
            Game.menus[LayoutConfig.getEntry(17)].drawString(Integer.toString(this.displayedCoins), this.titleX, this.titleY, n36);
            // The blinking cursor marks the centre of the current cellHits target. It is hidden in
            // hard mode, while a dialog is open, and when there is no target.
            if (!Game.hardMode && !UpgradeMenu.popupShown && this.cursorIndex >= 0) {
                MapRenderer.drawSprite(24, this.tickCounter >> this.shiftAmount >> 1 & 0x1, this.cellHits[this.cursorIndex][0], this.cellHits[this.cursorIndex][1]);
            }
        }
        int n37 = 0;
        int n38 = 0;
        // In the grid the points widget is anchored to the right edge, at layout entry 20 from it;
        // in the list it sits at cell 4.
        if (this.layoutMode == 0) {
            n37 = UpgradeMenu.width - LayoutConfig.getEntry(20);
        }
        else {
            n37 = this.cells[4][0];
            n38 = this.cells[4][1];
        }
        MapRenderer.drawSprite(21, 0, n37, n38);
        int n39 = LayoutConfig.getEntry(21);
        if (LayoutConfig.cellCount == 5 && this.layoutMode == 1) {
            n39 = 40;
        }
        // Three bar segments fill as points grow: 1–16, 17–32 and 33–64, the last over 30 steps.
        // For example, 8 points gives (8-1)*w/14, which is half the width of the first segment.
        if (this.upgradePoints > 0) {
            final int n40 = this.upgradePoints - 1;
            if (n40 > 14) {
                MapRenderer.drawFrame(21, 1, n37, n38, n39, -1, -1);
            }
            else {
                MapRenderer.drawFrame(21, 1, n37, n38, n40 * n39 / 14, -1, -1);
            }
        }
        if (this.upgradePoints > 16) {
            final int n41 = this.upgradePoints - 17;
            if (n41 > 14) {
                MapRenderer.drawFrame(21, 2, n37, n38, n39, -1, -1);
            }
            else {
                MapRenderer.drawFrame(21, 2, n37, n38, n41 * n39 / 14, -1, -1);
            }
        }
        if (this.upgradePoints > 32) {
            final int n42 = this.upgradePoints - 33;
            if (n42 > 30) {
                MapRenderer.drawFrame(21, 3, n37, n38, n39, -1, -1);
            }
            else {
                MapRenderer.drawFrame(21, 3, n37, n38, n39 * n42 / 30, -1, -1);
            }
        }
        // The badge frame steps from 4 to 8 at 0 points, fewer than 16, fewer than 32, fewer than
        // 64, and 64 or more.
        if (this.upgradePoints == 0) {
            MapRenderer.drawSprite(21, 4, n37, n38);
        }
        else if (this.upgradePoints < 16) {
            MapRenderer.drawSprite(21, 5, n37, n38);
        }
        else if (this.upgradePoints < 32) {
            MapRenderer.drawSprite(21, 6, n37, n38);
        }
        else if (this.upgradePoints < 64) {
            MapRenderer.drawSprite(21, 7, n37, n38);
        }
        else {
            MapRenderer.drawSprite(21, 8, n37, n38);
        }
        if (!UpgradeMenu.popupShown) {
            MapRenderer.drawSprite(2, (this.hitIndex == 0) ? 1 : 0, this.cells[0][0], this.cells[0][1]);
        }
    }

    /**
     * Handles a key through KeyMapper. Action 6 returns to the quest levels screen. Action 4
     * confirms, and so does action 8 in the list layout. The other actions move the cursor.
     */
    @Override
    public final void setPressState(final int n) {
        final int e = KeyMapper.current.getAction(n);
        if (e == 6) {
            Game.vibrateIfEnabled();
            GameLoop.setScreen(Game.questLevels);
        }
        else if (e != 4 && (e != 8 || this.layoutMode == 0)) {
            if (this.layoutMode == 0) {
                if (e == 1 || e == 0 || e == 2 || e == 3) {
                    // Moves to the nearest target in cellHits that is not null in the pressed
                    // direction; null slots are buyable or owned positions that are currently
                    // empty.
                    this.cursorIndex = MathUtil.findNearestTarget(this.cursorIndex, e, this.cellHits, new int[] { 1, 1, 1, 1 });
                }
            }
            else if (e == 2 && this.cursorIndex > 0 && this.flingSpeed == 0) {
                --this.cursorIndex;
                final int n2 = this.scrollOffset / this.rowHeight;
                if (this.cursorIndex < n2) {
                    this.scrollVelocity = -4;
                    this.scrollOffset -= this.rowHeight >> 4;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                }
            }
            else if (e == 3 && this.cursorIndex < 15 && this.flingSpeed == 0) {
                ++this.cursorIndex;
                final int n3 = this.scrollOffset / this.rowHeight;
                if (this.cursorIndex >= n3 + this.visibleRows) {
                    this.scrollVelocity = 4;
                    this.scrollOffset += this.rowHeight >> 4;
                    if (this.scrollOffset >= this.maxScroll) {
                        this.scrollOffset = this.maxScroll;
                    }
                }
            }
        }
        else {
            // Converts the cursor into the same 1-based hit index that touches produce. An
            // owned-icon slot 16 + j becomes j + 1 + cells.length, which selectItem decodes back
            // to item j.
            if (this.cursorIndex < 16) {
                if (this.layoutMode == 0) {
                    this.hitIndex = this.cursorIndex + 1;
                }
                else {
                    this.hitIndex = UpgradeMenu.displayOrder[this.cursorIndex] + 1;
                }
            }
            else {
                this.hitIndex = this.cursorIndex - 16 + 1 + this.cells.length;
            }
            if (this.hitIndex > 0) {
                this.selectItem(this.hitIndex);
            }
        }
    }

    /**
     * In the grid, a press selects at once, first on the cells and then on the owned icons. In the
     * list, a press only records the touch; onPointerRelease does the selecting.
     */
    @Override
    public final void selectAt(final int n, final int n2) {
        if (this.layoutMode == 0) {
            this.hitIndex = MapRenderer.findBestMatch(this.cells, n, n2);
            if (this.hitIndex == 0) {
                Game.vibrateIfEnabled();
                Game.playEffect(0);
            }
            if (this.hitIndex < 0) {
                this.hitIndex = MapRenderer.findBestMatch(this.iconBounds, n, n2);
                if (this.hitIndex >= 0) {
                    this.hitIndex += this.cells.length + 1;
                }
            }
            if (this.hitIndex > 0) {
                this.selectItem(this.hitIndex);
            }
        }
        else {
            this.hitIndex = MapRenderer.findBestMatch(this.cells, n, n2);
            if (this.hitIndex == 0) {
                Game.vibrateIfEnabled();
                Game.playEffect(0);
            }
            this.flingSpeed = 0;
            // Cell 2 is the list panel. A press inside the rows picks the row under the finger.
            // For example, with scrollOffset 64, rowHeight 64 and the finger 100 px below the list
            // top, (64 + 100) / 64 gives row 2.
            if (this.hitIndex == 2) {
                this.touchActive = this.inRegion(n, n2);
                if (this.touchActive) {
                    this.dragging = true;
                    this.cursorIndex = (this.scrollOffset + n2 - this.scrollArea[1]) / this.rowHeight;
                }
                this.lastTouchY = n2;
                this.touchStartY = n2;
                Game.vibrateIfEnabled();
                if (!this.touchActive) {
                    Game.playEffect(0);
                }
            }
        }
    }

    /**
     * Receives the button a dialog returned. popupShown is cleared and the dialog is popped before
     * the answer is acted on, because a new dialog opened here must be pushed on top of this
     * screen.
     */
    @Override
    public final void onAction(final Widget widget, final int n) {
        UpgradeMenu.popupShown = false;
        final int mode = widget.mode;
        GameLoop.popState();
        if (mode == 0) {
            // Button 2 in the view, buy and too-few-coins dialogs leads to the purchase flow.
            if (n == 2) {
                this.activateItem(4);
            }
        }
        else if (mode == 1) {
            if (n == 1) {
                this.tryUpgrade(this.selectedItem, false);
            }
            else if (n == 2) {
                this.activateItem(4);
            }
        }
        else if (mode == 2) {
            if (n == 1) {
                this.activateItem(3);
            }
            else if (n == 2) {
                this.activateItem(4);
            }
        }
        else if (mode == 3) {
            // Closing the information dialog reopens the too-few-coins dialog.
            this.activateItem(2);
        }
        else if (mode == 4) {
            if (n == 0) {
                // Button 0 of the payment dialog goes back to the dialog that opened it, if there
                // was one.
                if (this.previousChoice >= 0) {
                    this.activateItem(this.previousChoice);
                }
            }
            else if (n == 1) {
                this.tryUpgrade(this.selectedItem, true);
                this.selectedItem = -1;
            }
        }
        else if (widget.mode == 5) {
            Game.bonusBits[this.pendingAction3] = 1;
            if (this.pendingAction3 == 11) {
                this.showHint(14);
            }
            else {
                this.pendingAction3 = -1;
            }
        }
    }

    /**
     * Advances the animations. In the grid this moves falling icons; in the list it applies drags
     * or settles onto a whole row. In both layouts the displayed coins count down.
     */
    @Override
    public final void update() {
        ++this.tickCounter;
        this.animPhase += (this.tickCounter >> this.shiftAmount & 0x1);
        if (this.layoutMode == 0) {
            final long frameTime = Game.frameTime;
            // drop freshly bought icons into place
            for (int i = 0; i < 16; ++i) {
                if (this.itemOffsets[i] < 0) {
                    final int[] itemOffsets = this.itemOffsets;
                    final int n = i;
                    // The offset and speed are updated from the frame time in milliseconds.
                    // Gravity is four screen heights per second squared. When an icon lands, its
                    // offset is fixed at 0 and its speed is reset.
                    itemOffsets[n] += (int)(this.itemSpeeds[i] * frameTime / 1000L);
                    final int[] itemSpeeds = this.itemSpeeds;
                    final int n2 = i;
                    itemSpeeds[n2] += (int)((UpgradeMenu.height << 2) * frameTime / 1000L);
                    if (this.itemOffsets[i] >= 0) {
                        this.itemOffsets[i] = 0;
                        this.itemSpeeds[i] = 1;
                    }
                }
            }
        }
        else if (this.touchActive) {
            // A positive difference means the finger moved up, so the list scrolls down. A
            // movement of no more than 10 px is still a tap, which keeps dragging true so that
            // release will select.
            final int n3 = this.touchStartY - this.lastTouchY;
            if (n3 != 0) {
                this.scrollVelocity = n3;
            }
            if (!this.dragStarted && MathUtil.abs(n3) > 10) {
                this.dragStarted = true;
                this.dragging = false;
                this.touchStartY = this.lastTouchY;
            }
            if (this.dragStarted) {
                this.scrollOffset += n3;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                else if (this.scrollOffset >= this.maxScroll) {
                    this.scrollOffset = this.maxScroll;
                }
                this.touchStartY = this.lastTouchY;
            }
        }
        else {
            // snap the list to whole rows
            final int n4 = this.scrollOffset % this.rowHeight;
            // Once the list sits on a whole row, the cursor is pulled back into the visible rows,
            // counted as the top row plus 3, or plus 7 when lowTextures is set.
            if (n4 == 0) {
                this.flingSpeed = 0;
                final int n5 = this.scrollOffset / this.rowHeight;
                int n6 = 3;
                if (Game.lowTextures) {
                    n6 = 7;
                }
                if (this.cursorIndex < n5) {
                    this.cursorIndex = n5;
                }
                else if (this.cursorIndex > n5 + n6) {
                    this.cursorIndex = n5 + n6;
                }
            }
            else {
                if (this.flingSpeed == 0) {
                    this.flingSpeed = this.scrollVelocity;
                }
                if (this.flingSpeed != 0) {
                    // A step that would cross the top of the current row snaps back to that row,
                    // and one that would pass the next row snaps forward to it. Otherwise the list
                    // moves by the step and the step doubles, so it speeds up until it lands.
                    if (this.flingSpeed + n4 <= 0) {
                        this.scrollOffset -= n4;
                        this.flingSpeed = 0;
                    }
                    else if (this.flingSpeed + n4 >= this.rowHeight) {
                        final int n7 = this.rowHeight - n4;
                        final int scrollOffset = this.scrollOffset;
                        this.scrollOffset = n7 + scrollOffset;
                        this.flingSpeed = 0;
                    }
                    else {
                        this.scrollOffset += this.flingSpeed;
                    }
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                    else if (this.scrollOffset >= this.maxScroll) {
                        this.scrollOffset = this.maxScroll;
                    }
                    if (this.flingSpeed != 0) {
                        this.flingSpeed <<= 1;
                    }
                }
            }
        }
        // count the displayed coins down towards the real balance
        if (this.pendingCost > 0) {
            // The count moves 50 coins per update, or 10 once 50 or fewer remain, and never more
            // than what is left. For example, 120 goes to 70, then 20, then 10, then 0.
            int n8 = 50;
            if (this.pendingCost <= 50) {
                n8 = 10;
            }
            if (this.pendingCost < n8) {
                n8 = this.pendingCost;
            }
            this.displayedCoins -= n8;
            this.pendingCost -= n8;
            if (this.pendingCost <= 0) {
                this.pendingCost = 0;
            }
        }
    }

    /**
     * Tracks finger Y during a drag that began in the list. Leaving the list area ends the drag,
     * and the scroll stays where it was.
     */
    @Override
    public final void onDrag(final int n, final int n2) {
        if (this.touchActive) {
            this.touchActive = this.inRegion(n, n2);
            if (!this.touchActive) {
                this.dragStarted = false;
            }
            this.lastTouchY = n2;
        }
    }

    /**
     * Returns {width, height} of item n's grid cell, or of the list row bar in the list layout.
     */
    public final int[] getItemSize(final int n) {
        final int[] array = new int[2];
        if (this.layoutMode == 0) {
            array[0] = this.cells[n + 1][2] - this.cells[n + 1][0];
            array[1] = this.cells[n + 1][3] - this.cells[n + 1][1];
        }
        else {
            array[0] = this.barWidth;
            array[1] = this.barHeight;
        }
        return array;
    }

    /**
     * Returns the bought level of item n in 0..15 from the group array it belongs to.
     */
    public final int getLevel(final int n) {
        return n < 7 ? this.levelsA[n] : n < 13 ? this.levelsB[n - 7] : this.levelsC[n - 13];
    }

    /**
     * A release counts only on the cell that was pressed. Releasing on cell 0 returns to the quest
     * levels screen. In the list, a release on cell 1 or a tap without a drag selects the item in
     * the cursor row.
     */
    @Override
    public final void onPointerRelease(final int n, final int n2) {
        this.releaseHitIndex = MapRenderer.findBestMatch(this.cells, n, n2);
        if (this.releaseHitIndex != this.hitIndex) {
            this.releaseHitIndex = -1;
        }
        if (this.releaseHitIndex == 0) {
            GameLoop.setScreen(Game.questLevels);
        }
        if (this.layoutMode == 1) {
            if (this.touchActive) {
                this.lastTouchY = n2;
                this.touchActive = false;
                this.dragStarted = false;
            }
            if (this.releaseHitIndex == 1 || this.dragging) {
                this.selectItem(UpgradeMenu.displayOrder[this.cursorIndex] + 1);
            }
        }
        this.hitIndex = -1;
        this.dragging = false;
    }

    /**
     * Picks the layout and allocates the animation arrays. When Game.gameOver is set, the profile
     * gets 20000 coins and every maximum is set to 4, so every item can be bought.
     */
    @Override
    public final void onCreate() {
        this.layoutMode = LayoutConfig.getEntry(58);
        if (Game.lowTextures) {
            this.layoutMode = 1;
        }
        this.itemOffsets = new int[16];
        this.itemSpeeds = new int[16];
        if (Game.gameOver) {
            this.coins = 20000;
            for (int i = 0; i < 7; ++i) {
                this.maxLevelsA[i] = 4;
            }
            for (int j = 0; j < 6; ++j) {
                this.maxLevelsB[j] = 4;
            }
            for (int k = 0; k < 3; ++k) {
                this.maxLevelsC[k] = 4;
            }
        }
        UpgradeMenu.active = true;
    }

    /**
     * Raises item i to level n if it is lower; the level is never lowered, and the maximum is not
     * changed.
     */
    public final void setLevel(final int i, final int n) {
        if (i < 7) {
            if (this.levelsA[i] < n) {
                this.levelsA[i] = n;
            }
        }
        else if (i < 13) {
            if (this.levelsB[i - 7] < n) {
                this.levelsB[i - 7] = n;
            }
        }
        else if (this.levelsC[i - 13] < n) {
            this.levelsC[i - 13] = n;
        }
    }

    /**
     * Sets up the screen each time it is shown. The geometry is built only on the first visit,
     * because cells stays non-null after that, while scroll state, coins display, cursor and list
     * order are reset on every visit.
     */
    @Override
    public final void onEnter() {
        MapRenderer.loadLevel("/a.l", 4);
        if (this.cells == null) {
            this.cells = MapRenderer.readSpriteBoxes(0, Game.scaleMode);
            // If no boxes exist for scale mode 1, the boxes for scale mode 0 are used instead.
            if (this.cells.length == 0 && Game.scaleMode == 1) {
                this.cells = MapRenderer.readSpriteBoxes(0, 0);
            }
            // Cell 0 keeps its size and moves flush to the bottom-right corner; a 60 px wide cell
            // on a 480 px screen spans x 420 to 480.
            this.cells[0][0] = UpgradeMenu.width - (this.cells[0][2] - this.cells[0][0]);
            this.cells[0][2] = UpgradeMenu.width;
            this.cells[0][1] = UpgradeMenu.height - (this.cells[0][3] - this.cells[0][1]);
            this.cells[0][3] = UpgradeMenu.height;
            if (this.layoutMode == 0) {
                MathUtil.offsetRows(this.cells, 1, 0, Game.offsetY);
                this.iconBounds = MapRenderer.readSpriteBoxes(0, Game.scaleMode + 2);
                MathUtil.offsetRows(this.iconBounds, 0, 0, Game.offsetY);
                this.itemBounds = MapRenderer.readSpriteBoxes(0, Game.scaleMode + 4);
                if (!Game.hardMode && LayoutConfig.cellCount == 5) {
                    this.itemBounds[12][0] += 23;
                    this.itemBounds[12][2] += 23;
                }
                MathUtil.offsetRows(this.itemBounds, 0, 0, Game.offsetY);
                // The badge text is centred: the offsets are half of the first badge's width and
                // height.
                this.textOffsetX = this.itemBounds[0][2] - this.itemBounds[0][0] >> 1;
                this.textOffsetY = this.itemBounds[0][3] - this.itemBounds[0][1] >> 1;
                if (Game.lowTextures) {
                    this.titleX = 42;
                    this.titleY = 17;
                }
                else {
                    this.titleX = LayoutConfig.getEntry(6);
                    this.titleY = LayoutConfig.getEntry(7);
                }
            }
            else {
                // In the list layout, cell 1 is placed flush bottom-left. Cell 3 keeps its
                // distance from the bottom when the screen is taller than viewHeight.
                this.cells[1][0] = 0;
                this.cells[1][1] = UpgradeMenu.height - (this.cells[1][3] - this.cells[1][1]);
                this.cells[1][3] = UpgradeMenu.height;
                final int[] array = this.cells[2];
                final int n = 1;
                array[n] += Game.offsetY;
                final int[] array2 = this.cells[2];
                final int n2 = 3;
                array2[n2] += Game.offsetY;
                this.cells[3][1] = UpgradeMenu.height - (GameLoop.viewHeight - this.cells[3][1]);
                this.cells[3][3] = UpgradeMenu.height - (GameLoop.viewHeight - this.cells[3][3]);
                final int n3 = 0;
                final int[][] spriteBoxes = MapRenderer.readSpriteBoxes(25, n3);
                this.listX = this.cells[2][0];
                this.visibleRows = LayoutConfig.getEntry(64);
                if (Game.lowTextures) {
                    this.visibleRows = 8;
                }
                // Row geometry comes from the boxes of sprite 25. Box 0 is the row, box 1 is the
                // item bar, box 2 is the level-number box and box 3 is where the description
                // starts.
                this.rowX = this.listX + spriteBoxes[0][0];
                this.rowY = this.cells[2][1] + spriteBoxes[0][1];
                this.rowWidth = spriteBoxes[0][2] - spriteBoxes[0][0];
                this.rowHeight = spriteBoxes[0][3] - spriteBoxes[0][1];
                this.rowTextOffset = spriteBoxes[1][1] - spriteBoxes[0][1];
                this.barWidth = spriteBoxes[1][2] - spriteBoxes[1][0];
                this.barHeight = spriteBoxes[1][3] - spriteBoxes[1][1];
                this.textOffsetX = spriteBoxes[2][0] - spriteBoxes[0][0] + (spriteBoxes[2][2] - spriteBoxes[2][0] >> 1);
                this.textOffsetY = spriteBoxes[2][1] - spriteBoxes[0][1] + (spriteBoxes[2][3] - spriteBoxes[2][1] >> 1);
                this.iconX = this.listX + spriteBoxes[3][0];
                this.priceOffset = spriteBoxes[2][0] - spriteBoxes[3][0];
                (this.scrollArea = new int[4])[0] = this.rowX;
                this.scrollArea[1] = this.rowY;
                this.scrollArea[2] = this.rowX + this.rowWidth;
                this.scrollArea[3] = this.rowY + this.rowHeight * this.visibleRows;
                // For example, 4 visible rows of 64 px give maxScroll = 12 * 64 = 768, and
                // scrollArea is 256 px tall.
                this.maxScroll = (16 - this.visibleRows) * this.rowHeight;
                final int n4 = 3;
                final int[][] spriteBoxes2 = MapRenderer.readSpriteBoxes(25, n4);
                this.barX = this.listX + spriteBoxes2[0][0];
                this.barTrackHeight = spriteBoxes2[0][3] - spriteBoxes2[0][1];
                this.barTravel = this.scrollArea[3] - this.scrollArea[1] - this.barTrackHeight;
                if (LayoutConfig.getEntry(91) == 0) {
                    if (Game.lowTextures) {
                        this.titleX = this.cells[3][0] + 42;
                        this.titleY = this.cells[3][1] + 17;
                    }
                    else {
                        this.titleX = this.cells[3][0] + LayoutConfig.getEntry(6);
                        this.titleY = this.cells[3][1] + LayoutConfig.getEntry(7);
                    }
                }
                else if (Game.lowTextures) {
                    this.titleX = this.cells[3][0] + (this.cells[3][2] - this.cells[3][0] >> 1) + 42;
                    this.titleY = this.cells[3][1] + (this.cells[3][3] - this.cells[3][1] >> 1) + 17;
                }
                else {
                    this.titleX = this.cells[3][0] + (this.cells[3][2] - this.cells[3][0] >> 1) + LayoutConfig.getEntry(6);
                    this.titleY = this.cells[3][1] + (this.cells[3][3] - this.cells[3][1] >> 1) + LayoutConfig.getEntry(7);
                }
            }
        }
        this.touchActive = false;
        this.dragStarted = false;
        this.scrollOffset = 0;
        this.flingSpeed = 0;
        if (this.layoutMode == 0 && this.background == null) {
            try {
                this.background = GameImage.load("/img/b1.png");
            }
            catch (Exception ex) {}
        }
        for (int i = 0; i < 16; ++i) {
            this.itemOffsets[i] = 0;
        }
        // No spend is pending on entry, so the displayed coins start equal to coins.
        this.displayedCoins = this.coins;
        this.pendingCost = 0;
        if (this.layoutMode == 0) {
            this.layoutItems();
            final int n5 = Game.questLevels.level;
            // put the cursor on the item the quest level asks for
            if (n5 == 9 || n5 == 17 || n5 == 25 || n5 == 28 || n5 == 31) {
                final int n6 = LevelDataLoader.objectTable[n5][12];
                final int n7 = LevelDataLoader.objectTable[n5][13];
                int n8 = 0;
                if (n5 == 9 || n5 == 31) {
                    n8 = 7;
                }
                else if (n5 == 17) {
                    n8 = 9;
                }
                else if (n5 == 25) {
                    n8 = 3;
                }
                else if (n5 == 28) {
                    n8 = 11;
                }
                if (n6 >= 0 && n6 == n8 && this.getLevel(n6) < n7) {
                    this.cursorIndex = n8;
                }
            }
        }
        else {
            this.cursorIndex = 0;
            final int level = Game.questLevels.level;
            int n10 = 0;
            // list order: buyable first, then owned, then locked
            if (level == 9 || level == 17 || level == 28 || level == 31) {
                for (int j = 7; j < 13; ++j) {
                    if (this.maxLevelsB[j - 7] > this.levelsB[j - 7]) {
                        UpgradeMenu.displayOrder[n10] = j;
                        ++n10;
                    }
                }
                for (int l = 0; l < 7; ++l) {
                    if (this.maxLevelsA[l] > this.levelsA[l]) {
                        UpgradeMenu.displayOrder[n10] = l;
                        ++n10;
                    }
                }
                for (int n11 = 13; n11 < 16; ++n11) {
                    if (this.maxLevelsC[n11 - 13] > this.levelsC[n11 - 13]) {
                        UpgradeMenu.displayOrder[n10] = n11;
                        ++n10;
                    }
                }
            }
            else if (level == 25) {
                for (int n12 = 6; n12 >= 0; --n12) {
                    if (this.maxLevelsA[n12] > this.levelsA[n12]) {
                        UpgradeMenu.displayOrder[n10] = n12;
                        ++n10;
                    }
                }
                for (int n13 = 7; n13 < 13; ++n13) {
                    if (this.maxLevelsB[n13 - 7] > this.levelsB[n13 - 7]) {
                        UpgradeMenu.displayOrder[n10] = n13;
                        ++n10;
                    }
                }
                for (int n14 = 13; n14 < 16; ++n14) {
                    if (this.maxLevelsC[n14 - 13] > this.levelsC[n14 - 13]) {
                        UpgradeMenu.displayOrder[n10] = n14;
                        ++n10;
                    }
                }
            }
            else {
                for (int n15 = 0; n15 < 16; ++n15) {
                    if (n15 < 7) {
                        if (this.maxLevelsA[n15] > this.levelsA[n15]) {
                            UpgradeMenu.displayOrder[n10] = n15;
                            ++n10;
                        }
                    }
                    else if (n15 < 13) {
                        if (this.maxLevelsB[n15 - 7] > this.levelsB[n15 - 7]) {
                            UpgradeMenu.displayOrder[n10] = n15;
                            ++n10;
                        }
                    }
                    else if (this.maxLevelsC[n15 - 13] > this.levelsC[n15 - 13]) {
                        UpgradeMenu.displayOrder[n10] = n15;
                        ++n10;
                    }
                }
            }
            if (n10 < 16) {
                for (int n16 = 0; n16 < 16; ++n16) {
                    if (n16 < 7) {
                        if (this.maxLevelsA[n16] <= this.levelsA[n16] && this.levelsA[n16] > 0) {
                            UpgradeMenu.displayOrder[n10] = n16;
                            ++n10;
                        }
                    }
                    else if (n16 < 13) {
                        if (this.maxLevelsB[n16 - 7] <= this.levelsB[n16 - 7] && this.levelsB[n16 - 7] > 0) {
                            UpgradeMenu.displayOrder[n10] = n16;
                            ++n10;
                        }
                    }
                    else if (this.maxLevelsC[n16 - 13] <= this.levelsC[n16 - 13] && this.levelsC[n16 - 13] > 0) {
                        UpgradeMenu.displayOrder[n10] = n16;
                        ++n10;
                    }
                }
            }
            if (n10 < 16) {
                for (int n17 = 0; n17 < 16; ++n17) {
                    if (n17 < 7) {
                        if (this.maxLevelsA[n17] < 1 && this.levelsA[n17] < 1) {
                            UpgradeMenu.displayOrder[n10] = n17;
                            ++n10;
                        }
                    }
                    else if (n17 < 13) {
                        if (this.maxLevelsB[n17 - 7] < 1 && this.levelsB[n17 - 7] < 1) {
                            UpgradeMenu.displayOrder[n10] = n17;
                            ++n10;
                        }
                    }
                    else if (this.maxLevelsC[n17 - 13] < 1 && this.levelsC[n17 - 13] < 1) {
                        UpgradeMenu.displayOrder[n10] = n17;
                        ++n10;
                    }
                }
            }
        }
        MapRenderer.setPrimarySlot(1);
        MapRenderer.setSlot(1, 22);
        // The first-visit hint appears only while item 7, the first group-B item, has a level left
        // to buy.
        if (Game.bonusBits[11] == 0 && this.maxLevelsB[0] > this.levelsB[0]) {
            this.showHint(11);
        }
    }

    /**
     * Applies unlock id n to every table. For each row containing n, the row's maximum is raised
     * to the column + 1. For example, id 23 is column 1 of unlockIdsA row 1, so maxLevelsA[1]
     * becomes at least 2. The break stops the scan of a row after its first match.
     */
    public final void applyUnlock(final int n) {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 4; ++j) {
                if (UpgradeMenu.unlockIdsA[i][j] == n) {
                    if (this.maxLevelsA[i] < j + 1) {
                        this.maxLevelsA[i] = j + 1;
                    }
                    break;
                }
            }
        }
        for (int k = 0; k < 6; ++k) {
            for (int l = 0; l < 4; ++l) {
                if (UpgradeMenu.unlockIdsB[k][l] == n) {
                    if (this.maxLevelsB[k] < l + 1) {
                        this.maxLevelsB[k] = l + 1;
                    }
                    break;
                }
            }
        }
        for (int n2 = 0; n2 < 3; ++n2) {
            for (int n3 = 0; n3 < 4; ++n3) {
                if (UpgradeMenu.unlockIdsC[n2][n3] == n) {
                    if (this.maxLevelsC[n2] < n3 + 1) {
                        this.maxLevelsC[n2] = n3 + 1;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Serialises coins, points and the three level arrays. Before writing, each maximum is packed
     * into bits 4 and up of its level, so level 2 with maximum 3 is written as 50. The arrays are
     * masked back to their low nibble afterwards, so the live levels stay unchanged.
     */
    public final byte[] saveState() {
        final DataBuffer dataBuffer = new DataBuffer(512);
        // pack the max level into the high nibble for storage
        for (int i = 0; i < 7; ++i) {
            this.levelsA[i] |= this.maxLevelsA[i] << 4;
        }
        for (int j = 0; j < 6; ++j) {
            this.levelsB[j] |= this.maxLevelsB[j] << 4;
        }
        for (int k = 0; k < 3; ++k) {
            this.levelsC[k] |= this.maxLevelsC[k] << 4;
        }
        dataBuffer.writeInt(this.coins);
        dataBuffer.writeInt(this.upgradePoints);
        dataBuffer.writeIntArray(this.levelsA);
        dataBuffer.writeIntArray(this.levelsB);
        dataBuffer.writeIntArray(this.levelsC);
        for (int l = 0; l < 7; ++l) {
            this.levelsA[l] &= 0xF;
        }
        for (int n = 0; n < 6; ++n) {
            this.levelsB[n] &= 0xF;
        }
        for (int n2 = 0; n2 < 3; ++n2) {
            this.levelsC[n2] &= 0xF;
        }
        return dataBuffer.toByteArray();
    }

    /**
     * Drops any pending hint id, so a later dialog close does not mark a hint as seen.
     */
    @Override
    public final void onPause() {
        this.pendingAction3 = -1;
    }
}
