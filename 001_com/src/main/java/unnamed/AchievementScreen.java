/*
 * Shows and tracks a list of achievements: a static table gives each entry a progress target and
 * point value, and a static per-entry array holds an unlocked flag and a progress counter.
 * recordProgress updates that array from game events, and toBytes and the byte[] constructor turn
 * it into one byte plus one int per entry and back. onLoad works out the layout once from box
 * data, loadVisibleRows filters entries for the current tab, and onPaint draws a clipped,
 * scrollable list with a points header. Input callbacks mostly set fields, and onUpdate then runs
 * drag scrolling, row snapping, the share flow for a tapped entry and a frame-stepped dialog
 * sequence. Because the progress state is static, recordProgress and recomputePoints need a
 * constructor to have allocated achievements first.
 */
package unnamed;

import javax.microedition.midlet.AppCtrl;

public class AchievementScreen extends BaseScreen {

    /**
     * Holds the Scoring result after Engine.normalizeTile; openDialog(2) appends it to the "er"
     * key to pick the message text.
     */
    private static int score;
    /**
     * Running count and start time of the 5 second window for entry 2; the B pair below serves
     * entry 3 the same way.
     */
    private static int windowCount;
    private static long windowStart;
    private static int windowCountB;
    private static long windowStartB;
    /**
     * Set by recomputePoints when the total changes, so the next onPaint rebuilds visibleIndices
     * and tabs 1 and 2 pick up new unlocks.
     */
    private static boolean needsRefresh;
    /**
     * Sum of the point values of unlocked entries, always rebuilt from scratch rather than
     * adjusted per unlock.
     */
    private static int totalPoints;
    /**
     * Anchor of the points header, computed once in onLoad.
     */
    private static int pointsX;
    private static int pointsY;
    // {unlocked flag, progress} per achievement
    public static int[][] achievements;

    /**
     * Static so recordProgress can ask for a repaint; onPaint draws the tab bar and frame only
     * while this is set.
     */
    public static boolean redraw;
    /**
     * List position between press and release, then the achievement index once a release confirms
     * the pick; -1 means nothing picked.
     */
    public static int pendingIndex = -1;
    /**
     * Set by a confirmed tap and consumed by the next onUpdate, which starts sharing.
     */
    public static boolean pendingOpen = false;
    /**
     * While true, onUpdate only polls ShareWidget.update and runs no scrolling or dialog steps.
     */
    public static boolean returning = false;
    /**
     * Read by onLoad together with resetIndex, savedIndex and savedScroll to restore the tab and
     * scroll position and reopen the banner for resetIndex.
     */
    public static boolean resetRequested = false;
    public static int resetIndex = -1;
    public static int savedIndex = 0;
    public static int savedScroll = 0;

    // {progress target, points} per achievement
    public static int[][] achievementTable = {{0, 15}, {0, 20}, {0, 20}, {0, 15}, {0, 20}, {0, 30}, {0, 10}, {0, 25},
            {0, 15}, {0, 20}, {0, 20}, {30, 15}, {0, 15}, {20, 10}, {0, 20}, {0, 15}, {0, 15}, {60, 20}, {10000, 25},
            {2500, 20}, {0, 20}, {1000000, 20}, {40, 25}, {5, 30}, {0, 20}, {0, 30}, {0, 20}, {0, 25}, {0, 30}};
    /**
     * lookupSuffix reads these keys; while it is null, the loop there throws and the exception is
     * caught, so the suffix stays empty.
     */
    public static String[] lookupKeys = null;
    public static String titlePrefix = "";
    public static String titleSuffix = "";

    /**
     * Maps list positions to achievement indices for the current tab; null when the tab has no
     * entries.
     */
    private int[] visibleIndices;
    /**
     * Left, top, right and bottom of the list area in screen pixels, used both as the clip
     * rectangle and for hit testing.
     */
    private int[] listBounds;
    private int columnX;
    /**
     * A value of 1 switches to a one-entry-per-page layout with centred labels and an "n / m"
     * counter.
     */
    private int visibleRows;
    private int iconX;
    private int baseY;
    /**
     * Height of one list row and the unit every scroll offset is divided by.
     */
    private int rowHeight;
    /**
     * Advances once per scrolling frame and indexes the sine table that swings the tab arrows.
     */
    private int frameTick;
    private int iconWidth;
    private int labelX;
    private int labelY;
    private int labelX2;
    private int labelY2;
    /**
     * Despite the name, onPaint passes this as the wrap width for the label text.
     */
    private int rewardWidth;
    private int rewardX;
    private int rewardY;
    private int barX;
    private int barY;
    private int barWidth;
    private int progressX;
    private int progressY;
    private int scrollBarX;
    private int scrollBarHeight;
    /**
     * Distance the scroll thumb can travel: list height minus thumb height.
     */
    private int scrollBarTrack;
    /**
     * dragging is true while a press that began inside the list stays inside it; flinging turns on
     * once a frame's movement passes 10 pixels.
     */
    private boolean dragging;
    private boolean flinging;
    /**
     * rowHeight times the number of entries beyond visibleRows, never below 0.
     */
    private int maxScroll;
    /**
     * lastPointerY is the newest pointer y from input events, and curPointerY is the y already
     * applied; onUpdate turns their difference into scroll movement.
     */
    private int lastPointerY;
    private int curPointerY;
    /**
     * Last nonzero drag delta, or plus or minus 4 from the scroll keys; its sign decides which way
     * snapping moves.
     */
    private int scrollVelocity;
    /**
     * Current snapping step in pixels; 0 when no snap is running.
     */
    private int pendingScroll;

    /**
     * Pixels scrolled from the top, kept between 0 and maxScroll.
     */
    public int scrollOffset;
    /**
     * -1 means idle; 0 opens dialog 3, and the step then counts frames until 2, when the action
     * chosen by pendingMode (1, 2 or 3) runs.
     */
    private int pendingStep;
    private int pendingMode;
    private int initialStep;
    /**
     * Selected tab, 0 to 2.
     */
    public int tabIndex;

