/*
 * Keeps the player's progress for 29 achievements and runs the screen that lists them. A static
 * state array holds a completed flag and a counter for each entry. applyProgress fills it during
 * play, and serialize and the byte-array constructor save and restore it. recomputeTotal sums the
 * points of completed entries and raises flags that make the screen redraw and rebuild its list.
 * On screen, enter lays out rects once, buildList picks the entries for the current tab, onPaint
 * advances scrolling, sharing and a staged account action, and onHide draws everything.
 */
package com.jalrorel.game.montezuma2;

public class AchievementMenu extends BaseScreen {
    /**
     * Holds a list position between press and release. After a release over the same row it holds
     * the achievement id that the share flow and the banner read. -1 means none.
     */
    public static int selectedId = -1;
    /**
     * Set on a tap release over a completed entry; onPaint consumes it once to start the share
     * flow.
     */
    public static boolean unlockPending = false;
    /**
     * True while onPaint keeps polling ShareMenu.update; enter also sets it when it restores a
     * banner.
     */
    public static boolean unlockShown = false;
    /**
     * When set before enter, enter reopens the saved tab, scroll offset and selected id, shows the
     * banner again, then clears this flag.
     */
    public static boolean restorePending = false;
    public static int restoreId = -1;
    public static int restoreTab = 0;
    public static int restoreScroll = 0;
    public static int[][] achievementState; // [i][0]=completed flag, [i][1]=progress
    /**
     * One row per achievement, 29 in all. Column 0 is the target the progress bar and its text
     * divide by, with 0 meaning no bar is drawn. Column 1 is the points added to the total once
     * the entry is completed. init may raise some point values in place.
     */
    public static int[][] achievementTable = {
        {0,15}, {0,20}, {0,20}, {0,15}, {0,20}, {0,30},
        {0,10}, {0,25}, {0,15}, {0,20}, {0,20},
        {30,15}, {0,15}, {20,10}, {0,20}, {0,15},
        {0,15}, {60,20}, {10000,25}, {2500,20}, {0,20},
        {1000000,20}, {40,25}, {5,30}, {0,20}, {0,30},
        {0,20}, {0,25}, {0,30}
    };
    /**
     * Keys read by checkRegistration; while this is null the loop there throws inside its try
     * block and the check yields an empty string.
     */
    public static String[] serverKeys = null;
    public static String labelPrefix = "";
    public static String labelSuffix = "";
    /**
     * Tells onHide to redraw the static frame; set on entering, on tab changes, after dialogs and
     * by recomputeTotal.
     */
    public static boolean needsRedraw = false;
    /**
     * Set by recomputeTotal when the total changes, so the next draw rebuilds the current tab's
     * list before painting it.
     */
    private static boolean needsRefresh = false;
    /**
     * Normalized result of the last account call; the result dialog shows the text under key "er"
     * plus this code.
     */
    private static int lastResultCode = 0;
    /**
     * Running count and its start time for achievement 2's 5000 ms window; the Alt pair does the
     * same for achievement 3.
     */
    private static int pendingCount = 0;
    private static long pendingTime = 0;
    private static int pendingCountAlt = 0;
    private static long pendingTimeAlt = 0;
    /**
     * Sum of the points of every completed entry, rebuilt whenever state is loaded or changed.
     */
    private static int totalPoints = 0;
    /**
     * Position of the total-points text, set once in enter from layout value 97 and the screen
     * height.
     */
    private static int totalX;
    private static int totalY;

    /**
     * -1 when idle. Otherwise it counts onPaint ticks from 0 up to 2, and then the account action
     * chosen by actionMode runs: 1 submits, 2 logs in then submits, 3 submits.
     */
    private int actionStage = -1;
    private int actionMode = 0;
    private int initialStep = 1;
    public int currentTab = 0;
    /**
     * Pixel offset of the list, kept between 0 and maxScroll; divided by rowHeight it gives the
     * first visible list position.
     */
    public int scrollOffset;
    /**
     * Largest scroll offset, rowHeight times the entries that do not fit; 0 when all fit.
     */
    private int maxScroll;
    /**
     * Per-tick step of the snap that aligns the list to a row edge after a drag; it doubles each
     * tick.
     */
    private int kineticVelocity;
    /**
     * Last nonzero drag delta, or ±4 from key scrolling; gives the snap its direction.
     */
    private int swipeVelocity;
    private boolean dragging;
    /**
     * True once a drag has moved more than 10 px; only then does the list follow the pointer.
     */
    private boolean flinging;
    /**
     * Both hold pointer y values despite their names. touchX is the latest y reported, and touchY
     * is the y already applied to the scroll, so their difference is the movement still to apply.
     */
    private int touchX;
    private int touchY;
    private int itemWidth;
    private int rowHeight;
    private int scrollWidth;
    private int scrollRange;
    private int animTick;
    private int visibleRows;
    private int firstX;
    private int firstY;
    private int nameWidth;
    private int nameY;
    private int nameX;
    private int subNameX;
    private int subNameY;
    private int columnX;
    /**
     * Achievement ids shown in the current tab, in id order; null when the tab has no entries.
     */
    private int[] visibleIndices;
    /**
     * List area as left, top, right, bottom; used for clipping, hit tests and the scroll thumb
     * track.
     */
    private int[] listBounds;
    private int pointsX;
    private int pointsY;
    private int progressX;
    private int progressY;
    private int progressWidth;
    private int progressTextX;
    private int progressTextY;
    private int scrollX;

    /**
     * Starts with every entry open and at zero progress; the array size follows achievementTable.
     */
    public AchievementMenu() {
        totalPoints = 0;
        achievementState = new int[achievementTable.length][2];
    }

    /**
     * Rebuilds state from bytes written by serialize, in table order: one unsigned byte for the
     * completed flag and a four-byte int for the counter per entry. It then sums the points of
     * completed entries. The data must hold one such record for each of the 29 entries.
     */
    public AchievementMenu(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        achievementState = new int[achievementTable.length][2];
        int length = achievementTable.length;
        totalPoints = 0;
        for (int i = 0; i < length; i++) {
            achievementState[i][0] = buf.readUnsignedByte();
            achievementState[i][1] = buf.readInt();
        }
        for (int i = 0; i < length; i++) {
            if (achievementState[i][0] == 1) {
                totalPoints += achievementTable[i][1];
            }
        }
    }

    /**
     * Writes the layout the byte-array constructor reads, 5 bytes per entry, so 145 bytes for 29
     * entries. The write order must stay in step with that constructor.
     */
    public byte[] serialize() {
        DataBuffer buf = new DataBuffer(256);
        int length = achievementTable.length;
        for (int i = 0; i < length; i++) {
            buf.writeByte((byte) achievementState[i][0]);
            buf.writeInt(achievementState[i][1]);
        }
        return buf.toByteArray();
    }