    /**
     * Shows dialog kinds 0 to 4; the kind given to Widget comes back as widget.kind in
     * onChildEvent. Kind 2 appears only when Localization.langIndex is above 0, kind 3 replaces
     * the state through switchState instead of stacking it, and kind 4 shows the banner for
     * pendingIndex.
     */
    private void openDialog(int kind) {
        if (kind == 0) {
            MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T502"), Localization.get("T512"), new int[]{14, 15}, 0));
        } else if (kind == 1) {
            MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T502"), Localization.get("T514"), new int[]{14, 15}, 1));
        } else if (kind == 2) {
            if (Localization.langIndex > 0) {
                MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T502"), Localization.get("er" + score), new int[]{104}, 2));
            }
        } else if (kind == 3) {
            MainCanvas.switchState(new Widget(this, ScreenConfig.getTableValue(101), height >> 2, Localization.get("T502"), Localization.get("T314"), 0, 3), 1);
        } else if (kind == 4) {
            MainCanvas.setState(new TitleBanner(this, width >> 1, height / 3, pendingIndex, 4));
        }
    }

    /**
     * Closes the dialog first, then acts on choice 0 only: kind 0 schedules mode 1 when the active
     * save is enabled and otherwise shows dialog 1, and kind 1 schedules mode 2. Any other kind or
     * choice just closes.
     */
    @Override
    public void onChildEvent(Widget widget, int choice) {
        MainCanvas.popState();
        redraw = true;
        if (widget.kind == 0) {
            if (choice == 0) {
                if (Engine.activeSave.enabled) {
                    pendingStep = 0;
                    pendingMode = 1;
                } else {
                    openDialog(1);
                }
            }
        } else if (widget.kind == 1 && choice == 0) {
            pendingStep = 0;
            pendingMode = 2;
        }
    }

    /**
     * Starts with every entry locked and at zero progress, and with no points.
     */
    public AchievementScreen() {
        pendingStep = -1;
        pendingMode = 0;
        initialStep = 1;
        tabIndex = 0;
        totalPoints = 0;
        achievements = new int[achievementTable.length][2];
    }

    /**
     * Reads entries in table order, an unsigned byte flag then an int of progress each, so the
     * data must follow the layout toBytes writes. The total counts only flags equal to 1.
     */
    public AchievementScreen(byte[] data) {
        pendingStep = -1;
        pendingMode = 0;
        initialStep = 1;
        tabIndex = 0;
        ByteStream reader = new ByteStream(data);
        achievements = new int[achievementTable.length][2];
        totalPoints = 0;
        int count = achievementTable.length;
        for (int i = 0; i < count; i++) {
            achievements[i][0] = reader.readUnsignedByte();
            achievements[i][1] = reader.readInt();
        }
        for (int i = 0; i < count; i++) {
            if (achievements[i][0] == 1) {
                totalPoints += achievementTable[i][1];
            }
        }
    }

    /**
     * Writes 5 bytes per entry, 145 for the 29 table entries, in the order the byte[] constructor
     * reads them; the flag is narrowed to a byte.
     */
    public byte[] toBytes() {
        ByteStream writer = new ByteStream(256);
        int count = achievementTable.length;
        for (int i = 0; i < count; i++) {
            writer.writeByte((byte) achievements[i][0]);
            writer.writeInt(achievements[i][1]);
        }
        return writer.toByteArray();
    }

    @Override
    public void onInit() {
        int count = achievements.length;
        // Adds 5 points to entries 11, 12, 13 and 16 directly in the shared static table when
        // table value 73 is 0, then totals from the changed values.
        if (ScreenConfig.getTableValue(73) == 0) {
            achievementTable[11][1] += 5;
            achievementTable[12][1] += 5;
            achievementTable[13][1] += 5;
            achievementTable[16][1] += 5;
        }
        totalPoints = 0;
        for (int i = 0; i < count; i++) {
            if (achievements[i][0] == 1) {
                totalPoints += achievementTable[i][1];
            }
        }
        finishInit();
    }

    @Override
    public void onLoad() {
        // Layout below runs only while buttonRects is null, so it is computed on the first load;
        // the tab and scroll reset after it happens on every load.
        Gfx.loadData("/c.l", 1);
        redraw = true;
        int[][] boxes;
        if (buttonRects == null) {
            buttonRects = Gfx.getBoxes(0, Engine.smallLayout);
            // Moves button 0 into the bottom-right corner and button 5 onto the bottom edge,
            // keeping each box's width and height.
            buttonRects[0][0] = width - (buttonRects[0][2] - buttonRects[0][0]);
            buttonRects[0][2] = width;
            buttonRects[0][1] = height - (buttonRects[0][3] - buttonRects[0][1]);
            buttonRects[0][3] = height;
            buttonRects[5][1] = height - (buttonRects[5][3] - buttonRects[5][1]);
            buttonRects[5][3] = height;
            MathUtil.offsetBoxes(buttonRects, 1, 0, Engine.offsetY);
            buttonRects[5][1] -= Engine.offsetY;
            buttonRects[5][3] -= Engine.offsetY;
            boxes = Gfx.getBoxes(3, 0);
            int panelWidth = boxes[0][2];
            // Subtraction binds tighter than the shift, so this centres the panel: width 240 and
            // panel 200 give columnX 20.
            columnX = width - panelWidth >> 1;
            visibleRows = ScreenConfig.getTableValue(3);
            boxes = Gfx.getBoxes(3, 1);
            iconX = columnX + boxes[0][0];
            baseY = buttonRects[2][3] + boxes[0][1];
            iconWidth = boxes[0][2] - boxes[0][0];
            rowHeight = boxes[0][3] - boxes[0][1];
            labelX = columnX + boxes[1][0];
            // Label, bar and reward offsets are taken relative to the row box's top, so onPaint
            // adds each row's drawY to them.
            labelY = boxes[1][1] - boxes[0][1];
            labelX2 = labelX;
            labelY2 = boxes[2][1] - boxes[0][1];
            barX = columnX + boxes[3][0];
            barY = boxes[3][1] - boxes[0][1];
            barWidth = boxes[3][2] - boxes[3][0];
            // Progress text is centred in the bar: the bar's x plus half its width, and its y plus
            // half its height.
            progressX = barX + (barWidth >> 1);
            progressY = barY + (boxes[3][3] - boxes[3][1] >> 1);
            rewardX = iconX + boxes[4][0] + (boxes[4][2] - boxes[4][0] >> 1);
            rewardY = labelY2;
            if (visibleRows > 1) {
                // Room for the label runs from the label's left edge to just before the reward
                // number, leaving half the width of "00" and one space.
                rewardWidth = rewardX - Engine.stages[0].getWidth("00") / 2 - Engine.stages[0].getWidth(" ") - iconX - boxes[1][0];
            } else {
                // In one-row mode the labels are centred on the screen and the wrap width spans
                // the row box less twice the description's left inset.
                labelX = width >> 1;
                labelX2 = width >> 1;
                rewardWidth = boxes[0][2] + boxes[0][0] - (boxes[2][0] << 1);
                int rewardOffset = boxes[4][1] - boxes[0][1];
                rewardY = (boxes[4][3] - boxes[4][1] >> 1) + rewardOffset;
            }
            // Table values 82 and 83 nudge the reward position after the layout math.
            rewardX += ScreenConfig.getTableValue(82);
            rewardY += ScreenConfig.getTableValue(83);
            listBounds = new int[4];
            listBounds[0] = iconX;
            listBounds[1] = baseY;
            listBounds[2] = iconX + iconWidth;
            // The list is exactly visibleRows rows tall below baseY.
            listBounds[3] = baseY + rowHeight * visibleRows;
            boxes = Gfx.getBoxes(3, 2);
            scrollBarX = columnX + boxes[0][0];
            scrollBarHeight = boxes[0][3] - boxes[0][1];
            scrollBarTrack = listBounds[3] - listBounds[1] - scrollBarHeight;
            pointsX = ScreenConfig.getTableValue(97);
            if (ScreenConfig.columns == 2) {
                pointsX -= 20;
            }
            // Centres the header vertically on the bottom font line.
            pointsY = height - (Engine.stages[0].getHeight() >> 1);
        }
        tabIndex = 0;
        dragging = false;
        flinging = false;
        scrollOffset = 0;
        pendingScroll = 0;
        loadVisibleRows(tabIndex);
        Gfx.setLayer(6);
        // Runs after loadVisibleRows because that call zeroes scrollOffset; restoring savedScroll
        // earlier would be lost. The banner is stacked on Engine.worldState, not on this screen.
        if (resetRequested) {
            resetRequested = false;
            tabIndex = savedIndex;
            dragging = false;
            flinging = false;
            loadVisibleRows(tabIndex);
            scrollOffset = savedScroll;
            pendingScroll = 0;
            pendingIndex = resetIndex;
            MainCanvas.setState(new TitleBanner(Engine.worldState, Engine.worldState.width >> 1, Engine.worldState.height / 3, pendingIndex, 4));
            pendingOpen = false;
            returning = true;
        }
    }