    /**
     * Adjusts the point table for the layout, recomputes the total with the adjusted values, then
     * activates the screen.
     */
    @Override
    public void init() {
        int length = achievementState.length;
        // When layout value 73 is 0, entries 11, 12, 13 and 16 gain 5 points each; for example,
        // entry 11 goes from 15 to 20. The change is written into the shared static table.
        if (LayoutConfig.getTableValue(73) == 0) {
            achievementTable[11][1] += 5;
            achievementTable[12][1] += 5;
            achievementTable[13][1] += 5;
            achievementTable[16][1] += 5;
        }
        totalPoints = 0;
        // Summed after the adjustment so the total uses the raised point values.
        for (int i = 0; i < length; i++) {
            if (achievementState[i][0] == 1) {
                totalPoints += achievementTable[i][1];
            }
        }
        activate();
    }

    /**
     * Loads the layout and computes rects on the first entry only. It then resets to tab 0 at the
     * top and restores a saved view if one is pending.
     */
    @Override
    public void enter() {
        TileMapRenderer.loadLevel("/c.l", 1);
        int[][] rects;

        AchievementMenu.needsRedraw = true;
        // Geometry is computed once while tiles is null; later entries reuse it.
        if (this.tiles == null) {
            this.tiles = TileMapRenderer.readHitboxes(0, GameSession.smallLayout);
            // Tile 0 keeps its size but is moved into the bottom-right corner; tile 5 is moved
            // down to the bottom edge the same way.
            this.tiles[0][0] = this.width - (this.tiles[0][2] - this.tiles[0][0]);
            this.tiles[0][2] = this.width;
            this.tiles[0][1] = this.height - (this.tiles[0][3] - this.tiles[0][1]);
            this.tiles[0][3] = this.height;
            this.tiles[5][1] = this.height - (this.tiles[5][3] - this.tiles[5][1]);
            this.tiles[5][3] = this.height;
            // Rects are shifted by GameSession.offsetY through MathUtil.offsetRects, then tile 5
            // is raised by that same amount.
            MathUtil.offsetRects(this.tiles, 1, 0, GameSession.offsetY);
            this.tiles[5][1] -= GameSession.offsetY;
            this.tiles[5][3] -= GameSession.offsetY;
            rects = TileMapRenderer.readHitboxes(3, 0);
            // Shift binds looser than minus, so this is (width - row width) / 2, which centers the
            // column: a 240 px screen and a 200 px row give 20.
            this.columnX = this.width - rects[0][2] >> 1;
            this.visibleRows = LayoutConfig.getTableValue(3);
            rects = TileMapRenderer.readHitboxes(3, 1);
            // Row rect 0 is the row itself. Rects 1 to 4 are the name, description, progress bar
            // and points areas. Their y values are kept relative to the row top so they can be
            // added to any row's y.
            this.firstX = this.columnX + rects[0][0];
            this.firstY = this.tiles[2][3] + rects[0][1];
            this.itemWidth = rects[0][2] - rects[0][0];
            this.rowHeight = rects[0][3] - rects[0][1];
            this.nameX = this.columnX + rects[1][0];
            this.nameY = rects[1][1] - rects[0][1];
            this.subNameX = this.nameX;
            this.subNameY = rects[2][1] - rects[0][1];
            this.progressX = this.columnX + rects[3][0];
            this.progressY = rects[3][1] - rects[0][1];
            this.progressWidth = rects[3][2] - rects[3][0];
            // Progress text is centered in the bar rect, both across and down.
            this.progressTextX = this.progressX + (this.progressWidth >> 1);
            this.progressTextY = this.progressY + (rects[3][3] - rects[3][1] >> 1);
            this.pointsX = this.firstX + rects[4][0] + (rects[4][2] - rects[4][0] >> 1);
            this.pointsY = this.subNameY;
            // With several rows, the name may run until just before the points text, leaving half
            // the width of "00" plus a space. With one row, name and description are centered on
            // screen and the points are centered down their rect.
            if (this.visibleRows > 1) {
                this.nameWidth = this.pointsX - GameSession.stages[0].getTextWidth("00") / 2 - GameSession.stages[0].getTextWidth(" ") - this.firstX - rects[1][0];
            } else {
                this.nameX = this.width >> 1;
                this.subNameX = this.width >> 1;
                this.nameWidth = rects[0][2] + rects[0][0] - (rects[2][0] << 1);
                int pointsTop = rects[4][1] - rects[0][1];
                this.pointsY = (rects[4][3] - rects[4][1] >> 1) + pointsTop;
            }
            // Layout values 82 and 83 nudge the points text after the mode-specific placement.
            this.pointsX += LayoutConfig.getTableValue(82);
            this.pointsY += LayoutConfig.getTableValue(83);
            // The list spans visibleRows rows starting at firstY, just below header tile 2.
            this.listBounds = new int[4];
            this.listBounds[0] = this.firstX;
            this.listBounds[1] = this.firstY;
            this.listBounds[2] = this.firstX + this.itemWidth;
            this.listBounds[3] = this.firstY + this.rowHeight * this.visibleRows;
            rects = TileMapRenderer.readHitboxes(3, 2);
            this.scrollX = this.columnX + rects[0][0];
            // scrollWidth is the height of the thumb rect. The track left for it is the list
            // height minus that, e.g. 200 - 40 = 160 px.
            this.scrollWidth = rects[0][3] - rects[0][1];
            this.scrollRange = this.listBounds[3] - this.listBounds[1] - this.scrollWidth;
            // Margin layout 2 moves the total 20 px left; totalY sits half a font height above the
            // screen bottom.
            totalX = LayoutConfig.getTableValue(97);
            if (LayoutConfig.margin == 2) {
                totalX -= 20;
            }
            totalY = this.height - (GameSession.stages[0].getHeight() >> 1);
        }

        // Every entry starts on tab 0, with no drag, no snap motion and a fresh list.
        this.currentTab = 0;
        this.dragging = false;
        this.flinging = false;
        this.scrollOffset = 0;
        this.kineticVelocity = 0;
        this.buildList(this.currentTab);
        TileMapRenderer.setBankZero(6);
        // buildList resets scrollOffset, so the saved offset has to be applied after the rebuild,
        // not before.
        if (AchievementMenu.restorePending) {
            AchievementMenu.restorePending = false;
            this.currentTab = AchievementMenu.restoreTab;
            this.dragging = false;
            this.flinging = false;
            this.buildList(this.currentTab);
            this.scrollOffset = AchievementMenu.restoreScroll;
            this.kineticVelocity = 0;
            AchievementMenu.selectedId = AchievementMenu.restoreId;
            // Shows the banner for the restored id over the world state and marks the share flow
            // as shown, so onPaint polls it.
            GameCanvas.showState(new ChapterBanner(GameSession.worldState, GameSession.worldState.width >> 1, GameSession.worldState.height / 3, AchievementMenu.selectedId, 4));
            AchievementMenu.unlockPending = false;
            AchievementMenu.unlockShown = true;

        }
    }

    // Tab 0 lists all achievements, tab 1 the completed ones, tab 2 the open ones.
    private void buildList(int tab) {
        int zero = 0;
        this.visibleIndices = null;
        this.scrollOffset = 0;
        // Entry 10 is left out of every tab when layout value 73 is 0; tab 0's array is then 28
        // long instead of 29.
        int count = achievementTable.length;
        int index;
        if (tab == 0) {
            if (LayoutConfig.getTableValue(73) == 0) {
                --count;
            }

            this.visibleIndices = new int[count];
            index = 0;

            for (int id = 0; id < achievementTable.length; ++id) {
                if (id != 10 || LayoutConfig.getTableValue(73) != 0) {
                    this.visibleIndices[index] = id;
                    ++index;
                }
            }
        } else {
            int matches;
            if (tab == 1) {
                matches = 0;

                // Tabs 1 and 2 count matching entries first to size the array exactly, then fill
                // it in id order; with no match visibleIndices stays null.
                for (index = 0; index < count; ++index) {
                    if (achievementState[index][0] == 1 && (LayoutConfig.getTableValue(73) != 0 || index != 10)) {
                        ++matches;
                    }
                }

                if (matches > 0) {
                    this.visibleIndices = new int[matches];
                    index = 0;

                    for (int id = 0; id < count; ++id) {
                        if (achievementState[id][0] == 1 && (LayoutConfig.getTableValue(73) != 0 || id != 10)) {
                            this.visibleIndices[index] = id;
                            ++index;
                        }
                    }
                }
            } else {
                matches = 0;

                for (index = 0; index < count; ++index) {
                    if (achievementState[index][0] == 0 && (LayoutConfig.getTableValue(73) != 0 || index != 10)) {
                        ++matches;
                    }
                }

                if (matches > 0) {
                    this.visibleIndices = new int[matches];
                    index = 0;

                    for (int id = 0; id < count; ++id) {
                        if (achievementState[id][0] == 0 && (LayoutConfig.getTableValue(73) != 0 || id != 10)) {
                            this.visibleIndices[index] = id;
                            ++index;
                        }
                    }
                }
            }
        }

        // Example: 28 entries, 4 visible rows and 50 px rows give maxScroll 24 × 50 = 1200. A list
        // shorter than the window clamps to 0.
        int hiddenRows = (this.visibleIndices != null ? this.visibleIndices.length : 0) - this.visibleRows;
        if (hiddenRows < 0) {
            hiddenRows = zero;
        }

        this.maxScroll = this.rowHeight * hiddenRows;
    }