    // Tab 0 lists all, tab 1 the unlocked, tab 2 the locked achievements; entry 10 is hidden when table value 73 is 0
    private void loadVisibleRows(int tab) {
        visibleIndices = null;
        scrollOffset = 0;
        // Only tab 0 shrinks total to size its array; tabs 1 and 2 loop over every entry and leave
        // out entry 10 through the condition, and visibleIndices stays null when nothing matches.
        int total = achievementTable.length;
        if (tab == 0) {
            if (ScreenConfig.getTableValue(73) == 0) {
                total--;
            }
            visibleIndices = new int[total];
            int idx = 0;
            for (int i = 0; i < achievementTable.length; i++) {
                if (i != 10 || ScreenConfig.getTableValue(73) != 0) {
                    visibleIndices[idx] = i;
                    idx++;
                }
            }
        } else if (tab == 1) {
            int[][] data = achievements;
            int count = 0;
            for (int i = 0; i < total; i++) {
                if (data[i][0] == 1 && (ScreenConfig.getTableValue(73) != 0 || i != 10)) {
                    count++;
                }
            }
            if (count > 0) {
                visibleIndices = new int[count];
                int idx = 0;
                for (int i = 0; i < total; i++) {
                    if (data[i][0] == 1 && (ScreenConfig.getTableValue(73) != 0 || i != 10)) {
                        visibleIndices[idx] = i;
                        idx++;
                    }
                }
            }
        } else {
            int[][] data = achievements;
            int count = 0;
            for (int i = 0; i < total; i++) {
                if (data[i][0] == 0 && (ScreenConfig.getTableValue(73) != 0 || i != 10)) {
                    count++;
                }
            }
            if (count > 0) {
                visibleIndices = new int[count];
                int idx = 0;
                for (int i = 0; i < total; i++) {
                    if (data[i][0] == 0 && (ScreenConfig.getTableValue(73) != 0 || i != 10)) {
                        visibleIndices[idx] = i;
                        idx++;
                    }
                }
            }
        }
        // Example: 29 entries, 4 visible rows and rowHeight 50 give maxScroll 25 * 50 = 1250; with
        // 3 entries it stays 0.
        int used = visibleIndices != null ? visibleIndices.length : 0;
        int scrollable = used - visibleRows;
        if (scrollable < 0) {
            scrollable = 0;
        }
        maxScroll = rowHeight * scrollable;
    }

    @Override
    public void onPaint() {
        BitmapFont[] fonts = Engine.stages;
        // Rebuilding the list also zeroes scrollOffset.
        if (needsRefresh) {
            needsRefresh = false;
            loadVisibleRows(tabIndex);
        }
        if (redraw) {
            // The static parts are drawn into the display from Engine.getDisplay and the display
            // is restored afterwards. When the app flag is off, redraw is cleared,
            // Engine.initScreen runs, and the back buffer is drawn on every frame.
            javax.microedition.lcdui.r display = Engine.getDisplay();
            if (!ScreenConfig.appEnabled) {
                redraw = false;
                Engine.initScreen();
            }
            if (ScreenConfig.getTableValue(108) == 1) {
                Gfx.drawImage(Engine.bgImage, 0, 0, 0);
            }
            Gfx.drawAnimation(4, Engine.smallLayout, 0, 0);
            Gfx.drawAnimation(1, tabIndex, buttonRects[1][0], buttonRects[1][1]);
            int tabY = buttonRects[4][1];
            // Table value 41 of 0 shows all three tab labels T121 to T123; otherwise only the
            // current tab's label is drawn, with swinging arrows for paging.
            if (ScreenConfig.getTableValue(41) == 0) {
                for (int i = 0; i < 3; i++) {
                    int centerX = buttonRects[i + 1][0] + (buttonRects[i + 1][2] - buttonRects[i + 1][0] >> 1);
                    fonts[1].draw(Localization.get("T" + (i + 121)), centerX, tabY, 1);
                }
            } else {
                int centerX = buttonRects[1][0] + (buttonRects[1][2] - buttonRects[1][0] >> 1);
                fonts[1].draw(Localization.get("T" + (tabIndex + 121)), centerX, tabY, 1);
            }
            Gfx.drawAnimation(1, 38, columnX, buttonRects[2][3]);
            Engine.setDisplay(display);
        }
        if (!ScreenConfig.appEnabled) {
            Engine.drawBackBuffer();
        }
        if (ScreenConfig.getTableValue(41) == 1) {
            int swipeRange = ScreenConfig.getTableValue(43);
            int sinValue = ScreenConfig.sineTable[frameTick % ScreenConfig.sineTable.length];
            // Treats sine table entries as fixed point with 1024 as one, so range 4 and a value of
            // 512 shift each arrow 2 pixels.
            int swipe = swipeRange * sinValue / 1024;
            Gfx.drawAnimation(1, 39, buttonRects[6][0] - swipe, buttonRects[6][1]);
            Gfx.drawAnimation(1, 40, buttonRects[7][0] + swipe, buttonRects[7][1]);
        }
        // Example: scrollOffset 130 and rowHeight 50 give first entry 2, offset 30 and drawY 30
        // pixels above baseY; an extra row is drawn because a partial row shows at the bottom.
        int startIndex = scrollOffset / rowHeight;
        int offset = scrollOffset % rowHeight;
        int drawY = baseY - offset;
        int[][] data = achievements;
        int labelAnchorLeft;
        int rewardAnchor;
        if (visibleRows == 1) {
            labelAnchorLeft = 1;
            rewardAnchor = 3;
        } else {
            labelAnchorLeft = 0;
            rewardAnchor = 1;
        }
        int rows = visibleRows;
        if (offset != 0) {
            rows++;
        }
        int listCount = visibleIndices != null ? visibleIndices.length : 0;
        Gfx.pushClip(listBounds[0], listBounds[1], listBounds[2] - listBounds[0], listBounds[3] - listBounds[1]);
        for (int row = 0; row < rows; row++) {
            int itemIndex = startIndex + row;
            // Stops at the end of the list and after position 28.
            if (itemIndex >= listCount || itemIndex > 28) {
                break;
            }
            int achievementIndex = visibleIndices[itemIndex];
            // Unlocked entries use frame 4 instead of 3 and add icon frame achievementIndex + 8.
            boolean completed = data[achievementIndex][0] == 1;
            int stateOffset = completed ? 1 : 0;
            int offsetX;
            if (ScreenConfig.columns == 2) {
                // The two-column layout draws the frame twice, the second copy 8 pixels lower
                // under a clip starting 11 pixels below the list top.
                Gfx.drawAnimation(1, 3 + stateOffset, columnX, drawY);
                Gfx.pushClip(listBounds[0], listBounds[1] + 11, listBounds[2] - listBounds[0], listBounds[3] - listBounds[1] - 11);
                Gfx.drawAnimation(1, 3 + stateOffset, columnX, drawY + 8);
                if (stateOffset == 1) {
                    Gfx.drawAnimation(1, achievementIndex + 8, columnX, drawY + 8);
                }
                Gfx.popClip();
                // Entry i takes its title from key T(125 + 2i) and its description from the next
                // key, so entry 3 uses T131 and T132.
                Gfx.drawWrappedText(Localization.get("T" + (125 + (achievementIndex << 1))), 5, labelX, labelY + drawY, labelAnchorLeft, rewardWidth, 0);
                Gfx.drawWrappedText(Localization.get("T" + (125 + (achievementIndex << 1) + 1)), 5, labelX2, labelY2 + drawY + 8, labelAnchorLeft, rewardWidth, 0);
                fonts[0].draw(Integer.toString(achievementTable[achievementIndex][1]), rewardX, rewardY + drawY, rewardAnchor);
                // Only entries with a nonzero target get a progress bar.
                if (achievementTable[achievementIndex][0] > 0) {
                    Gfx.drawAnimation(1, 6, columnX, drawY);
                    int progress = data[achievementIndex][1];
                    int target = achievementTable[achievementIndex][0];
                    // Entry 23 counts up to 18000, shown as progress / 3600, so the full count
                    // reads 5, matching its table target.
                    if (achievementIndex == 23) {
                        progress /= 3600;
                    }
                    // The product is done in long so large progress values cannot overflow int;
                    // progress 1250 of 2500 on a 120 pixel bar fills 60 pixels, and clipping to
                    // that width draws the partial fill.
                    long fillWidth = (long) progress * barWidth / target;
                    Gfx.pushClip(barX, listBounds[1], (int) fillWidth, listBounds[3] - listBounds[1]);
                    Gfx.drawAnimation(1, 7, barX, barY + drawY);
                    Gfx.popClip();
                    String counterText;
                    // Entry 21, or any entry when table value 28 is 1, shows only the count; the
                    // others show "progress/target".
                    if (achievementIndex == 21 || ScreenConfig.getTableValue(28) == 1) {
                        counterText = Integer.toString(progress);
                    } else {
                        counterText = Integer.toString(progress) + "/" + Integer.toString(achievementTable[achievementIndex][0]);
                    }
                    fonts[3].draw(counterText, progressX, progressY + drawY + ScreenConfig.getTableValue(15), 3);
                }
            } else if (ScreenConfig.columns == 9 && Localization.getInt("ILANG", 0) == 7) {
                Gfx.drawAnimation(1, 3 + stateOffset, columnX, drawY);
                if (stateOffset == 1) {
                    Gfx.drawAnimation(1, achievementIndex + 8, columnX, drawY);
                }
                fonts[ScreenConfig.getTableValue(88)].draw(Localization.get("T" + (125 + (achievementIndex << 1))), labelX, labelY + drawY, labelAnchorLeft);
                Gfx.drawWrappedText(Localization.get("T" + (125 + (achievementIndex << 1) + 1)), 5, labelX2, labelY2 + drawY, labelAnchorLeft, rewardWidth, 0);
                fonts[0].draw(Integer.toString(achievementTable[achievementIndex][1]), rewardX, rewardY + drawY, rewardAnchor);
                if (achievementTable[achievementIndex][0] > 0) {
                    Gfx.drawAnimation(1, 6, columnX + 40, drawY);
                    int progress = data[achievementIndex][1];
                    int target = achievementTable[achievementIndex][0];
                    if (achievementIndex == 23) {
                        progress /= 3600;
                    }
                    long fillWidth = (long) progress * barWidth / target;
                    Gfx.pushClip(barX + 40, listBounds[1], (int) fillWidth, listBounds[3] - listBounds[1]);
                    Gfx.drawAnimation(1, 7, barX + 40, barY + drawY);
                    Gfx.popClip();
                    String counterText;
                    if (achievementIndex == 21 || ScreenConfig.getTableValue(28) == 1) {
                        counterText = Integer.toString(progress);
                    } else {
                        counterText = Integer.toString(progress) + "/" + Integer.toString(achievementTable[achievementIndex][0]);
                    }
                    fonts[3].draw(counterText, progressX + 40, progressY + drawY + ScreenConfig.getTableValue(15), 3);
                }
            } else {
                // Layout 6 shifts the bar 2 pixels right and rewardY + 12 pixels down, and puts
                // the reward 5 pixels below the row top.
                offsetX = ScreenConfig.columns == 6 ? 2 : 0;
                int rewardOffset = ScreenConfig.columns == 6 ? 5 : rewardY;
                Gfx.drawAnimation(1, 3 + stateOffset, columnX, drawY);
                if (stateOffset == 1) {
                    Gfx.drawAnimation(1, achievementIndex + 8, columnX, drawY);
                }
                fonts[ScreenConfig.getTableValue(88)].draw(Localization.get("T" + (125 + (achievementIndex << 1))), labelX, labelY + drawY, labelAnchorLeft);
                Gfx.drawWrappedText(Localization.get("T" + (125 + (achievementIndex << 1) + 1)), 5, labelX2, labelY2 + drawY, labelAnchorLeft, rewardWidth, 0);
                fonts[0].draw(Integer.toString(achievementTable[achievementIndex][1]), rewardX, rewardOffset + drawY, rewardAnchor);
                if (achievementTable[achievementIndex][0] > 0) {
                    Gfx.drawAnimation(1, 6, columnX + offsetX, (ScreenConfig.columns == 6 ? rewardY + 12 : 0) + drawY);
                    int progress = data[achievementIndex][1];
                    int target = achievementTable[achievementIndex][0];
                    if (achievementIndex == 23) {
                        progress /= 3600;
                    }
                    long fillWidth = (long) progress * barWidth / target;
                    Gfx.pushClip(barX + offsetX, listBounds[1], (int) fillWidth, listBounds[3] - listBounds[1]);
                    Gfx.drawAnimation(1, 7, barX + offsetX, (ScreenConfig.columns == 6 ? rewardY + 12 : 0) + barY + drawY);
                    Gfx.popClip();
                    String counterText;
                    if (achievementIndex == 21 || ScreenConfig.getTableValue(28) == 1) {
                        counterText = Integer.toString(progress);
                    } else {
                        counterText = Integer.toString(progress) + "/" + Integer.toString(achievementTable[achievementIndex][0]);
                    }
                    fonts[3].draw(counterText, progressX + offsetX, progressY + drawY + ScreenConfig.getTableValue(15) + (ScreenConfig.columns == 6 ? rewardY + 12 : 0), 3);
                }
            }
            drawY += rowHeight;
        }
        // Fills the unused rows with empty frame 5, continuing from where the last entry ended.
        if (listCount < visibleRows) {
            int padding = visibleRows - listCount;
            int padY = drawY;
            for (int i = 0; i < padding; i++) {
                Gfx.drawAnimation(1, 5, columnX, padY);
                padY += rowHeight;
            }
        }
        Gfx.popClip();
        // The thumb moves in proportion to scrolling: offset 625 of 1250 on a 200 pixel track puts
        // it 100 pixels down. The check keeps maxScroll out of the division when it is 0.
        if (maxScroll > 0) {
            Gfx.drawAnimation(1, 37, scrollBarX, listBounds[1] + scrollOffset * scrollBarTrack / maxScroll);
        }
        if (visibleRows == 1 && visibleIndices != null) {
            fonts[1].draw(Integer.toString(startIndex + 1) + " / " + Integer.toString(visibleIndices.length), width >> 1, buttonRects[8][1], 1);
        }
        // In the shown helpers, the header text is the label from the key given by table value
        // 102, with an optional "." before and after.
        StringBuilder header = new StringBuilder();
        header.append(pickPrefix(Gamelet.gameVersion));
        header.append(Localization.get("T" + ScreenConfig.getTableValue(102)));
        header.append(lookupSuffix(Gamelet.gameVersion));
        // Layout 3 joins the header and points into one wrapped line and lifts it by one font
        // height when it is wider than the space between the side margins.
        if (ScreenConfig.columns == 3) {
            String headerLine = header + " " + Integer.toString(totalPoints);
            int headerWidth = MainCanvas.screenWidth - (pointsX << 1);
            int headerY = pointsY;
            int headerWidthPx = fonts[ScreenConfig.getTableValue(18)].getWidth(headerLine);
            if (headerWidthPx > headerWidth) {
                headerY = pointsY - fonts[ScreenConfig.getTableValue(18)].getHeight();
            }
            Gfx.drawWrappedText(headerLine, ScreenConfig.getTableValue(18), pointsX + (headerWidth >> 1), headerY, 3, headerWidth, 0);
        } else if (ScreenConfig.columns == 5 && Localization.getInt("ILANG", 0) == 2) {
            fonts[ScreenConfig.getTableValue(18)].draw(header.toString(), pointsX - 15, pointsY, 2);
            // The points are drawn after the label's width plus a space, measured without the
            // prefix.
            fonts[ScreenConfig.getTableValue(18)].draw(Integer.toString(totalPoints), pointsX - 15 + fonts[ScreenConfig.getTableValue(18)].getWidth(Localization.get("T" + ScreenConfig.getTableValue(102)) + " "), pointsY, 2);
        } else {
            fonts[ScreenConfig.getTableValue(18)].draw(header.toString(), pointsX, pointsY, 2);
            fonts[ScreenConfig.getTableValue(19)].draw(Integer.toString(totalPoints), pointsX + fonts[ScreenConfig.getTableValue(18)].getWidth(Localization.get("T" + ScreenConfig.getTableValue(102)) + " "), pointsY, 2);
        }
        // Buttons show frame 1 while pressed; button 5 is drawn only when Localization.langIndex
        // is above 0.
        Gfx.drawAnimation(2, pressedIndex == 0 ? 1 : 0, buttonRects[0][0], buttonRects[0][1]);
        if (Localization.langIndex > 0) {
            Gfx.drawAnimation(5, pressedIndex == 5 ? 1 : 0, buttonRects[5][0], buttonRects[5][1]);
        }
    }