    /**
     * Draws the screen on each call despite its name: the static frame when flagged, then the
     * rows, scroll thumb, page counter, total and buttons. needsRefresh is handled first, so a
     * changed total is drawn with an up-to-date list.
     */
    @Override
    public void onHide() {
        BitmapFont[] fonts = GameSession.stages;
        if (AchievementMenu.needsRefresh) {
            AchievementMenu.needsRefresh = false;
            this.buildList(this.currentTab);
        }

        if (AchievementMenu.needsRedraw) {
            // The current display target is saved before the static frame is drawn and put back
            // after it. Only when LayoutConfig.enabled is false does the flag get cleared, with
            // GameSession.initScreen first and GameSession.drawBackBuffer on each pass; otherwise
            // the frame is redrawn every call.
            AbstractGraphics savedTarget = GameSession.getDisplay();
            if (!LayoutConfig.enabled) {
                AchievementMenu.needsRedraw = false;
                GameSession.initScreen();
            }

            if (LayoutConfig.getTableValue(108) == 1) {
                TileMapRenderer.drawImage(GameSession.bgImage, 0, 0, 0);
            }

            TileMapRenderer.animateFrame(4, GameSession.smallLayout, 0, 0);
            TileMapRenderer.animateFrame(1, this.currentTab, this.tiles[1][0], this.tiles[1][1]);
            int labelY = this.tiles[4][1];
            // Layout value 41 chooses the tab style. 0 draws all three labels over tiles 1 to 3
            // with keys T121 to T123. 1 draws only the current tab's label on tile 1, with
            // swinging arrows on tiles 6 and 7.
            if (LayoutConfig.getTableValue(41) == 0) {
                for (int tab = 0; tab < 3; ++tab) {
                    int labelX = this.tiles[tab + 1][0] + (this.tiles[tab + 1][2] - this.tiles[tab + 1][0] >> 1);
                    fonts[1].drawText(LocalizedStrings.get("T" + (tab + 121)), labelX, labelY, 1);
                }
            } else {
                int labelX = this.tiles[1][0] + (this.tiles[1][2] - this.tiles[1][0] >> 1);
                fonts[1].drawText(LocalizedStrings.get("T" + (this.currentTab + 121)), labelX, labelY, 1);
            }

            TileMapRenderer.animateFrame(1, 38, this.columnX, this.tiles[2][3]);
            GameSession.setDisplay(savedTarget);
        }

        if (!LayoutConfig.enabled) {
            GameSession.drawBackBuffer();
        }

        if (LayoutConfig.getTableValue(41) == 1) {
            // Arrows swing sideways following the sine table
            int swing = LayoutConfig.getTableValue(43) * LayoutConfig.sineTable[this.animTick % LayoutConfig.sineTable.length] / 1024;
            TileMapRenderer.animateFrame(1, 39, this.tiles[6][0] - swing, this.tiles[6][1]);
            TileMapRenderer.animateFrame(1, 40, swing + this.tiles[7][0], this.tiles[7][1]);
        }

        // Example: 50 px rows and offset 120 give first row 2 and shift 20. Drawing starts 20 px
        // above firstY, and one extra row is drawn to fill the gap at the bottom, all clipped to
        // the list.
        int firstRow = this.scrollOffset / this.rowHeight;
        int rowShift = this.scrollOffset % this.rowHeight;
        int rowY = this.firstY - rowShift;
        int[][] state = achievementState;
        int rows = this.visibleRows;
        int nameAlign;
        int pointsAlign;
        // A single-row layout centers the name and uses a different alignment for the points.
        if (rows == 1) {
            nameAlign = 1;
            pointsAlign = 3;
        } else {
            nameAlign = 0;
            pointsAlign = 1;
        }

        if (rowShift != 0) {
            ++rows;
        }

        int length;
        if (this.visibleIndices != null) {
            length = this.visibleIndices.length;
        } else {
            length = 0;
        }

        TileMapRenderer.pushClip(this.listBounds[0], this.listBounds[1], this.listBounds[2] - this.listBounds[0], this.listBounds[3] - this.listBounds[1]);

        for (int row = 0; row < rows; ++row) {
            int position = firstRow + row;
            // Stops at the end of the list and never goes past position 28, the last index of the
            // 29-entry table.
            if (position >= length || position > 28) {
                break;
            }

            int id = this.visibleIndices[position];
            int unlocked;
            // Frame unlocked + 3 picks the row background for open or completed; completed rows
            // also get the entry's own frame, id + 8.
            if (state[id][0] == 1) {
                unlocked = 1;
            } else {
                unlocked = 0;
            }

            String progressText;
            int progress;
            int barWidth;
            // Three drawing variants follow and differ only in offsets. Margin 2 draws the
            // background again 8 px lower under a clip that starts 11 px below the list top.
            // Margin 9 with ILANG 7 shifts the bar 40 px right. Margin 6 moves the points and the
            // bar.
            if (LayoutConfig.margin == 2) {
                TileMapRenderer.animateFrame(1, unlocked + 3, this.columnX, rowY);
                TileMapRenderer.pushClip(this.listBounds[0], this.listBounds[1] + 11, this.listBounds[2] - this.listBounds[0], this.listBounds[3] - this.listBounds[1] - 11);
                TileMapRenderer.animateFrame(1, unlocked + 3, this.columnX, rowY + 8);
                if (unlocked == 1) {
                    TileMapRenderer.animateFrame(1, id + 8, this.columnX, rowY + 8);
                }

                TileMapRenderer.popClip();
                // Name and description keys are T plus 2 × id + 125 and the next number; id 3 uses
                // T131 and T132.
                TileMapRenderer.drawWrappedText(LocalizedStrings.get("T" + ((id << 1) + 125)), 5, this.nameX, this.nameY + rowY, nameAlign, this.nameWidth, 0);
                TileMapRenderer.drawWrappedText(LocalizedStrings.get("T" + ((id << 1) + 125 + 1)), 5, this.subNameX, this.subNameY + rowY + 8, nameAlign, this.nameWidth, 0);
                fonts[0].drawText(Integer.toString(achievementTable[id][1]), this.pointsX, this.pointsY + rowY, pointsAlign);
                if (achievementTable[id][0] > 0) {
                    TileMapRenderer.animateFrame(1, 6, this.columnX, rowY);
                    // Achievement 23's counter runs to 18000 and is shown divided by 3600, so the
                    // full count reads 5, its table target.
                    progress = state[id][1];
                    if (id == 23) {
                        progress /= 3600;
                    }

                    // Bar width is progress scaled to the bar: 20 of 40 on a 120 px bar gives 60
                    // px. The product is formed in long so large counters such as entry 21's
                    // cannot overflow int. The bar image is then clipped to that width.
                    barWidth = (int) ((long) progress * this.progressWidth / achievementTable[id][0]);
                    TileMapRenderer.pushClip(this.progressX, this.listBounds[1], barWidth, this.listBounds[3] - this.listBounds[1]);
                    TileMapRenderer.animateFrame(1, 7, this.progressX, this.progressY + rowY);
                    TileMapRenderer.popClip();
                    // Entry 21, and any entry when layout value 28 is 1, shows only the count
                    // without the "/target" part.
                    if (id != 21 && LayoutConfig.getTableValue(28) != 1) {
                        progressText = Integer.toString(progress) + "/" + Integer.toString(achievementTable[id][0]);
                    } else {
                        progressText = Integer.toString(progress);
                    }

                    fonts[3].drawText(progressText, this.progressTextX, this.progressTextY + rowY + LayoutConfig.getTableValue(15), 3);
                }
            } else if (LayoutConfig.margin == 9 && LocalizedStrings.getInt("ILANG", 0) == 7) {
                TileMapRenderer.animateFrame(1, unlocked + 3, this.columnX, rowY);
                if (unlocked == 1) {
                    TileMapRenderer.animateFrame(1, id + 8, this.columnX, rowY);
                }

                fonts[LayoutConfig.getTableValue(88)].drawText(LocalizedStrings.get("T" + ((id << 1) + 125)), this.nameX, this.nameY + rowY, nameAlign);
                TileMapRenderer.drawWrappedText(LocalizedStrings.get("T" + ((id << 1) + 125 + 1)), 5, this.subNameX, this.subNameY + rowY, nameAlign, this.nameWidth, 0);
                fonts[0].drawText(Integer.toString(achievementTable[id][1]), this.pointsX, this.pointsY + rowY, pointsAlign);
                if (achievementTable[id][0] > 0) {
                    TileMapRenderer.animateFrame(1, 6, this.columnX + 40, rowY);
                    progress = state[id][1];
                    if (id == 23) {
                        progress /= 3600;
                    }

                    barWidth = (int) ((long) progress * this.progressWidth / achievementTable[id][0]);
                    TileMapRenderer.pushClip(this.progressX + 40, this.listBounds[1], barWidth, this.listBounds[3] - this.listBounds[1]);
                    TileMapRenderer.animateFrame(1, 7, this.progressX + 40, this.progressY + rowY);
                    TileMapRenderer.popClip();
                    if (id != 21 && LayoutConfig.getTableValue(28) != 1) {
                        progressText = Integer.toString(progress) + "/" + Integer.toString(achievementTable[id][0]);
                    } else {
                        progressText = Integer.toString(progress);
                    }

                    fonts[3].drawText(progressText, this.progressTextX + 40, this.progressTextY + rowY + LayoutConfig.getTableValue(15), 3);
                }
            } else {
                TileMapRenderer.animateFrame(1, unlocked + 3, this.columnX, rowY);
                if (unlocked == 1) {
                    TileMapRenderer.animateFrame(1, id + 8, this.columnX, rowY);
                }

                fonts[LayoutConfig.getTableValue(88)].drawText(LocalizedStrings.get("T" + ((id << 1) + 125)), this.nameX, this.nameY + rowY, nameAlign);
                TileMapRenderer.drawWrappedText(LocalizedStrings.get("T" + ((id << 1) + 125 + 1)), 5, this.subNameX, this.subNameY + rowY, nameAlign, this.nameWidth, 0);
                fonts[0].drawText(Integer.toString(achievementTable[id][1]), this.pointsX, (LayoutConfig.margin == 6 ? 5 : this.pointsY) + rowY, pointsAlign);
                if (achievementTable[id][0] > 0) {
                    TileMapRenderer.animateFrame(1, 6, this.columnX + (LayoutConfig.margin == 6 ? 2 : 0), (LayoutConfig.margin == 6 ? this.pointsY + 12 : 0) + rowY);
                    progress = state[id][1];
                    if (id == 23) {
                        progress /= 3600;
                    }

                    barWidth = (int) ((long) progress * this.progressWidth / achievementTable[id][0]);
                    TileMapRenderer.pushClip(this.progressX + (LayoutConfig.margin == 6 ? 2 : 0), this.listBounds[1], barWidth, this.listBounds[3] - this.listBounds[1]);
                    TileMapRenderer.animateFrame(1, 7, this.progressX + (LayoutConfig.margin == 6 ? 2 : 0), this.progressY + rowY + (LayoutConfig.margin == 6 ? this.pointsY + 12 : 0));
                    TileMapRenderer.popClip();
                    if (id != 21 && LayoutConfig.getTableValue(28) != 1) {
                        progressText = Integer.toString(progress) + "/" + Integer.toString(achievementTable[id][0]);
                    } else {
                        progressText = Integer.toString(progress);
                    }

                    fonts[3].drawText(progressText, this.progressTextX + (LayoutConfig.margin == 6 ? 2 : 0), this.progressTextY + rowY + LayoutConfig.getTableValue(15) + (LayoutConfig.margin == 6 ? this.pointsY + 12 : 0), 3);
                }
            }

            rowY += this.rowHeight;
        }

        // Empty slots below a short list are filled with the blank row frame 5.
        if (length < this.visibleRows) {
            int emptyRows = this.visibleRows - length;

            for (int row = 0; row < emptyRows; ++row) {
                TileMapRenderer.animateFrame(1, 5, this.columnX, rowY);
                rowY += this.rowHeight;
            }
        }

        TileMapRenderer.popClip();
        // The thumb moves along the track in proportion: offset 300 of 1200 on a 160 px track puts
        // it 40 px below the list top. It is skipped when nothing scrolls, which also avoids
        // dividing by zero.
        if (this.maxScroll > 0) {
            TileMapRenderer.animateFrame(1, 37, this.scrollX, this.listBounds[1] + this.scrollOffset * this.scrollRange / this.maxScroll);
        }

        // Single-row layouts show a page counter such as "3 / 28" under tile 8.
        if (this.visibleRows == 1 && this.visibleIndices != null) {
            fonts[1].drawText(Integer.toString(firstRow + 1) + " / " + Integer.toString(this.visibleIndices.length), this.width >> 1, this.tiles[8][1], 1);
        }

        // Each check contributes either "" or "." around the label.
        String totalLabel = checkNetwork(Gamelet.gameVersion) + LocalizedStrings.get("T" + LayoutConfig.getTableValue(102)) + checkRegistration(Gamelet.gameVersion);
        // Margin 3 wraps label and total within the screen width less both side margins. When one
        // line is too wide, the text starts one font height higher so the second line still fits
        // above the bottom.
        if (LayoutConfig.margin == 3) {
            String fullText = totalLabel + " " + Integer.toString(totalPoints);

            int textWidth = GameCanvas.screenWidth - (totalX << 1);
            int textY = totalY;
            if (fonts[LayoutConfig.getTableValue(18)].getTextWidth(fullText) > textWidth) {
                textY = totalY - fonts[LayoutConfig.getTableValue(18)].getHeight();
            }

            int textX = totalX + (textWidth >> 1);
            TileMapRenderer.drawWrappedText(fullText, LayoutConfig.getTableValue(18), textX, textY, 3, textWidth, 0);
        } else if (LayoutConfig.margin == 5 && LocalizedStrings.getInt("ILANG", 0) == 2) {
            fonts[LayoutConfig.getTableValue(18)].drawText(totalLabel, totalX - 15, totalY, 2);
            fonts[LayoutConfig.getTableValue(18)].drawText(Integer.toString(totalPoints), totalX - 15 + fonts[LayoutConfig.getTableValue(18)].getTextWidth(LocalizedStrings.get("T" + LayoutConfig.getTableValue(102)) + " "), totalY, 2);
        } else {
            fonts[LayoutConfig.getTableValue(18)].drawText(totalLabel, totalX, totalY, 2);
            fonts[LayoutConfig.getTableValue(19)].drawText(Integer.toString(totalPoints), totalX + fonts[LayoutConfig.getTableValue(18)].getTextWidth(LocalizedStrings.get("T" + LayoutConfig.getTableValue(102)) + " "), totalY, 2);
        }

        // Buttons 0 and 5 show their pressed frame while selected; button 5 exists only when
        // langIndex > 0.
        TileMapRenderer.animateFrame(2, this.selected == 0 ? 1 : 0, this.tiles[0][0], this.tiles[0][1]);
        if (LocalizedStrings.langIndex > 0) {
            TileMapRenderer.animateFrame(5, this.selected == 5 ? 1 : 0, this.tiles[5][0], this.tiles[5][1]);
        }

    }

    /**
     * Per-tick update despite its name. A pending share request is handled first, and if the share
     * menu opens the tick ends there. Otherwise exactly one of these runs: polling the share menu,
     * stepping a pending account action, or moving the list.
     */
    @Override
    public void onPaint() {
        int dialogId = 0;
        if (AchievementMenu.unlockPending) {
            AchievementMenu.unlockPending = false;
            ShareMenu.setPageIndex(selectedId);
            String shareText = LocalizedStrings.get("snTextAch");
            // The first % in the share text is replaced by the achievement's name.
            int marker = shareText.indexOf("%");
            if (marker != -1) {
                shareText = shareText.substring(0, marker) + LocalizedStrings.get("T" + ((selectedId << 1) + 125)) + shareText.substring(marker + "%".length());
            }

            ShareMenu.startWithTitle(Gamelet.instance, shareText);
            if (ShareMenu.isActive()) {
                dialogId = 4;
                this.openDialog(dialogId);
                AchievementMenu.unlockShown = true;
                return;
            }
        }

        if (AchievementMenu.unlockShown) {
            // While ShareMenu.update returns -1 the flow keeps running; any other value ends it.
            if (ShareMenu.update() == -1) {
                if (ShareMenu.startFocused) {
                }
            } else {
                AchievementMenu.unlockShown = false;
            }
        } else if (this.actionStage >= 0) {
            // Dialog transitions stay off while an action runs and are set again from layout value
            // 78 when it ends.
            MenuItem2.transitionEnabled = false;
            if (this.actionStage == 0) {
                // Stage 0 opens the wait dialog unless state 3 is already showing, and stage 1
                // only waits. The blocking call therefore runs on the third tick, after the dialog
                // has been opened.
                if (!GameCanvas.isStateActive(3)) {
                    dialogId = 3;
                    this.openDialog(dialogId);
                }

                ++this.actionStage;
            } else if (this.actionStage >= 2) {
                this.actionStage = -1;
                MenuItem2.transitionEnabled = LayoutConfig.getTableValue(78) == 1;
                if (this.actionMode == 1) {
                    GameSession.menuDisabled = true;
                    AchievementMenu.lastResultCode = Account2.submit();
                    AchievementMenu.lastResultCode = GameSession.normalizeTile(AchievementMenu.lastResultCode);
                    GameCanvas.restorePreviousState();
                    dialogId = 2;
                    this.openDialog(dialogId);
                    GameSession.menuDisabled = false;
                } else if (this.actionMode == 2) {
                    GameSession.menuDisabled = true;
                    AchievementMenu.lastResultCode = Account2.login();
                    AchievementMenu.lastResultCode = GameSession.normalizeTile(AchievementMenu.lastResultCode);
                    // Login result 9191 closes the wait dialog without a result dialog. Result 0
                    // restarts the stages in mode 3 to submit, leaving menuDisabled set until that
                    // submit ends. Any other code is shown in the result dialog.
                    if (AchievementMenu.lastResultCode == 9191) {
                        GameCanvas.restorePreviousState();
                    } else if (AchievementMenu.lastResultCode == 0) {
                        this.actionStage = 0;
                        this.actionMode = 3;
                        return;
                    } else {
                        GameCanvas.restorePreviousState();
                        dialogId = 2;
                        this.openDialog(dialogId);
                    }

                    GameSession.menuDisabled = false;
                } else if (this.actionMode == 3) {
                    GameSession.menuDisabled = true;
                    AchievementMenu.lastResultCode = Account2.submit();
                    AchievementMenu.lastResultCode = GameSession.normalizeTile(AchievementMenu.lastResultCode);
                    GameCanvas.restorePreviousState();
                    dialogId = 2;
                    this.openDialog(dialogId);
                    GameSession.menuDisabled = false;
                }
            } else {
                ++this.actionStage;
            }
        } else {
            // delta is the movement since the last applied y, positive when the pointer moves up,
            // which scrolls further down the list.
            if (this.dragging) {
                int delta = this.touchY - this.touchX;
                if (delta != 0) {
                    this.swipeVelocity = delta;
                }

                // Moving more than 10 px turns the press into a drag and cancels any tap
                // selection; those first 10 px are dropped by resyncing touchY.
                if (!this.flinging && MathUtil.abs(delta) > 10) {
                    AchievementMenu.selectedId = -1;
                    this.flinging = true;
                    this.touchY = this.touchX;
                }

                if (this.flinging) {
                    this.scrollOffset = delta + this.scrollOffset;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    } else if (this.scrollOffset >= this.maxScroll) {
                        this.scrollOffset = this.maxScroll;
                    }

                    this.touchY = this.touchX;
                }
            } else {
                // Snap the list to the nearest row after a drag
                int rowShift = this.scrollOffset % this.rowHeight;
                // Between rows, the snap steps in the direction of the last swipe with doubling
                // steps until a step would pass a row edge, then lands on that edge. Example with
                // 50 px rows, shift 10 and velocity 4: shifts 14, 22 and 38, then 38 + 32 passes
                // 50, so the offset jumps to the next row and stops. A negative velocity lands
                // back on the row start.
                if (rowShift == 0) {
                    this.kineticVelocity = 0;
                } else {
                    if (this.kineticVelocity == 0) {
                        this.kineticVelocity = this.swipeVelocity;
                    }

                    if (this.kineticVelocity != 0) {
                        if (this.kineticVelocity + rowShift <= 0) {
                            this.scrollOffset -= rowShift;
                            this.kineticVelocity = 0;
                        } else if (this.kineticVelocity + rowShift >= this.rowHeight) {
                            int offset = this.scrollOffset;
                            this.scrollOffset = this.rowHeight - rowShift + offset;
                            this.kineticVelocity = 0;
                        } else {
                            this.scrollOffset += this.kineticVelocity;
                        }

                        // maxScroll is a whole number of rows, so clamping to it also lands on a
                        // row edge.
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        } else if (this.scrollOffset >= this.maxScroll) {
                            this.scrollOffset = this.maxScroll;
                        }

                        if (this.kineticVelocity != 0) {
                            this.kineticVelocity *= 2;
                        }
                    }
                }
            }