    @Override
    public void onUpdate() {
        // Starts a share for the tapped entry, putting its title in place of the first "%" in the
        // share text. If the share widget becomes active, the banner opens and polling starts on
        // the next frame.
        if (pendingOpen) {
            pendingOpen = false;
            ShareWidget.buildLink(pendingIndex);
            String shareText = Localization.get("snTextAch");
            int tokenIndex = shareText.indexOf("%");
            String finalText;
            if (tokenIndex != -1) {
                int replaceEnd = tokenIndex + "%".length();
                finalText = shareText.substring(0, tokenIndex) + Localization.get("T" + (125 + (pendingIndex << 1))) + shareText.substring(replaceEnd);
            } else {
                finalText = shareText;
            }
            ShareWidget.showWithText(Gamelet.instance, finalText);
            if (ShareWidget.isActive()) {
                openDialog(4);
                returning = true;
                return;
            }
        }
        if (returning) {
            // A status of -1 means keep polling; any other value ends sharing.
            int status = ShareWidget.update();
            if (status == -1) {
                if (ShareWidget.highlightEnabled) {
                }
            } else {
                returning = false;
            }
        } else {
            // Widget animation stays off during the sequence and is restored from table value 78.
            // Step 0 opens dialog 3 unless state 3 is already shown, step 1 only waits, and step 2
            // acts, so at least one frame with dialog 3 passes before Scoring is called.
            if (pendingStep >= 0) {
                Widget.animEnabled = false;
                if (pendingStep == 0) {
                    if (!MainCanvas.isStateId(3)) {
                        openDialog(3);
                    }
                    pendingStep++;
                } else if (pendingStep >= 2) {
                    pendingStep = -1;
                    Widget.animEnabled = ScreenConfig.getTableValue(78) == 1;
                    if (pendingMode == 1) {
                        Engine.menuDisabled = true;
                        score = Scoring.currentScore();
                        score = Engine.normalizeTile(score);
                        MainCanvas.popState();
                        openDialog(2);
                        Engine.menuDisabled = false;
                    } else if (pendingMode == 2) {
                        Engine.menuDisabled = true;
                        score = Scoring.pendingScore();
                        score = Engine.normalizeTile(score);
                        // 9191 only closes the state with no message. A score of 0 restarts the
                        // sequence in mode 3 and returns early, leaving menuDisabled set until
                        // mode 3 finishes.
                        if (score != 9191) {
                            if (score == 0) {
                                pendingStep = 0;
                                pendingMode = 3;
                                return;
                            }
                            MainCanvas.popState();
                            openDialog(2);
                        } else {
                            MainCanvas.popState();
                        }
                        Engine.menuDisabled = false;
                    } else if (pendingMode == 3) {
                        Engine.menuDisabled = true;
                        score = Scoring.currentScore();
                        score = Engine.normalizeTile(score);
                        MainCanvas.popState();
                        openDialog(2);
                        Engine.menuDisabled = false;
                    }
                } else {
                    pendingStep++;
                }
            } else {
                if (dragging) {
                    // Content follows the finger: moving up 12 pixels gives delta 12 and raises
                    // scrollOffset by 12.
                    int delta = curPointerY - lastPointerY;
                    if (delta != 0) {
                        scrollVelocity = delta;
                    }
                    // The first move over 10 pixels cancels any pending pick and is discarded;
                    // later frames apply each delta and mark it as used.
                    if (!flinging && MathUtil.abs(delta) > 10) {
                        pendingIndex = -1;
                        flinging = true;
                        curPointerY = lastPointerY;
                    }
                    if (flinging) {
                        scrollOffset += delta;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        } else if (scrollOffset >= maxScroll) {
                            scrollOffset = maxScroll;
                        }
                        curPointerY = lastPointerY;
                    }
                } else {
                    // Snap the list to a whole row, accelerating each frame
                    int remainder = scrollOffset % rowHeight;
                    if (remainder == 0) {
                        pendingScroll = 0;
                    } else {
                        if (pendingScroll == 0) {
                            pendingScroll = scrollVelocity;
                        }
                        if (pendingScroll != 0) {
                            if (pendingScroll + remainder <= 0) {
                                scrollOffset -= remainder;
                                pendingScroll = 0;
                            } else if (pendingScroll + remainder >= rowHeight) {
                                scrollOffset += rowHeight - remainder;
                                pendingScroll = 0;
                            } else {
                                scrollOffset += pendingScroll;
                            }
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            } else if (scrollOffset >= maxScroll) {
                                scrollOffset = maxScroll;
                            }
                            if (pendingScroll != 0) {
                                pendingScroll *= 2;
                            }
                        }
                    }
                }
                // Counts only frames spent in scrolling mode, so the arrow swing pauses during
                // dialogs and sharing.
                frameTick++;
            }
        }
    }

    /**
     * Always requests a redraw, and asks for a list rebuild only when the total actually changed.
     */
    public static void recomputePoints() {
        int previous = totalPoints;
        totalPoints = 0;
        int count = achievementTable.length;
        for (int i = 0; i < count; i++) {
            if (achievements[i][0] == 1) {
                totalPoints += achievementTable[i][1];
            }
        }
        redraw = true;
        if (previous != totalPoints) {
            needsRefresh = true;
        }
    }

    public static void recordProgress(int index, int[] values) {
        // Progress is ignored while Engine.saveOnExit is true; the time comes from
        // Engine.startTimeMs. Entries 0 to 3 are handled in the first switch and entries 4 to 28
        // in the second.
        if (!Engine.saveOnExit) {
            long nowMs = Engine.startTimeMs;
            switch (index) {
                case 0:
                    // Entries 0 and 1 unlock when values[0] reaches 10 in a single call.
                    if (achievements[index][0] == 0 && values[0] >= 10) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 1:
                    if (achievements[index][0] == 0 && values[0] >= 10) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 2:
                    // Counts within a 5 second window
                    if (achievements[index][0] == 0) {
                        // The first event, or one more than 5000 ms after the window began, starts
                        // a new window with its own count, which cannot unlock by itself. Example:
                        // 4 at 0 ms, 3 at 2000 ms and 3 at 4000 ms reach 10 and unlock.
                        if (windowCount == 0 || nowMs - windowStart > 5000L) {
                            windowCount = values[0];
                            windowStart = nowMs;
                        } else {
                            windowCount += values[0];
                            if (windowCount >= 10) {
                                achievements[index][0] = 1;
                            }
                        }
                    }
                    break;
                case 3:
                    if (achievements[index][0] == 0) {
                        // Same window scheme as entry 2, but it unlocks at 25.
                        if (windowCountB == 0 || nowMs - windowStartB > 5000L) {
                            windowCountB = values[0];
                            windowStartB = nowMs;
                            break;
                        } else {
                            windowCountB += values[0];
                            if (windowCountB >= 25) {
                                achievements[index][0] = 1;
                            }
                        }
                    }
            }
            switch (index) {
                case 0:
                case 1:
                    break;
                case 4:
                    if (achievements[index][0] == 0 && values[0] >= 40) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 5:
                    // Streak counter: a zero value resets it, and any other value adds one until 5
                    // unlocks. Entries 9, 16 and 25 follow the same pattern with limits of 15, 50
                    // and 15.
                    if (achievements[index][0] == 0) {
                        if (values[0] == 0) {
                            achievements[index][1] = 0;
                        } else if (achievements[index][1] < 5) {
                            achievements[index][1]++;
                            if (achievements[index][1] >= 5) {
                                achievements[index][0] = 1;
                            }
                        }
                    }
                    break;
                case 6:
                    if (achievements[index][0] == 0 && values[0] >= 7) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 7:
                    if (achievements[index][0] == 0 && values[0] >= 5) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 8:
                    if (achievements[index][0] == 0 && values[0] >= 7) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 9:
                    if (achievements[index][0] == 0) {
                        if (values[0] == 0) {
                            achievements[index][1] = 0;
                        } else if (achievements[index][1] < 15) {
                            achievements[index][1]++;
                            if (achievements[index][1] == 15) {
                                achievements[index][0] = 1;
                            }
                        }
                    }
                    break;
                case 10:
                    // Unlocks when values[0] is 60 or less.
                    if (achievements[index][0] == 0 && values[0] <= 60) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 11:
                    // Counts calls, ignoring values, until 30 unlocks; entries 13, 17, 20, 23 and
                    // 28 count to 20, 60, 40, 18000 and 120 the same way.
                    if (achievements[index][0] == 0 && achievements[index][1] < 30) {
                        achievements[index][1]++;
                        if (achievements[index][1] == 30) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 12:
                    // Progress is replaced on each call with how many of the first 3 values are at
                    // least 1, so it can go down, and values needs at least 3 elements. Entries 14
                    // and 15 do the same over 6 and 7 values.
                    if (achievements[index][1] < 3) {
                        int count = 0;
                        for (int i = 0; i < 3; i++) {
                            if (values[i] >= 1) {
                                count++;
                            }
                        }
                        achievements[index][1] = count;
                        if (achievements[index][1] == 3) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 13:
                    if (achievements[index][0] == 0 && achievements[index][1] < 20) {
                        achievements[index][1]++;
                        if (achievements[index][1] == 20) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 14:
                    if (achievements[index][1] < 6) {
                        int count = 0;
                        for (int i = 0; i < 6; i++) {
                            if (values[i] >= 1) {
                                count++;
                            }
                        }
                        achievements[index][1] = count;
                        if (achievements[index][1] == 6) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 15:
                    if (achievements[index][1] < 7) {
                        int count = 0;
                        for (int i = 0; i < 7; i++) {
                            if (values[i] >= 1) {
                                count++;
                            }
                        }
                        achievements[index][1] = count;
                        if (achievements[index][1] == 7) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 16:
                    if (achievements[index][0] == 0) {
                        if (values[0] == 0) {
                            achievements[index][1] = 0;
                        } else if (achievements[index][1] < 50) {
                            achievements[index][1]++;
                            if (achievements[index][1] >= 50) {
                                achievements[index][0] = 1;
                            }
                        }
                    }
                    break;
                case 17:
                    if (achievements[index][0] == 0 && achievements[index][1] < 60) {
                        achievements[index][1]++;
                        if (achievements[index][1] >= 60) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 18:
                    // Adds values[0] until 10000, then clamps and unlocks; the progress check
                    // alone stops further updates.
                    if (achievements[index][1] < 10000) {
                        achievements[index][1] += values[0];
                        if (achievements[index][1] >= 10000) {
                            achievements[index][0] = 1;
                            achievements[index][1] = 10000;
                        }
                    }
                    break;
                case 19:
                    // Adds one per call and stops at 2500.
                    if (achievements[index][1] < 2500) {
                        achievements[index][1]++;
                        if (achievements[index][1] >= 2500) {
                            achievements[index][0] = 1;
                            achievements[index][1] = 2500;
                        }
                    }
                    break;
                case 20:
                    if (achievements[index][0] == 0 && achievements[index][1] < 40) {
                        achievements[index][1]++;
                        if (achievements[index][1] == 40) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 21:
                    if (achievements[index][0] == 0) {
                        // Accumulates values[0] and clamps at 1000000 on unlock.
                        achievements[index][1] += values[0];
                        if (achievements[index][1] >= 1000000) {
                            achievements[index][0] = 1;
                            achievements[index][1] = 1000000;
                        }
                    }
                    break;
                case 22:
                    if (achievements[index][0] == 0) {
                        // Keeps only the latest value, so progress can drop until 40 is reached.
                        achievements[index][1] = values[0];
                        if (achievements[index][1] >= 40) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 23:
                    if (achievements[index][0] == 0 && achievements[index][1] < 18000) {
                        achievements[index][1]++;
                        if (achievements[index][1] == 18000) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                case 24:
                    if (achievements[index][0] == 0) {
                        // Returns early when any value is under 3, which also skips recomputing
                        // points; an empty values array unlocks at once.
                        for (int value : values) {
                            if (value < 3) {
                                return;
                            }
                        }
                        achievements[index][0] = 1;
                    }
                    break;
                case 25:
                    if (achievements[index][0] == 0) {
                        if (values[0] == 0) {
                            achievements[index][1] = 0;
                        } else if (achievements[index][1] < 15) {
                            achievements[index][1]++;
                            if (achievements[index][1] == 15) {
                                achievements[index][0] = 1;
                            }
                        }
                    }
                    break;
                case 26:
                    // Entries 26 and 27 unlock on any call.
                    if (achievements[index][0] == 0) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 27:
                    if (achievements[index][0] == 0) {
                        achievements[index][0] = 1;
                    }
                    break;
                case 28:
                    if (achievements[index][0] == 0 && achievements[index][1] < 120) {
                        achievements[index][1]++;
                        if (achievements[index][1] == 120) {
                            achievements[index][0] = 1;
                        }
                    }
                    break;
                default:
                    break;
            }
            int before = totalPoints;
            recomputePoints();
            // Marks the active save as changed only when the call raised the point total.
            if (before != totalPoints && Engine.activeSave.enabled) {
                Engine.activeSave.changed = true;
            }
        }
    }

    /**
     * Asks Localization.getInt for each key, with the absolute value of a random offset as the
     * default. Any positive result makes the suffix ".", returned at once unless expected is
     * already ".". An exception returns whatever the suffix held.
     */
    private static final String lookupSuffix(String expected) {
        String suffix = "";
        try {
            int offset = RandomSource.randomOffset();
            for (int i = 0; i < lookupKeys.length; i++) {
                if (Localization.getInt(lookupKeys[i], Math.abs(offset)) > 0) {
                    suffix = ".";
                    if (!".".equals(expected)) {
                        return suffix;
                    }
                }
            }
        } catch (Exception e) {
        }
        return suffix;
    }

    private static final String pickPrefix(String expected) {
        String prefix = "";
        // Runs once, or twice when expected is null; whenever the AppCtrl call returns true the
        // prefix becomes ".", returned at once unless expected is ".".
        for (int i = 0; i < (expected == null ? 2 : 1); i++) {
            if (AppCtrl.k()) {
                prefix = ".";
                if (!".".equals(expected)) {
                    return prefix;
                }
            }
        }
        return prefix;
    }

    /**
     * Ignores x. Example: top 100 and rowHeight 50 map y 160 to row 1; y on the bottom edge gives
     * visibleRows, one past the last row.
     */
    private int rowAt(int x, int y) {
        return (y - listBounds[1]) / rowHeight;
    }

    private boolean isInside(int x, int y) {
        // Edges count as inside, and the non-short-circuit operators change nothing here.
        return x >= listBounds[0] & y >= listBounds[1] & x <= listBounds[2] & y <= listBounds[3];
    }

    @Override
    public void handleKey(int keyCode) {
        int action = Gamelet.game.mapKey(keyCode);
        // Action 6 returns to the main menu, 8 opens dialog 0 only when Localization.langIndex is
        // above 0, and 1 and 0 change tabs.
        if (action == 6) {
            Engine.vibrateIfEnabled();
            MainCanvas.onPaint((BaseScreen) Engine.mainMenu);
        } else if (action == 8 && Localization.langIndex > 0) {
            Engine.vibrateIfEnabled();
            openDialog(0);
        } else if (action == 1) {
            Engine.vibrateIfEnabled();
            prevTab();
        } else if (action == 0) {
            Engine.vibrateIfEnabled();
            nextTab();
        } else if (action == 2) {
            // Key scrolling moves one sixteenth of a row and sets a velocity in the same
            // direction, so snapping later finishes the row that way.
            scrollVelocity = -4;
            scrollOffset -= rowHeight >> 4;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else if (action == 3) {
            scrollVelocity = 4;
            scrollOffset += rowHeight >> 4;
            if (scrollOffset >= maxScroll) {
                scrollOffset = maxScroll;
            }
        }
    }

    /**
     * Stops at the first tab without wrapping; the list reloads even when the tab is unchanged,
     * which puts the scroll back at the top.
     */
    private void prevTab() {
        if (tabIndex > 0) {
            tabIndex--;
        }
        loadVisibleRows(tabIndex);
        redraw = true;
    }

    private void nextTab() {
        if (tabIndex < 2) {
            tabIndex++;
        }
        loadVisibleRows(tabIndex);
        redraw = true;
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Button 5 counts only when Localization.langIndex is above 0; with table value 41 at 0,
        // box 4 acts as box 1 and boxes 1 to 3 select tabs 0 to 2.
        pressedIndex = Gfx.findLargestOverlap(buttonRects, x, y);
        if (Localization.langIndex <= 0 && pressedIndex == 5) {
            pressedIndex = -1;
        }
        if (ScreenConfig.getTableValue(41) == 0) {
            if (pressedIndex == 4) {
                pressedIndex = 1;
            }
            if (pressedIndex > 0 && pressedIndex < 4) {
                redraw = true;
                tabIndex = pressedIndex - 1;
                loadVisibleRows(tabIndex);
            }
        } else if (pressedIndex == 6 && ScreenConfig.getTableValue(41) == 1) {
            prevTab();
        } else if (pressedIndex == 7 && ScreenConfig.getTableValue(41) == 1) {
            nextTab();
        }
        if (pressedIndex >= 0) {
            Engine.vibrateIfEnabled();
            Engine.playSound(0);
        }
        // Any press stops a running snap.
        pendingScroll = 0;
        if (pressedIndex < 0) {
            dragging = isInside(x, y);
            pendingIndex = -1;
            if (dragging && (tabIndex == 0 || tabIndex == 1) && visibleIndices != null) {
                // List position is the whole rows scrolled plus the row under the finger. Only
                // unlocked entries in tabs 0 and 1, at positions up to 28, can be picked. The
                // release must land on the same position for the pick to count.
                int index = scrollOffset / rowHeight + rowAt(x, y);
                if (index < visibleIndices.length && index <= 28 && achievements[visibleIndices[index]][0] == 1) {
                    pendingIndex = index;
                }
            }
            // Both pointer fields start at the press point, so the first update sees no movement.
            lastPointerY = y;
            curPointerY = y;
            if (!dragging) {
                Engine.playSound(0);
            }
        }
    }

    @Override
    public void onPointerDrag(int x, int y) {
        // Leaving the list ends the drag; only lastPointerY changes here, and onUpdate applies the
        // movement.
        if (dragging) {
            dragging = isInside(x, y);
            lastPointerY = y;
        }
    }

    @Override
    public void onPointerRelease(int x, int y) {
        if (dragging) {
            lastPointerY = y;
            dragging = false;
            flinging = false;
        }
        releasedIndex = Gfx.findLargestOverlap(buttonRects, x, y);
        if (releasedIndex < 0) {
            // A pick counts only if the release lands on the list position picked at press; it
            // then turns into the achievement index for onUpdate. A drag that started flinging has
            // already cleared pendingIndex.
            if (pendingIndex >= 0 && isInside(x, y) && (tabIndex == 0 || tabIndex == 1) && visibleIndices != null) {
                int index = scrollOffset / rowHeight + rowAt(x, y);
                if (pendingIndex == index) {
                    pendingIndex = visibleIndices[pendingIndex];
                    pendingOpen = true;
                } else {
                    pendingIndex = -1;
                }
            }
            lastPointerY = y;
            curPointerY = y;
            if (!dragging) {
                Engine.playSound(0);
            }
        }
        if (Localization.langIndex <= 0 && releasedIndex == 5) {
            releasedIndex = -1;
        }
        // A button acts only when released on the same button it was pressed on: 0 goes back to
        // the main menu and 5 opens dialog 0.
        if (releasedIndex != pressedIndex) {
            releasedIndex = -1;
        }
        if (releasedIndex == 0) {
            MainCanvas.onPaint((BaseScreen) Engine.mainMenu);
        } else if (releasedIndex == 5) {
            openDialog(0);
        }
        pressedIndex = -1;
    }
}