            // animTick drives the arrow swing and advances only on ticks spent on list movement.
            ++this.animTick;
        }
    }

    /**
     * Tests the point against listBounds, with all four edges counted as inside.
     */
    private boolean isInside(int x, int y) {
        boolean inside = x >= this.listBounds[0];
        inside = inside & y >= this.listBounds[1];
        inside &= x <= this.listBounds[2];
        inside &= y <= this.listBounds[3];
        return inside;
    }

    /**
     * Handles a key despite its name. Action 6 returns to the main menu, 8 opens dialog 0 when
     * langIndex > 0, and 1 and 0 change tab. Actions 2 and 3 scroll by a sixteenth of a row, e.g.
     * 4 px for 64 px rows, and set the snap direction to ±4.
     */
    @Override
    public void setFocus(int keyCode) {
        int action = Gamelet.game.mapKeyCode(keyCode);
        if (action == 6) {
            GameSession.vibrateIfEnabled();
            GameCanvas.setNextScreen(GameSession.mainMenu);
        } else if (action == 8 && LocalizedStrings.langIndex > 0) {
            GameSession.vibrateIfEnabled();
            this.openDialog(0);
        } else if (action == 1) {
            GameSession.vibrateIfEnabled();
            this.selectPrevTab();
        } else if (action == 0) {
            GameSession.vibrateIfEnabled();
            this.selectNextTab();
        } else if (action == 2) {
            this.swipeVelocity = -4;
            this.scrollOffset -= this.rowHeight >> 4;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        } else if (action == 3) {
            this.swipeVelocity = 4;
            this.scrollOffset += this.rowHeight >> 4;
            if (this.scrollOffset >= this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }
        }

    }

    /**
     * The tab index stays within 0 to 2. The list is rebuilt, which resets the scroll, even when
     * the tab did not change.
     */
    private void selectPrevTab() {
        if (this.currentTab > 0) {
            --this.currentTab;
        }

        this.buildList(this.currentTab);
        AchievementMenu.needsRedraw = true;
    }

    private void selectNextTab() {
        if (this.currentTab < 2) {
            ++this.currentTab;
        }

        this.buildList(this.currentTab);
        AchievementMenu.needsRedraw = true;
    }

    /**
     * Tries the button tiles first; if none is hit, the press starts a list drag or tap.
     */
    @Override
    public void onPressAt(int x, int y) {
        this.selected = TileMapRenderer.findBestRect(this.tiles, x, y);
        if (LocalizedStrings.langIndex <= 0 && this.selected == 5) {
            this.selected = -1;
        }

        // In the three-tab style, tiles 1 to 3 are the tabs, and tile 4 also counts as tile 1, so
        // pressing it selects tab 0. In the arrow style, tiles 6 and 7 step the tab.
        if (LayoutConfig.getTableValue(41) == 0) {
            if (this.selected == 4) {
                this.selected = 1;
            }

            if (this.selected > 0 && this.selected < 4) {
                AchievementMenu.needsRedraw = true;
                this.currentTab = this.selected - 1;
                this.buildList(this.currentTab);
            }
        } else if (this.selected == 6 && LayoutConfig.getTableValue(41) == 1) {
            this.selectPrevTab();
        } else if (this.selected == 7 && LayoutConfig.getTableValue(41) == 1) {
            this.selectNextTab();
        }

        if (this.selected >= 0) {
            GameSession.vibrateIfEnabled();
            GameSession.playSound(0);
        }

        this.kineticVelocity = 0;
        if (this.selected < 0) {
            this.dragging = this.isInside(x, y);
            AchievementMenu.selectedId = -1;
            // Only tabs 0 and 1 can select an entry, and only a completed one. Example: offset
            // 100, 50 px rows and a press 70 px below the top give position 2 + 1 = 3.
            if (this.dragging && (this.currentTab == 0 || this.currentTab == 1) && this.visibleIndices != null) {
                int position = this.scrollOffset / this.rowHeight + this.rowAt(x, y);
                if (position < this.visibleIndices.length && position <= 28 && achievementState[this.visibleIndices[position]][0] == 1) {
                    AchievementMenu.selectedId = position;
                }
            }

            // Both y trackers start at the press point, so the first onPaint sees no movement.
            this.touchX = y;
            this.touchY = y;
            if (!this.dragging) {
                GameSession.playSound(0);
            }
        }

    }

    /**
     * A drag ends as soon as the pointer leaves the list; otherwise the latest y is stored for
     * onPaint to apply.
     */
    @Override
    public void onMove(int x, int y) {
        if (this.dragging) {
            this.dragging = this.isInside(x, y);
            this.touchX = y;
        }

    }

    /**
     * Ends any drag and confirms a tap released on the same row it was pressed on. A button is
     * triggered only when press and release hit the same tile.
     */
    @Override
    public void onReleaseAt(int x, int y) {
        if (this.dragging) {
            this.touchX = y;
            this.dragging = false;
            this.flinging = false;
        }

        this.hovered = TileMapRenderer.findBestRect(this.tiles, x, y);
        if (this.hovered < 0) {
            if (AchievementMenu.selectedId >= 0 && this.isInside(x, y) && (this.currentTab == 0 || this.currentTab == 1) && this.visibleIndices != null) {
                // The row under the release must match the pressed position. The position is then
                // swapped for the achievement id, and the share flow is requested for the next
                // onPaint.
                if (AchievementMenu.selectedId == this.scrollOffset / this.rowHeight + this.rowAt(x, y)) {
                    AchievementMenu.selectedId = this.visibleIndices[AchievementMenu.selectedId];
                    AchievementMenu.unlockPending = true;
                } else {
                    AchievementMenu.selectedId = -1;
                }
            }

            this.touchX = y;
            this.touchY = y;
            if (!this.dragging) {
                GameSession.playSound(0);
            }
        }

        if (LocalizedStrings.langIndex <= 0 && this.hovered == 5) {
            this.hovered = -1;
        }

        // A press that moved onto another tile cancels the button action.
        if (this.hovered != this.selected) {
            this.hovered = -1;
        }

        if (this.hovered == 0) {
            GameCanvas.setNextScreen(GameSession.mainMenu);
        } else if (this.hovered == 5) {
            this.openDialog(0);
        }

        this.selected = -1;
    }

    /**
     * Updates one achievement from a game event; progress holds values whose meaning depends on
     * the id. Nothing happens while GameSession.saveOnExit is set. Most cases act only while the
     * entry is open, but cases 12, 14, 15, 18 and 19 check the counter instead. Afterwards the
     * total is recomputed, and a change in points marks the unlocked active save as completed.
     * Case 24 can return before that recompute.
     */
    public static void applyProgress(int achievementId, int[] progress) {
        if (!GameSession.saveOnExit) {
            int oldPoints = totalPoints;
            // Cases 2 and 3 compare this GameSession.startTimeMs value against the stored window
            // start.
            long currentTime = GameSession.startTimeMs;
            switch (achievementId) {
                case 0:
                    if (achievementState[achievementId][0] == 0 && progress[0] >= 10) {
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 1:
                    if (achievementState[achievementId][0] == 0 && progress[0] >= 10) {
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 2:
                    if (achievementState[achievementId][0] == 0) {
                        // Counts that arrive within 5000 ms of the first event add up: 4, 3 and 3
                        // inside the window reach 10 and complete the entry. A first event, or one
                        // after the window, restarts the count with its own value and time.
                        if (pendingCount != 0 && currentTime - pendingTime <= 5000L) {
                            pendingCount += progress[0];
                            if (pendingCount >= 10) {
                                achievementState[achievementId][0] = 1;
                            }
                            break;
                        }
                        pendingCount = progress[0];
                        pendingTime = currentTime;
                    }
                    break;
                case 3:
                    if (achievementState[achievementId][0] == 0) {
                        if (pendingCountAlt != 0 && currentTime - pendingTimeAlt <= 5000L) {
                            pendingCountAlt += progress[0];
                            if (pendingCountAlt >= 25) {
                                achievementState[achievementId][0] = 1;
                            }
                            break;
                        }
                        pendingCountAlt = progress[0];
                        pendingTimeAlt = currentTime;
                    }
                    break;
                case 4:
                    if (achievementState[achievementId][0] == 0 && progress[0] >= 40) {
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 5:
                    if (achievementState[achievementId][0] == 0) {
                        // A zero value breaks the streak and resets the counter; any other value
                        // adds one until 5. Streak entries 9, 16 and 25 work alike with targets
                        // 15, 50 and 15.
                        if (progress[0] == 0) {
                            achievementState[achievementId][1] = 0;
                            break;
                        }
                        if (achievementState[achievementId][1] < 5) {
                            ++achievementState[achievementId][1];
                            if (achievementState[achievementId][1] >= 5) {
                                achievementState[achievementId][0] = 1;
                            }
                        }
                    }
                    break;
                case 6:
                    if (achievementState[achievementId][0] == 0 && progress[0] >= 7) {
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 7:
                    if (achievementState[achievementId][0] == 0 && progress[0] >= 5) {
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 8:
                    if (achievementState[achievementId][0] == 0 && progress[0] >= 7) {
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 9:
                    if (achievementState[achievementId][0] == 0) {
                        if (progress[0] == 0) {
                            achievementState[achievementId][1] = 0;
                            break;
                        }
                        if (achievementState[achievementId][1] < 15) {
                            ++achievementState[achievementId][1];
                            if (achievementState[achievementId][1] == 15) {
                                achievementState[achievementId][0] = 1;
                            }
                        }
                    }
                    break;
                case 10:
                    // Completes when the value is 60 or less.
                    if (achievementState[achievementId][0] == 0 && progress[0] <= 60) {
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 11:
                    // Counts calls, one per event, completing at 30; entries 13, 17, 20, 23 and 28
                    // do the same with 20, 60, 40, 18000 and 120.
                    if (achievementState[achievementId][0] == 0 && achievementState[achievementId][1] < 30) {
                        ++achievementState[achievementId][1];
                        if (achievementState[achievementId][1] == 30) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 12:
                    // The counter is how many of the first 3 values are at least 1, recomputed on
                    // each call, so progress must hold at least 3 values. Entries 14 and 15 do the
                    // same over 6 and 7 values.
                    if (achievementState[achievementId][1] < 3) {
                        int localCount = 0;
                        for (int i = 0; i < 3; ++i) {
                            if (progress[i] >= 1) {
                                ++localCount;
                            }
                        }
                        achievementState[achievementId][1] = localCount;
                        if (achievementState[achievementId][1] == 3) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 13:
                    if (achievementState[achievementId][0] == 0 && achievementState[achievementId][1] < 20) {
                        ++achievementState[achievementId][1];
                        if (achievementState[achievementId][1] == 20) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 14:
                    if (achievementState[achievementId][1] < 6) {
                        int localCount = 0;
                        for (int i = 0; i < 6; ++i) {
                            if (progress[i] >= 1) {
                                ++localCount;
                            }
                        }
                        achievementState[achievementId][1] = localCount;
                        if (achievementState[achievementId][1] == 6) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 15:
                    if (achievementState[achievementId][1] < 7) {
                        int localCount = 0;
                        for (int i = 0; i < 7; ++i) {
                            if (progress[i] >= 1) {
                                ++localCount;
                            }
                        }
                        achievementState[achievementId][1] = localCount;
                        if (achievementState[achievementId][1] == 7) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 16:
                    if (achievementState[achievementId][0] == 0) {
                        if (progress[0] == 0) {
                            achievementState[achievementId][1] = 0;
                            break;
                        }
                        if (achievementState[achievementId][1] < 50) {
                            ++achievementState[achievementId][1];
                            if (achievementState[achievementId][1] >= 50) {
                                achievementState[achievementId][0] = 1;
                            }
                        }
                    }
                    break;
                case 17:
                    if (achievementState[achievementId][0] == 0 && achievementState[achievementId][1] < 60) {
                        ++achievementState[achievementId][1];
                        if (achievementState[achievementId][1] >= 60) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 18:
                    // Adds the value, and once 10000 is reached it caps the counter there and
                    // completes the entry.
                    if (achievementState[achievementId][1] < 10000) {
                        achievementState[achievementId][1] += progress[0];
                        if (achievementState[achievementId][1] >= 10000) {
                            achievementState[achievementId][0] = 1;
                            achievementState[achievementId][1] = 10000;
                        }
                    }
                    break;
                case 19:
                    // Counts calls up to 2500, where it caps and completes.
                    if (achievementState[achievementId][1] < 2500) {
                        ++achievementState[achievementId][1];
                        if (achievementState[achievementId][1] >= 2500) {
                            achievementState[achievementId][0] = 1;
                            achievementState[achievementId][1] = 2500;
                        }
                    }
                    break;
                case 20:
                    if (achievementState[achievementId][0] == 0 && achievementState[achievementId][1] < 40) {
                        ++achievementState[achievementId][1];
                        if (achievementState[achievementId][1] == 40) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 21:
                    if (achievementState[achievementId][0] == 0) {
                        // Adds the value; reaching 1000000 caps the counter and completes the
                        // entry.
                        achievementState[achievementId][1] += progress[0];
                        if (achievementState[achievementId][1] >= 1000000) {
                            achievementState[achievementId][0] = 1;
                            achievementState[achievementId][1] = 1000000;
                        }
                    }
                    break;
                case 22:
                    if (achievementState[achievementId][0] == 0) {
                        // Stores the value directly rather than adding it, completing at 40 or
                        // more.
                        achievementState[achievementId][1] = progress[0];
                        if (achievementState[achievementId][1] >= 40) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 23:
                    if (achievementState[achievementId][0] == 0 && achievementState[achievementId][1] < 18000) {
                        ++achievementState[achievementId][1];
                        if (achievementState[achievementId][1] == 18000) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
                case 24:
                    if (achievementState[achievementId][0] == 0) {
                        // Completes only if every value is at least 3; otherwise it returns at
                        // once, skipping the recompute below.
                        for (int i = 0; i < progress.length; ++i) {
                            if (progress[i] < 3) {
                                return;
                            }
                        }
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 25:
                    if (achievementState[achievementId][0] == 0) {
                        if (progress[0] == 0) {
                            achievementState[achievementId][1] = 0;
                            break;
                        }
                        if (achievementState[achievementId][1] < 15) {
                            ++achievementState[achievementId][1];
                            if (achievementState[achievementId][1] == 15) {
                                achievementState[achievementId][0] = 1;
                            }
                        }
                    }
                    break;
                case 26:
                    if (achievementState[achievementId][0] == 0) {
                        // Entries 26 and 27 complete on their first call.
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 27:
                    if (achievementState[achievementId][0] == 0) {
                        achievementState[achievementId][0] = 1;
                    }
                    break;
                case 28:
                    if (achievementState[achievementId][0] == 0 && achievementState[achievementId][1] < 120) {
                        ++achievementState[achievementId][1];
                        if (achievementState[achievementId][1] == 120) {
                            achievementState[achievementId][0] = 1;
                        }
                    }
                    break;
            }
            recomputeTotal();
            // Only a change in points, not a counter step, marks the save.
            if (oldPoints != totalPoints && GameSession.activeSave.unlocked) {
                GameSession.activeSave.completed = true;
            }
        }
    }

    /**
     * Shows one dialog per id. Ids 0 and 1 show texts T512 and T514 with two buttons, and 2 shows
     * the "er" text for lastResultCode, only when langIndex > 0. Id 3 is the wait dialog opened in
     * mode 1, and 4 is the banner for selectedId.
     */
    private void openDialog(int dialog) {
        if (dialog == 0) {
            GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("T512"), new int[]{14, 15}, 0));
        } else if (dialog == 1) {
            GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("T514"), new int[]{14, 15}, 1));
        } else if (dialog == 2) {
            if (LocalizedStrings.langIndex > 0) {
                GameCanvas.showState(new MenuItem2(this, this.width >> 1, this.height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("er" + AchievementMenu.lastResultCode), new int[]{104}, 2));
            }
        } else if (dialog == 3) {
            GameCanvas.showStateWithMode(new MenuItem2(this, LayoutConfig.getTableValue(101), this.height >> 2, LocalizedStrings.get("T502"), LocalizedStrings.get("T314"), 0, 3), 1);
        } else if (dialog == 4) {
            GameCanvas.showState(new ChapterBanner(this, this.width >> 1, this.height / 3, AchievementMenu.selectedId, 4));
        }

    }

    /**
     * Closes the dialog and requests a redraw, then acts only on button 0. From style 0 it starts
     * a submit (mode 1) if the active save is unlocked, otherwise it opens dialog 1. From style 1
     * it starts a login followed by a submit (mode 2). Both begin at stage 0 and run from onPaint.
     */
    @Override
    public void onEvent(MenuItem2 dialog, int button) {
        GameCanvas.restorePreviousState();
        AchievementMenu.needsRedraw = true;
        if (dialog.styleType == 0) {
            if (button == 0) {
                if (GameSession.activeSave.unlocked) {
                    this.actionStage = 0;
                    this.actionMode = 1;
                } else {
                    this.openDialog(1);
                }
            }
        } else if (dialog.styleType == 1 && button == 0) {
            this.actionStage = 0;
            this.actionMode = 2;
        }

    }

    /**
     * Always requests a redraw, but requests a list rebuild only when the sum changed; completing
     * entry 4, for example, adds 20 points and sets needsRefresh.
     */
    public static void recomputeTotal() {
        int oldPoints = totalPoints;
        totalPoints = 0;
        int length = achievementTable.length;
        for (int i = 0; i < length; ++i) {
            if (achievementState[i][0] == 1) {
                totalPoints += achievementTable[i][1];
            }
        }
        AchievementMenu.needsRedraw = true;
        if (oldPoints != totalPoints) {
            AchievementMenu.needsRefresh = true;
        }
    }

    /**
     * Returns "." when any serverKeys entry, read through LocalizedStrings.getInt with the
     * absolute MainMenu random offset as default, is positive; otherwise "". Unless tag is ".",
     * the first hit returns at once. Any exception is caught and leaves the result as it was.
     */
    private static final String checkRegistration(String tag) {
        String result = "";

        try {
            int seed = MainMenu.nextRandomOffset();

            for (int i = 0; i < serverKeys.length; ++i) {
                if (LocalizedStrings.getInt(serverKeys[i], Math.abs(seed)) > 0) {
                    result = ".";
                    if (!".".equals(tag)) {
                        return result;
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns "." when AppCtrl.checkDemoFlag is true, otherwise "". The flag is checked twice when
     * tag is null and once otherwise; unless tag is ".", the first hit returns at once.
     */
    private static final String checkNetwork(String tag) {
        String result = "";

        for (int i = 0; i < (tag == null ? 2 : 1); ++i) {
            if (AppCtrl.checkDemoFlag()) {
                result = ".";
                if (!".".equals(tag)) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Row index under y within the list; 70 px below the top with 50 px rows gives 1. Adding
     * scrollOffset / rowHeight turns it into a list position.
     */
    private int rowAt(int x, int y) {
        return (y - this.listBounds[1]) / this.rowHeight;
    }
}
