/*
 * Runs the level-select map. It lays out five rows of eight level buttons for each world, plus one
 * bonus slot per row in one layout, and draws each button's progress. It moves a cursor or reads
 * pointer hits, then launches a LevelScreen or a bonus GameLevel. When play returns, onEnter
 * records the result in levelStars or bonusStatus, raises maxUnlocked and may open a
 * score-submission prompt. onAction turns dialog answers into a transition state that onDeactivate
 * advances once per call before it makes the Config network calls. Progress and any in-progress
 * level or menu round-trip through saveState and the byte-array constructor.
 */
package com.jalrorel.game.montezuma2;

public final class MapScreen extends GameScreen {
    /**
     * Level being played or just finished; onEnter reads its difficulty to record the result, and
     * restoreSaved resumes it.
     */
    public LevelScreen currentLevel;
    /**
     * Best result per absolute level index (world * 40 + slot), or -1 when the level was never
     * finished; onEnter keeps the lowest difficulty seen, and update draws sprite frame 12 plus
     * this value.
     */
    public int[] levelStars;
    /**
     * One entry per bonus slot, -1 until that bonus is completed and 0 afterwards; world 1 and the
     * row-start levels 8, 16, 24 and 32 can depend on it.
     */
    public int[] bonusStatus;
    /**
     * Left edge shared by every row header and button box, which centres the row sprite
     * horizontally.
     */
    private int headerX;
    /**
     * Boxes as {left, top, right, bottom}: indices 0..39 are the shown world's buttons in row
     * order and 40..44 are the bonus slots, filled by loadMapLayout.
     */
    private int[][] buttonBounds;
    private int[][] rowBoxes;
    /**
     * Vertical step between the five button rows, taken from the row sprite's bottom edge.
     */
    private int rowHeight;
    /**
     * Counts idle onDeactivate calls and drives the cursor blink and the arrow wobble.
     */
    private int frameCounter;
    public int selectedLevel;
    /**
     * Bonus menu level currently launched; onEnter treats a non-negative moves value as a
     * completion.
     */
    private GameLevel pendingMenu;
    /**
     * Set when a level returns with difficulty 4; while it is set, update draws nothing and the
     * next onDeactivate only clears it.
     */
    private boolean transitioning;
    /**
     * -1 when idle; otherwise 0 shows the progress widget, 1 waits one more call, and 2 or more
     * runs the network call chosen by transitionKind.
     */
    private int transitionStep;
    /**
     * Kinds 1, 3 and 5 submit a score, kind 2 sends a request whose result can chain into kind 3
     * or 5, and kind 4 sends a request with a true argument.
     */
    private int transitionKind;
    /**
     * Last mapped network result, shared across instances; mode 9 checks it for 202 to offer a
     * follow-up request.
     */
    private static int resultCode;
    /**
     * Item id and quantity from the object table that a level requires; the counter dialog shows
     * them when the inventory holds too few.
     */
    private int unlockItem;
    private int unlockCount;
    /**
     * Centre points for cursor navigation: 0..2 are world tabs, 3..42 level buttons and 43..47
     * bonus slots. A null entry marks a target that cannot be selected.
     */
    private int[][] cursorPoints;
    /**
     * Reused argument array for achievement updates; only element 0 is set here.
     */
    private int[] eventArgs;
    private int cursor;
    /**
     * Extra right shift applied to the blink; with 1, the cursor frame flips every four frames.
     */
    private int cursorShift;
    /**
     * Bonus-bit index to set once the label sprite opened after mode 5 is confirmed; -1 when there
     * is none, and onPause clears it.
     */
    private int pendingLevel;
    /**
     * Hides the cursor while a dialog opened by showDialog is up; onAction clears it.
     */
    private boolean dialogOpen;
    /**
     * Only 0 and 2 get special handling. Variant 0 enables the inventory button, bonus rows and
     * the unlock counter; variant 2 starts with levels 0..7 open and is capped at 40 once the game
     * is over.
     */
    private int variant;
    /**
     * Highest absolute level index that may be started; it is written to saves as a single byte.
     */
    public int maxUnlocked;
    /**
     * Button index picked by a pointer or the select key, relative to the shown world;
     * onDeactivate consumes it and resets it to -1, and a negative value starts nothing.
     */
    private int hoveredLevel;
    /**
     * 0, 1 or 2; each world covers 40 absolute level indices.
     */
    private int worldIndex;
    /**
     * Serialized in-progress level and bonus menu from a restored save; restoreSaved rebuilds
     * screens from them only when they are non-null.
     */
    private byte[] savedLevelData;
    private byte[] savedMenuData;

    /**
     * Starts fresh progress with every level and bonus marked unplayed. Variant 2 opens levels
     * 0..7 at once; any other variant leaves maxUnlocked at its default 0, so only level 0 is
     * open.
     */
    public MapScreen(int n) {
        this.transitionStep = -1;
        this.transitionKind = 0;
        this.levelStars = new int[120];
        this.bonusStatus = new int[5];
        this.eventArgs = new int[10];
        this.cursorShift = 1;
        this.pendingLevel = -1;
        this.variant = n;
        if (n == 2) {
            this.maxUnlocked = 7;
        }
        this.hoveredLevel = -1;
        this.worldIndex = 0;
        for (int i = 0, j = this.levelStars.length; i < j; ++i) {
            this.levelStars[i] = -1;
        }
        for (int i = 0, j = this.bonusStatus.length; i < j; ++i) {
            this.bonusStatus[i] = -1;
        }
    }

    /**
     * Restores progress in the order saveState writes it; the arrays read here replace the freshly
     * allocated ones, and worldIndex stays 0 until onCreate picks a world.
     */
    public MapScreen(final byte[] array) {
        this.transitionStep = -1;
        this.transitionKind = 0;
        this.levelStars = new int[120];
        this.bonusStatus = new int[5];
        this.eventArgs = new int[10];
        this.cursorShift = 1;
        this.pendingLevel = -1;
        this.hoveredLevel = -1;
        final DataBuffer inB = new DataBuffer(array);
        this.variant = inB.readByte();
        this.maxUnlocked = inB.readByte();
        this.levelStars = inB.readIntArray();
        this.bonusStatus = inB.readIntArray();
        this.savedLevelData = inB.readBytes();
        this.savedMenuData = inB.readBytes();
    }

    /**
     * Decides whether an absolute level index may be selected. In world 0, indices 40..44 are
     * bonus slots that open once their row is fully unlocked, and only on big screens: 41 needs
     * (41 - 40 + 1) << 3 = 16 <= maxUnlocked. In variant 0, the row-start levels 8, 16, 24 and 32
     * also need the previous row's bonus finished, unless the game is over or the screen is small;
     * level 16 checks bonusStatus[1].
     */
    private boolean isUnlocked(final int n) {
        if (this.worldIndex == 0) {
            if (n >= 40) {
                return n - 40 + 1 << 3 <= this.maxUnlocked && Game.bigScreen;
            }
            if (n > this.maxUnlocked) {
                return false;
            }
            if ((n == 8 || n == 16 || n == 24 || n == 32) && this.variant == 0) {
                return !Game.gameOver && Game.bigScreen ? this.bonusStatus[(n >> 3) - 1] >= 0 : true;
            }
        }
        else if (n > this.maxUnlocked) {
            return false;
        }
        return true;
    }

    /**
     * Switches world only when the target world is open. World 0 is always open; world 1 needs
     * maxUnlocked >= 40 and, on big screens before game over, bonus 4 done; world 2 needs
     * maxUnlocked >= 80. Any other request keeps the current world. Unless hardMode is set, it
     * then rebuilds the cursor targets and parks the cursor on the selector (0) or the first level
     * (3), overriding the cursor that computeButtonCenters chose.
     */
    private void setWorld(final int worldIndex) {
        if (worldIndex == 0) {
            this.worldIndex = worldIndex;
        }
        if (worldIndex == 1 && this.maxUnlocked >= 40 && (this.bonusStatus[4] >= 0 || Game.gameOver || !Game.bigScreen)) {
            this.worldIndex = worldIndex;
        }
        else if (worldIndex == 2 && this.maxUnlocked >= 80) {
            this.worldIndex = worldIndex;
        }
        if (!Game.hardMode) {
            this.computeButtonCenters();
            if (LayoutConfig.getEntry(41) == 1) {
                this.cursor = 0;
            }
            else {
                this.cursor = 3;
            }
        }
    }

    /**
     * Drops references to any previous level or menu and requests a collection before building the
     * next screen. selectedLevel arrives as an absolute index; in world 0, slots 40..44 open a
     * bonus GameLevel instead of a LevelScreen.
     */
    private void startLevel(final int selectedLevel) {
        this.selectedLevel = selectedLevel;
        this.currentLevel = null;
        this.pendingMenu = null;
        System.gc();
        if (this.worldIndex == 0) {
            if (selectedLevel < 40) {
                final LevelScreen currentLevel = new LevelScreen(Game.inventory, this.selectedLevel);
                this.currentLevel = currentLevel;
                GameLoop.setScreen(currentLevel);
            }
            else {
                // bonus slots are numbered from 40 and map to menu levels in a different order
                int level = selectedLevel - 40;
                // onEnter applies the inverse table: slot 43 opens menu level 1, and menu level 1
                // maps back to bonus slot 3.
                switch (level) {
                    default: {
                        break;
                    }
                    case 0: {
                        level = 4;
                        break;
                    }
                    case 1: {
                        level = 2;
                        break;
                    }
                    case 2: {
                        level = 3;
                        break;
                    }
                    case 3: {
                        level = 1;
                        break;
                    }
                    case 4: {
                        level = 0;
                        break;
                    }
                }
                final GameLevel pendingMenu = new GameLevel(level);
                this.pendingMenu = pendingMenu;
                GameLoop.setScreen(pendingMenu);
            }
        }
        else {
            final LevelScreen currentLevel2 = new LevelScreen(Game.inventory, this.selectedLevel);
            this.currentLevel = currentLevel2;
            GameLoop.setScreen(currentLevel2);
        }
    }

    /**
     * Rebuilds cursorPoints from the world tabs and button boxes, then points the cursor at the
     * newest unlocked level. The array has 48 entries only for world 0 with bonus slots, otherwise
     * 43. Each centre is left + ((right - left) >> 1), and likewise vertically, so the box {10,
     * 20, 50, 60} gives (30, 40).
     */
    private void computeButtonCenters() {
        int n = 0;
        final int[][] array;
        array = new int[3 + ((Game.levelType == 0 && this.worldIndex == 0 && Game.bigScreen) ? 45 : 40)][];
        this.cursorPoints = array;
        if (Game.levelType == 0) {
            int i = 0;
            for (int j = 2; j < 5; ++j, ++i) {
                // In the arrow layout (entry 41 equal to 1) only the first tab becomes a target,
                // so index 0 stands for the whole world selector.
                if (LayoutConfig.getEntry(41) != 1 || i <= 0) {
                    boolean b;
                    // Tab 1 opens on big screens once bonus 4 is done or the game is over, and on
                    // small screens at maxUnlocked >= 40; tab 2 opens at maxUnlocked >= 80. A
                    // closed tab stays null.
                    if (i == 1) {
                        if (Game.bigScreen) {
                            if (this.bonusStatus[4] >= 0 || Game.gameOver) {
                                b = true;
                            }
                            else {
                                b = false;
                            }
                        }
                        else if (this.maxUnlocked < 40) {
                            b = false;
                        }
                        else {
                            b = true;
                        }
                    }
                    else if (i == 2 && this.maxUnlocked < 80) {
                        b = false;
                    }
                    else {
                        b = true;
                    }
                    if (b) {
                        array[n] = new int[] {
                            MapScreen.cells[j][0] + (MapScreen.cells[j][2] - MapScreen.cells[j][0] >> 1),
                            MapScreen.cells[j][1] + (MapScreen.cells[j][3] - MapScreen.cells[j][1] >> 1)};
                    }
                    // n advances even for a closed tab, which keeps tab i at index i.
                    ++n;
                }
            }
        }
        // Level k of the shown world sits at index k + 3; locked levels stay null, so navigation
        // skips them.
        for (int k = 0, n2 = 3; k < 40; ++k, ++n2) {
            if (this.isUnlocked(this.worldIndex * 40 + k)) {
                array[n2] = new int[] {
                    this.buttonBounds[k][0] + (this.buttonBounds[k][2] - this.buttonBounds[k][0] >> 1),
                    this.buttonBounds[k][1] + (this.buttonBounds[k][3] - this.buttonBounds[k][1] >> 1)};
            }
        }
        if (Game.levelType == 0 && this.worldIndex == 0 && Game.bigScreen) {
            int n3 = 43;
            for (int l = 0; l < 5; ++l, ++n3) {
                // Bonus slot l becomes a target once maxUnlocked >> 3 exceeds l; maxUnlocked 17
                // gives 2, so slots 0 and 1 qualify.
                if (this.maxUnlocked >> 3 > l) {
                    array[n3] = new int[] {
                        this.buttonBounds[l + 40][0] + (this.buttonBounds[l + 40][2] - this.buttonBounds[l + 40][0] >> 1),
                        this.buttonBounds[l + 40][1] + (this.buttonBounds[l + 40][3] - this.buttonBounds[l + 40][1] >> 1)};
                }
            }
        }
        // The cursor lands at the newest level's position within its world plus 3: maxUnlocked 45
        // gives 45 - 40 + 3 = 8, the sixth button of world 1.
        if (Game.levelType == 0) {
            if (this.maxUnlocked >= 80) {
                this.cursor = this.maxUnlocked - 80 + 3;
            }
            else if (this.maxUnlocked >= 40) {
                this.cursor = this.maxUnlocked - 40 + 3;
            }
            else {
                this.cursor = this.maxUnlocked + 3;
            }
        }
        // Clamped to the last level entry, because maxUnlocked 120 would give 43, which is the
        // first bonus entry.
        if (this.cursor > 42) {
            this.cursor = 42;
        }
        // If that level has no target in the shown world, the cursor steps back to the nearest
        // non-null entry, stopping at index 3.
        while (this.cursor > 3 && this.cursorPoints[this.cursor] == null) {
            --this.cursor;
        }
    }

    /**
     * Loads the map sprite data and builds the shared screen cells and this screen's button
     * geometry, which computeButtonCenters, update and selectAt all read.
     */
    private void loadMapLayout() {
        MapRenderer.loadLevel("/b.l", 3);
        // cells is static and adjusted only once. Later map screens reuse the adjusted boxes, and
        // the row and button setup below runs each time.
        final int n = 0;
        final int n2 = 1;
        if (MapScreen.cells == null) {
            MapScreen.cells = MapRenderer.readSpriteBoxes(0, Game.scaleMode);
            // Box 0 keeps its width and height but is pinned to the bottom-right corner: a box 40
            // wide on a screen 240 wide spans 200..240.
            final int[] array = MapScreen.cells[0];
            array[n] = MapScreen.screenWidth - (MapScreen.cells[0][2] - MapScreen.cells[0][0]);
            MapScreen.cells[0][2] = MapScreen.screenWidth;
            final int[] array2 = MapScreen.cells[0];
            array2[n2] = MapScreen.screenHeight - (MapScreen.cells[0][3] - MapScreen.cells[0][1]);
            MapScreen.cells[0][3] = MapScreen.screenHeight;
            // Box 1 gets left edge 0 and is pinned to the bottom; its right edge is left as read.
            MapScreen.cells[1][0] = 0;
            MapScreen.cells[1][n2] = MapScreen.screenHeight - (MapScreen.cells[1][3] - MapScreen.cells[1][n2]);
            MapScreen.cells[1][3] = MapScreen.screenHeight;
            // offsetRows gets the vertical offset, 10 pixels smaller for the ten-cell layout at a
            // screen height of 360 in variant 2.
            if (LayoutConfig.cellCount == 10 && GameLoop.screenHeight == 360 && this.variant == 2) {
                MathUtil.offsetRows(MapScreen.cells, 2, n, Game.offsetY - 10);
            }
            else {
                MathUtil.offsetRows(MapScreen.cells, 2, n, Game.offsetY);
            }
        }
            this.rowBoxes = MapRenderer.readSpriteBoxes(1, 1);
            // Treats the right edge of row box 0 as the row width and centres it: screen 240 and
            // width 200 give headerX 20.
            this.headerX = MapScreen.screenWidth - this.rowBoxes[0][2] >> 1;
            this.rowHeight = this.rowBoxes[0][3];
            int[][] spriteBoxes;
            int n4 = 0;
            // Variant 0 on big screens reads the nine-cell row, eight levels plus the bonus;
            // otherwise it reads eight cells.
            if (this.variant == 0 && Game.bigScreen) {
                spriteBoxes = MapRenderer.readSpriteBoxes(1, n);
                n4 = 9;
            }
            else {
                spriteBoxes = MapRenderer.readSpriteBoxes(1, 2);
                n4 = 8;
            }
            this.buttonBounds = new int[45][4];
            int n5 = 0;
            // Rows start at the bottom of the world tab box and step down by rowHeight.
            int n6 = MapScreen.cells[2][3];
            for (int i = 0; i < 5; ++i, n6 += this.rowHeight) {
                int n7 = 0;
                // Trace: in row 0, cells 0..7 fill indices 0..7 and leave n5 at 8; cell 8 writes
                // index 40, and n8 restores n5 to 8, so row 1 continues at 8 and its bonus lands
                // at 41.
                while (n7 < n4) {
                    int n8;
                    // the ninth cell of a row is its bonus slot, stored after the 40 regular ones
                    if (n7 == 8) {
                        n8 = n5;
                        n5 = i + 40;
                    }
                    else {
                        n8 = n5 + 1;
                    }
                    // Cell boxes are relative to the row sprite, so x is shifted by headerX and y
                    // by the row top n6.
                    this.buttonBounds[n5][n] = this.headerX + spriteBoxes[n7][n];
                    this.buttonBounds[n5][n2] = spriteBoxes[n7][n2] + n6;
                    this.buttonBounds[n5][2] = this.headerX + spriteBoxes[n7][2];
                    this.buttonBounds[n5][3] = spriteBoxes[n7][3] + n6;
                    ++n7;
                    n5 = n8;
                }
            }
        MapRenderer.setPrimarySlot(3);
        MapRenderer.setSlot(1, 7);
    }

    /**
     * Opens a dialog for a code and sets dialogOpen so update hides the cursor. Codes 0 and 2 push
     * a Widget with one or two buttons whose mode equals the code. Code 5 replaces the screen with
     * a CounterDialog for unlockItem and unlockCount. Code 11 pushes the progress widget used
     * during network transitions.
     */
    private void showDialog(final int n) {
        this.dialogOpen = true;
        if (n == 0) {
            GameLoop.switchState(new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T102"), Strings.get("T103"), new int[] {104}, 0));
        }
        else if (n == 2) {
            GameLoop.switchState(new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T112"), Strings.get("T113"), new int[] {14, 15}, 2));
        }
        else if (n == 5) {
            GameLoop.setScreen(new CounterDialog(this, LayoutConfig.getEntry(52), LayoutConfig.getEntry(53), this.unlockItem, this.unlockCount, 1, 5));
        }
        else if (n == 11) {
            GameLoop.switchStateWithMode(new Widget(this, LayoutConfig.getEntry(101), MapScreen.screenHeight >> 2, Strings.get("T502"), Strings.get("T314"), 0, 11), 1);
        }
    }

    /**
     * Resumes whichever interrupted activity exists, preferring a live level, then saved level
     * bytes, then a live bonus menu, then saved menu bytes; with none, it does nothing. Rebuilt
     * screens are kept, so a second call reuses them.
     */
    private void restoreSaved() {
        if (this.currentLevel != null) {
            GameLoop.setScreen(this.currentLevel);
        }
        else if (this.savedLevelData != null) {
            this.currentLevel = new LevelScreen(Game.inventory, this.savedLevelData);
            GameLoop.setScreen(this.currentLevel);
        }
        else if (this.pendingMenu != null) {
            GameLoop.setScreen(this.pendingMenu);
        }
        else if (this.savedMenuData != null) {
            this.pendingMenu = new GameLevel(this.savedMenuData);
            GameLoop.setScreen(this.pendingMenu);
        }
    }

    /**
     * Draws the map on each frame unless a difficulty-4 return is pending: the background, world
     * selector, five rows of headers and buttons, bonus slots, cursor and the two corner buttons.
     */
    @Override
    public final void update() {
        if (!this.transitioning) {
            if (LayoutConfig.getEntry(108) == 1) {
                MapRenderer.drawImage(Game.logoImage, 0, 0, 0);
            }
            MapRenderer.drawSprite(6, Game.scaleMode, 0, 0);
            if (Game.levelType == 0) {
                MapRenderer.drawSprite(2, this.worldIndex, MapScreen.cells[2][0], MapScreen.cells[2][1]);
                // Baseline y for the world labels, taken from the top of box 5.
                final int n = MapScreen.cells[5][1];
                // Entry 41 of 0 shows three tabs and draws frame 22 over closed ones, using the
                // same rules as computeButtonCenters; entry 1 shows one label between arrows.
                if (LayoutConfig.getEntry(41) == 0) {
                    if (!Game.gameOver) {
                        if (Game.bigScreen) {
                            if (this.bonusStatus[4] < 0) {
                                MapRenderer.drawSprite(2, 22, MapScreen.cells[3][0], MapScreen.cells[3][1]);
                            }
                        }
                        else if (this.maxUnlocked < 40) {
                            MapRenderer.drawSprite(2, 22, MapScreen.cells[3][0], MapScreen.cells[3][1]);
                        }
                        if (this.maxUnlocked < 80) {
                            MapRenderer.drawSprite(2, 22, MapScreen.cells[4][0], MapScreen.cells[4][1]);
                        }
                    }
                    for (int i = 0; i < 3; ++i) {
                        Game.fonts[1].drawString(Strings.get("T" + (i + 106)), MapScreen.cells[i + 2][0] + (MapScreen.cells[i + 2][2] - MapScreen.cells[i + 2][0] >> 1), n, 1);
                    }
                }
                else {
                    Game.fonts[1].drawString(Strings.get("T" + (this.worldIndex + 106)), MapScreen.cells[2][0] + (MapScreen.cells[2][2] - MapScreen.cells[2][0] >> 1), n, 1);
                    // arrows wobble while the world selector is focused
                    final int n2 = (Game.hardMode || this.cursor == 0) ? ((this.maxUnlocked >= 40) ? (LayoutConfig.getEntry(43) * LayoutConfig.sineTable[this.frameCounter % LayoutConfig.sineTable.length] / 1024) : 0) : 0;
                    int i;
                    int j;
                    // j shows the arrow back to a lower world and i the arrow to the next world,
                    // the latter only once that world's level threshold is reached: world 0 with
                    // maxUnlocked 45 gets i = 1 and j = 0.
                    if (this.worldIndex == 0) {
                        if (this.maxUnlocked >= 40) {
                            i = 1;
                            j = 0;
                        }
                        else {
                            i = 0;
                            j = 0;
                        }
                    }
                    else if (this.worldIndex == 1) {
                        if (this.maxUnlocked >= 80) {
                            i = 1;
                            j = 1;
                        }
                        else {
                            i = 0;
                            j = 1;
                        }
                    }
                    else if (this.worldIndex == 2) {
                        i = 0;
                        j = 1;
                    }
                    else {
                        i = 0;
                        j = 0;
                    }
                    if (j != 0) {
                        MapRenderer.drawSprite(2, 23, MapScreen.cells[6][0] - n2, MapScreen.cells[6][1]);
                    }
                    if (i != 0) {
                        MapRenderer.drawSprite(2, 24, n2 + MapScreen.cells[7][0], MapScreen.cells[7][1]);
                    }
                }
            }
            // n3 is the first absolute level of the shown world.
            int n3;
            if (this.worldIndex == 1) {
                n3 = 40;
            }
            else if (this.worldIndex == 2) {
                n3 = 80;
            }
            else {
                n3 = 0;
            }
            int n4 = 0;
            int n5 = n3;
            int n6 = MapScreen.cells[2][3];
            for (int k = 0; k < 5; ++k, n6 += this.rowHeight) {
                // Header frame 4 marks a finished row and frame 3 an unfinished one. With the game
                // over, every row counts as finished; with bonus rows, the header follows
                // bonusStatus; otherwise row k is finished when (maxUnlocked - n3) / 8 > k, so 57
                // in world 1 gives 2 and marks rows 0 and 1.
                int n7;
                if (Game.gameOver) {
                    n7 = 1;
                }
                else if (this.worldIndex == 0 && this.variant == 0 && Game.bigScreen) {
                    if (this.bonusStatus[k] >= 0) {
                        n7 = 1;
                    }
                    else {
                        n7 = 0;
                    }
                }
                else if ((this.maxUnlocked - n3) / 8 > k) {
                    n7 = 1;
                }
                else {
                    n7 = 0;
                }
                MapRenderer.drawSprite(2, n7 + 3, this.headerX, n6);
                MapRenderer.drawSprite(2, k + 5, this.headerX, n6);
                // n4 indexes buttonBounds within the world, while n5 is the absolute level used
                // for the unlock state and stars.
                for (int l = 0; l < 8; ++l) {
                    final int n8 = n4;
                    if (this.isUnlocked(n5)) {
                        final int n9 = this.levelStars[n5];
                        // Frame 10 marks a locked level, 11 an open but unplayed one, and 12 plus
                        // the stored result a played one.
                        if (n9 < 0) {
                            MapRenderer.drawSprite(2, 11, this.buttonBounds[n8][0], this.buttonBounds[n8][1]);
                        }
                        else {
                            MapRenderer.drawSprite(2, n9 + 12, this.buttonBounds[n8][0], this.buttonBounds[n8][1]);
                        }
                    }
                    else {
                        MapRenderer.drawSprite(2, 10, this.buttonBounds[n8][0], this.buttonBounds[n8][1]);
                    }
                    n4 = n8 + 1;
                    if (this.worldIndex <= 0 || l != 8 || this.variant != 0) {
                        ++n5;
                    }
                }
                // Each bonus slot is drawn at the row origin: frame k + 15 once the row is reached
                // (maxUnlocked >> 3 > k), with frame 21 on top once it is completed, or frame 20
                // while the row is unreached.
                if (this.worldIndex == 0 && this.variant == 0 && Game.bigScreen) {
                    if (this.maxUnlocked >> 3 > k) {
                        MapRenderer.drawSprite(2, k + 15, this.headerX, n6);
                        if (this.bonusStatus[k] >= 0) {
                            MapRenderer.drawSprite(2, 21, this.headerX, n6);
                        }
                    }
                    else {
                        MapRenderer.drawSprite(2, 20, this.headerX, n6);
                    }
                }
            }
            // The blink frame is (frameCounter >> 2) & 1 with cursorShift 1, so frames 0..3 show 0
            // and frames 4..7 show 1; the cursor is hidden in hardMode and under dialogs.
            if (!Game.hardMode && !this.dialogOpen) {
                MapRenderer.drawSprite(8, this.frameCounter >> this.cursorShift >> 1 & 0x1, this.cursorPoints[this.cursor][0], this.cursorPoints[this.cursor][1]);
            }
            // Each corner button shows its pressed frame while the pointer holds it; box 1 is
            // drawn only for variant 0.
            if (this.variant == 0) {
                MapRenderer.drawSprite(5, (this.pressedButton == 1) ? 1 : 0, MapScreen.cells[1][0], MapScreen.cells[1][1]);
            }
            MapRenderer.drawSprite(4, (this.pressedButton == 0) ? 1 : 0, MapScreen.cells[0][0], MapScreen.cells[0][1]);
        }
    }

    /**
     * Maps a key to an action: 8 opens the inventory in variant 0, 6 opens menu page 2, 4 selects,
     * and 0..3 move the cursor. Selecting a tab switches world at once; selecting a level only
     * stores hoveredLevel, which the next idle onDeactivate launches.
     */
    @Override
    public final void setPressState(final int n) {
        final int e = KeyMapper.instance.toAction(n);
        if (e == 8) {
            if (this.variant == 0) {
                Game.vibrateIfEnabled();
                GameLoop.setScreen(Game.inventory);
            }
        }
        else if (e == 6) {
            Game.vibrateIfEnabled();
            Game.menuScreen.page = 2;
            GameLoop.setScreen(Game.menuScreen);
        }
        else if (e == 4) {
            Game.vibrateIfEnabled();
            if (this.cursor < 3 && LayoutConfig.getEntry(41) != 1) {
                this.setWorld(this.cursor);
            }
            else {
                // In the arrow layout, cursor 0 yields a negative value here, which onDeactivate
                // ignores.
                this.hoveredLevel = this.cursor - 3;
            }
        }
        else if ((e == 1 || e == 0 || e == 2 || e == 3)) {
            // In the arrow layout, actions 1 and 0 on the selector step the world and action 3
            // leaves it; from the first row (targets 3..10), action 2 returns to the selector.
            if (LayoutConfig.getEntry(41) == 1) {
                if (this.cursor == 0) {
                    if (e == 1 && this.worldIndex > 0) {
                        this.setWorld(this.worldIndex - 1);
                    }
                    else if (e == 0 && this.worldIndex < 2) {
                        this.setWorld(this.worldIndex + 1);
                    }
                    else if (e == 3) {
                        this.cursor = MathUtil.findNearestTarget(this.cursor, e, this.cursorPoints, new int[] {1, 1, 1, 1});
                        // If the nearest-target search stays on the selector, a second search with
                        // action 1 is tried.
                        if (this.cursor == 0) {
                            this.cursor = MathUtil.findNearestTarget(this.cursor, 1, this.cursorPoints, new int[] {1, 1, 1, 1});
                        }
                    }
                }
                else if (this.cursor > 2 && this.cursor < 11 && e == 2) {
                    if (Game.levelType == 0) {
                        this.cursor = 0;
                    }
                }
                else {
                    this.cursor = MathUtil.findNearestTarget(this.cursor, e, this.cursorPoints, new int[] {1, 1, 1, 1});
                }
            }
            else if (LayoutConfig.cellCount == 6) {
                if (this.cursor <= 2) {
                    if (e == 3) {
                        this.cursor = 3;
                    }
                    else if (e == 0) {
                        if (this.cursor == 0 && this.maxUnlocked >= 40) {
                            this.cursor = 1;
                        }
                        else if (this.cursor == 1 && this.maxUnlocked >= 80) {
                            this.cursor = 2;
                        }
                    }
                    else if (e == 1 && this.cursor > 0) {
                        --this.cursor;
                    }
                }
                else if (this.cursor <= 10 && e == 2) {
                    this.cursor = this.worldIndex;
                }
                else {
                    this.cursor = MathUtil.findNearestTarget(this.cursor, e, this.cursorPoints, new int[] {1, 1, 1, 1});
                }
            }
            else {
                this.cursor = MathUtil.findNearestTarget(this.cursor, e, this.cursorPoints, new int[] {1, 1, 1, 1});
            }
        }
    }

    /**
     * Handles a pointer press. A level hit sets hoveredLevel for the next onDeactivate; otherwise
     * the screen box that was hit becomes pressedButton. In worlds 1 and 2, indices 40..44 are
     * dropped, because update draws bonus slots only in world 0.
     */
    @Override
    public final void selectAt(final int n, final int n2) {
        this.hoveredLevel = MapRenderer.findBestMatch(this.buttonBounds, n, n2);
        if (this.worldIndex > 0 && this.hoveredLevel >= 40) {
            this.hoveredLevel = -1;
        }
        if (this.hoveredLevel < 0) {
            this.pressedButton = MapRenderer.findBestMatch(MapScreen.cells, n, n2);
        }
        if (this.pressedButton >= 0) {
            Game.vibrateIfEnabled();
            Game.playEffect(0);
        }
        // In the three-tab layout, boxes 2..4 are the tabs and box 5, the label row, counts as tab
        // 2, so a hit selects world pressedButton - 2 and clears the press. setWorld leaves the
        // world unchanged for any world it will not open.
        if (LayoutConfig.getEntry(41) == 0) {
            if (this.pressedButton == 5) {
                this.pressedButton = 2;
            }
            if (this.pressedButton > 1 && Game.levelType == 0) {
                final int n3 = this.pressedButton - 2;
                this.pressedButton = -1;
                this.setWorld(n3);
            }
        }
        else if (this.pressedButton == 6 && LayoutConfig.getEntry(41) == 1) {
            this.setWorld(this.worldIndex - 1);
        }
        else if (this.pressedButton == 7 && LayoutConfig.getEntry(41) == 1) {
            this.setWorld(this.worldIndex + 1);
        }
    }

    /**
     * Handles a dialog answer: it clears the hover and dialog state and pops the dialog before
     * acting on the widget's mode. Modes 7 to 10 form the score-submission flow, which only sets
     * transitionStep and transitionKind; onDeactivate does the network work.
     */
    @Override
    public final void onAction(final Widget widget, final int n) {
        this.hoveredLevel = -1;
        this.dialogOpen = false;
        final int mode = widget.mode;
        GameLoop.popState();
        // In the resume prompt, answer 0 resumes play; any other answer discards all in-progress
        // level and menu state and commits.
        if (mode == 2) {
            if (n == 0) {
                this.restoreSaved();
            }
            else {
                this.currentLevel = null;
                this.savedLevelData = null;
                this.pendingMenu = null;
                this.savedMenuData = null;
                Game.commitLevel();
            }
        }
        else if (mode == 5) {
            // After the unlock counter, a label sprite for bonus bit 10 appears at the centre of
            // box 1 while the bit is clear, stageWidth is below 18 and the game is not paused; its
            // mode 6 answer then sets the bit. Otherwise, variant 0 goes to the inventory.
            if (Game.bonusBits[10] == 0 && Game.stageWidth < 18) {
                if (!Game.pausedFlag) {
                    this.pendingLevel = 10;
                    if (Game.bonusBits[10] == 0) {
                        final int n2 = MapScreen.cells[1][0] + (MapScreen.cells[1][2] - MapScreen.cells[1][0]) / 2;
                        final int n3 = MapScreen.cells[1][1] + (MapScreen.cells[1][3] - MapScreen.cells[1][1]) / 2;
                        GameLoop.switchState(new LabelSprite(this, n2, n3, LayoutConfig.getEntry(95), LayoutConfig.getEntry(96), Game.resourceIds[10], 9, 6));
                    }
                }
            }
            else if (this.variant == 0) {
                GameLoop.setScreen(Game.inventory);
            }
        }
        else if (mode == 6) {
            if (this.pendingLevel >= 0) {
                Game.bonusBits[this.pendingLevel] = 1;
            }
            this.pendingLevel = -1;
        }
        else if (mode == 7) {
            // If the prompt is accepted, logged-in players submit directly (kind 1); others get a
            // mode 8 prompt, whose first answer chooses kind 2 and whose second answer chooses
            // kind 3.
            if (n == 0) {
                if (Game.currentLevel.loggedIn) {
                    this.transitionStep = 0;
                    this.transitionKind = 1;
                }
                else {
                    GameLoop.switchState(new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T502"), Strings.get("T514"), new int[] {14, 15}, 8));
                }
            }
        }
        else if (mode == 8) {
            if (n == 0) {
                this.transitionStep = 0;
                this.transitionKind = 2;
            }
            else if (n == 1) {
                this.transitionStep = 0;
                this.transitionKind = 3;
            }
        }
        else if (mode == 9) {
            // Result 202 after a submit, with answer 0 and a login, offers the follow-up request
            // of kind 4.
            if (n == 0 && Game.currentLevel.loggedIn && MapScreen.resultCode == 202) {
                GameLoop.switchState(new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T502"), Strings.get("T522"), new int[] {14, 15}, 10));
            }
        }
        else if (mode == 10 && n == 0) {
            this.transitionStep = 0;
            this.transitionKind = 4;
        }
    }

    /**
     * Called repeatedly, and each call does one of three jobs. A pending transition advances one
     * step per call, so the progress widget (mode 11) is on screen before the blocking Config
     * call. Otherwise a pending difficulty-4 flag is cleared. Otherwise a stored hoveredLevel is
     * launched and frameCounter advances.
     */
    @Override
    public final void onDeactivate() {
        if (this.transitionStep >= 0) {
            // Widget animation stays off while the transition runs and is restored from entry 78
            // when it finishes.
            Widget.animating = false;
            if (this.transitionStep == 0) {
                if (!GameLoop.isStateType(11)) {
                    this.showDialog(11);
                }
                ++this.transitionStep;
            }
            else if (this.transitionStep >= 2) {
                // The step is reset first, so kind 2 can chain into kind 3 or 5 by setting it back
                // to 0.
                this.transitionStep = -1;
                Widget.animating = (LayoutConfig.getEntry(78) == 1);
                if (this.transitionKind == 1) {
                    Game.stopped = true;
                    int n;
                    // The score submitted depends on the level type: 0 uses score, 2 hints, 1
                    // coins, and any other type submits 0.
                    if (Game.levelType == 0) {
                        n = Game.score;
                    }
                    else if (Game.levelType == 2) {
                        n = Game.hints;
                    }
                    else if (Game.levelType == 1) {
                        n = Game.coins;
                    }
                    else {
                        n = 0;
                    }
                    final int code = Config.submitScore(Game.levelType, n);
                    MapScreen.resultCode = code;
                    // The raw code is replaced by its mapped key, which picks the er-prefixed
                    // message; popState then removes the progress widget before the mode 9 result
                    // dialog is pushed.
                    MapScreen.resultCode = Game.mapLocaleKey(code);
                    final Widget dialog =
                        new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T502"),
                            Strings.get("er" + MapScreen.resultCode), new int[] {104}, 9);
                    GameLoop.popState();
                    GameLoop.switchState(dialog);
                    Game.stopped = false;
                }
                else {
                    if (this.transitionKind == 2) {
                        // Game.stopped stays true across the blocking call and is cleared once a
                        // result dialog is shown.
                        Game.stopped = true;
                        final int code = Config.sendRequest();
                        MapScreen.resultCode = code;
                        MapScreen.resultCode = Game.mapLocaleKey(code);
                        // A mapped 9191 retries through a plain submit (kind 3), 0 continues with
                        // a submit (kind 5), and any other code is reported.
                        if (MapScreen.resultCode != 9191) {
                            if (MapScreen.resultCode == 0) {
                                this.transitionStep = 0;
                                this.transitionKind = 5;
                            }
                            else {
                                final Widget dialog2 = new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3,
                                    Strings.get("T502"), Strings.get("er" + MapScreen.resultCode), new int[] {104}, 9);
                                GameLoop.popState();
                                GameLoop.switchState(dialog2);
                                Game.stopped = false;
                            }
                        }
                        else {
                            this.transitionStep = 0;
                            this.transitionKind = 3;
                        }
                    }
                    else if (this.transitionKind == 3) {
                        // Kind 3 makes the same submission as kind 1.
                        Game.stopped = true;
                        int n;
                        if (Game.levelType == 0) {
                            n = Game.score;
                        }
                        else if (Game.levelType == 2) {
                            n = Game.hints;
                        }
                        else if (Game.levelType == 1) {
                            n = Game.coins;
                        }
                        else {
                            n = 0;
                        }
                        final int code = Config.submitScore(Game.levelType, n);
                        MapScreen.resultCode = code;
                        MapScreen.resultCode = Game.mapLocaleKey(code);
                        final Widget dialog4 =
                            new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T502"),
                                Strings.get("er" + MapScreen.resultCode), new int[] {104}, 9);
                        GameLoop.popState();
                        GameLoop.switchState(dialog4);
                        Game.stopped = false;
                    }
                    else if (this.transitionKind == 4) {
                        // Kind 4 is the follow-up request offered after result 202.
                        Game.stopped = true;
                        final int code = Config.sendRequest(true);
                        MapScreen.resultCode = code;
                        MapScreen.resultCode = Game.mapLocaleKey(code);
                        final Widget dialog5 =
                            new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T502"),
                                Strings.get("er" + MapScreen.resultCode), new int[] {104}, 9);
                        GameLoop.popState();
                        GameLoop.switchState(dialog5);
                        Game.stopped = false;
                    }
                    else if (this.transitionKind == 5) {
                        // Kind 5 submits the score after a successful kind-2 request.
                        Game.stopped = true;
                        int n;
                        if (Game.levelType == 0) {
                            n = Game.score;
                        }
                        else if (Game.levelType == 2) {
                            n = Game.hints;
                        }
                        else if (Game.levelType == 1) {
                            n = Game.coins;
                        }
                        else {
                            n = 0;
                        }
                        final int code = Config.submitScore(Game.levelType, n);
                        MapScreen.resultCode = code;
                        MapScreen.resultCode = Game.mapLocaleKey(code);
                        final Widget dialog6 =
                            new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T502"),
                                Strings.get("er" + MapScreen.resultCode), new int[] {104}, 9);
                        GameLoop.popState();
                        GameLoop.switchState(dialog6);
                        Game.stopped = false;
                    }
                }
            }
            else {
                // Step 1 only advances, which gives one call with the progress widget visible.
                ++this.transitionStep;
            }
        }
        else if (this.transitioning) {
            // onEnter sets this on a difficulty-4 return and has already resumed the saved
            // activity.
            this.transitioning = false;
        }
        else {
            if (this.hoveredLevel >= 0) {
                if (this.variant == 0) {
                    // In variant 0 and world 0, locked buttons are ignored and bonus slots start
                    // at once.
                    if (this.worldIndex == 0) {
                        if (this.isUnlocked(this.hoveredLevel)) {
                            if (this.hoveredLevel >= 40) {
                                this.startLevel(this.hoveredLevel);
                            }
                            else {
                                // Adds 105 to element 10 of the array looked up by Game.token when
                                // the level index is at or above its element 2, and adds 0
                                // otherwise.
                                int n = 5;
                                if (this.hoveredLevel >= ((long[]) Strings.strings.get(Game.token))[2]) {
                                    n += 100;
                                }
                                else {
                                    n -= 5;
                                }
                                final long[] array = (long[]) Strings.strings.get(Game.token);
                                final int n2 = 10;
                                array[n2] += n;
                                // Columns 12 and 13 of the level's object row give a required item
                                // and count; a negative item means no requirement, and too few of
                                // the item opens the counter dialog instead of the level.
                                this.unlockItem = LevelDataLoader.objectTable[this.hoveredLevel][12];
                                this.unlockCount = LevelDataLoader.objectTable[this.hoveredLevel][13];
                                if (this.unlockItem >= 0 && Game.inventory.getItemCount(this.unlockItem) < this.unlockCount) {
                                    this.showDialog(5);
                                }
                                else {
                                    this.startLevel(this.hoveredLevel);
                                }
                            }
                        }
                    }
                    else if (this.hoveredLevel + this.worldIndex * 40 <= this.maxUnlocked) {
                        // In worlds 1 and 2, hoveredLevel is relative, so world 1 slot 3 becomes
                        // 43 and starts only if 43 <= maxUnlocked.
                        this.hoveredLevel += this.worldIndex * 40;
                        this.startLevel(this.hoveredLevel);
                    }
                }
                else if (this.variant == 2) {
                    // Variant 2 compares the index directly with maxUnlocked.
                    if (this.hoveredLevel <= this.maxUnlocked) {
                        this.startLevel(this.hoveredLevel);
                    }
                }
                this.hoveredLevel = -1;
            }
            // A released corner button lasts for one call only.
            this.releasedButton = -1;
            ++this.frameCounter;
        }
    }

    @Override
    public final void onPointerRelease(final int n, final int n2) {
        // Acts only if the release lands on the box pressed in selectAt: box 0 leaves for the
        // default screen and box 1 opens the inventory in variant 0. The press is cleared either
        // way.
        this.releasedButton = MapRenderer.findBestMatch(MapScreen.cells, n, n2);
        if (this.releasedButton != this.pressedButton) {
            this.releasedButton = -1;
        }
        if (this.releasedButton == 0) {
            Game.showDefaultScreen();
        }
        else if (this.releasedButton == 1 && this.variant == 0) {
            GameLoop.setScreen(Game.inventory);
        }
        this.pressedButton = -1;
    }

    @Override
    public final void onCreate() {
        // A finished game opens everything: 120 levels for variant 0 and 40 for variant 2. Variant
        // 0 then shows the highest open world.
        if (Game.gameOver) {
            if (this.variant == 0) {
                this.maxUnlocked = 120;
            }
            else if (this.variant == 2) {
                this.maxUnlocked = 40;
            }
        }
        this.worldIndex = 0;
        if (this.variant == 0) {
            if (this.maxUnlocked >= 80) {
                this.worldIndex = 2;
            }
            else if (this.maxUnlocked >= 40 && (!Game.bigScreen || this.bonusStatus[4] >= 0)) {
                this.worldIndex = 1;
            }
        }
        if (this.variant == 2) {
            // The cursor goes to the start of the newest row: maxUnlocked 21 gives 16 + 3 = 19,
            // the first button of row 2.
            this.cursor = (this.maxUnlocked & 0xF8) + 3;
        }
        this.active = true;
    }

    @Override
    public final void onEnter() {
        // Records a returning level's difficulty: 0..2 is recorded as a grade, with lower being
        // better, 3 drops the level without recording it, and 4 sets transitioning so the saved
        // activity resumes below. A completed bonus menu is handled in the next branch.
        if (this.currentLevel != null) {
            final int difficulty = this.currentLevel.difficulty;
            if (difficulty >= 0 && difficulty < 3) {
                this.selectedLevel = this.currentLevel.levelIndex;
                if (Game.levelType == 0) {
                    // Per-grade counters and achievements; grade 0 on an unplayed level, or on one
                    // stored with a higher grade, also triggers achievements 13 and 28.
                    if (difficulty == 0) {
                        ++Game.emptyCells;
                        if (this.levelStars[this.selectedLevel] < 0) {
                            AchievementScreen.updateAchievement(11, null);
                            AchievementScreen.updateAchievement(13, null);
                            AchievementScreen.updateAchievement(28, null);
                        }
                        else if (this.levelStars[this.selectedLevel] > 0) {
                            AchievementScreen.updateAchievement(13, null);
                            AchievementScreen.updateAchievement(28, null);
                        }
                    }
                    else if (difficulty == 1) {
                        ++Game.wallCells;
                        if (this.levelStars[this.selectedLevel] < 0 || this.levelStars[this.selectedLevel] > 1) {
                            AchievementScreen.updateAchievement(11, null);
                        }
                    }
                    else {
                        ++Game.exitCells;
                    }
                    this.eventArgs[0] = 1;
                    AchievementScreen.updateAchievement(9, this.eventArgs);
                }
                // Keeps the best grade: a stored 2 and a new 1 store 1, and an unplayed -1 always
                // takes the new grade.
                if (this.levelStars[this.selectedLevel] < 0 || difficulty < this.levelStars[this.selectedLevel]) {
                    this.levelStars[this.selectedLevel] = difficulty;
                }
                if (Game.levelType == 0) {
                    Game.score += this.currentLevel.pointsScore;
                    HighScores.insertScore(Game.levelType, Game.score);
                    Game.inventory.starTotal += this.currentLevel.starTarget;
                    // Finishing the newest level unlocks the next one and mirrors the new limit
                    // into stageWidth and the inventory.
                    if (this.selectedLevel == this.maxUnlocked) {
                        ++this.maxUnlocked;
                        Game.stageWidth = this.maxUnlocked;
                        Game.inventory.setMaxLevel(this.maxUnlocked);
                        // On small screens, reaching 8 or 16 shows a hint dialog with hint stage 1
                        // or 2.
                        if (!Game.bigScreen) {
                            if (this.maxUnlocked == 8) {
                                Game.currentLevel.hintStage = 1;
                                this.showDialog(0);
                            }
                            else if (this.maxUnlocked == 16) {
                                Game.currentLevel.hintStage = 2;
                                this.showDialog(0);
                            }
                        }
                        if (this.maxUnlocked == 40) {
                            AchievementScreen.updateAchievement(26, null);
                        }
                        if (this.maxUnlocked == 120) {
                            AchievementScreen.updateAchievement(27, null);
                        }
                        // Moves the view to the newest open world; on big screens, world 1 waits
                        // for bonus 4.
                        if (this.maxUnlocked >= 80) {
                            this.worldIndex = 2;
                        }
                        else if (this.maxUnlocked >= 40) {
                            if (!Game.bigScreen || this.bonusStatus[4] >= 0) {
                                this.worldIndex = 1;
                            }
                        }
                        else {
                            this.worldIndex = 0;
                        }
                    }
                    // The submission prompt puts the total in place of the first %ss% in T515, so
                    // 'A %ss% B' with score 1200 reads 'A 1200 B'; a text without the marker is
                    // used as it is. Its answer returns as mode 7.
                    if (Game.score > 0 && Strings.langIndex > 0) {
                        final String string = Strings.get("T515");
                        final int index = string.indexOf("%ss%");
                        String string2;
                        if (index != -1) {
                            string2 = string.substring(0, index) + Game.score + string.substring(index + "%ss%".length());
                        }
                        else {
                            string2 = string;
                        }
                        GameLoop.switchState(
                            new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T7"), string2, new int[] {14, 15}, 7));
                    }
                }
                else if (Game.levelType == 2) {
                    // Level type 2 counts the finished levels among the first 40 (n4) and those
                    // graded 0 (n3).
                    int n3 = 0;
                    int n4 = 0;
                    for (int i = 0; i < 40; ++i) {
                        if (this.levelStars[i] >= 0) {
                            ++n4;
                        }
                        if (this.levelStars[i] == 0) {
                            ++n3;
                        }
                    }
                    Game.puzzleCount = n4;
                    Game.hints += this.currentLevel.pointsScore;
                    HighScores.insertScore(Game.levelType, Game.hints);
                    final int maxUnlocked = this.maxUnlocked;
                    if (Game.gameOver) {
                        this.maxUnlocked = 40;
                    }
                    else {
                        // Opens the whole row after the finished count: 13 finished gives 8 + 8 -
                        // 1 = 15 and 16 gives 23, capped at 40 below.
                        this.maxUnlocked = (n4 & 0xF8) + 8 - 1;
                    }
                    if (this.maxUnlocked > 40) {
                        this.maxUnlocked = 40;
                    }
                    // The cursor moves only when a new row opened.
                    if (this.maxUnlocked > maxUnlocked) {
                        this.cursor = (this.maxUnlocked & 0xF8) + 3;
                    }
                    AchievementScreen.updateAchievement(20, null);
                    this.eventArgs[0] = n3;
                    AchievementScreen.updateAchievement(22, this.eventArgs);
                    if (Game.hints > 0 && Strings.langIndex > 0) {
                        final String string3 = Strings.get("T515");
                        final int index2 = string3.indexOf("%ss%");
                        String string4;
                        if (index2 != -1) {
                            string4 = string3.substring(0, index2) + Game.hints + string3.substring(index2 + "%ss%".length());
                        }
                        else {
                            string4 = string3;
                        }
                        GameLoop.switchState(
                            new Widget(this, MapScreen.screenWidth >> 1, MapScreen.screenHeight / 3, Strings.get("T7"), string4, new int[] {14, 15}, 7));
                    }
                }
                // The result is recorded, so the live and saved level are dropped before
                // committing.
                this.currentLevel = null;
                this.savedLevelData = null;
                Game.commitLevel();
            }
            else if (difficulty == 3) {
                this.currentLevel = null;
                this.savedLevelData = null;
                Game.commitLevel();
            }
            else if (difficulty == 4) {
                // update pauses, and restoreSaved below takes over.
                this.transitioning = true;
            }
        }
        else if (this.pendingMenu != null && this.pendingMenu.moves >= 0) {
            // menu level index back to its bonus slot
            int level = this.pendingMenu.level;
            switch (level) {
                default: {
                    break;
                }
                case 0: {
                    level = 4;
                    break;
                }
                case 1: {
                    level = 3;
                    break;
                }
                case 2: {
                    level = 1;
                    break;
                }
                case 3: {
                    level = 2;
                    break;
                }
                case 4: {
                    level = 0;
                    break;
                }
            }
            // The first completion of bonus 0 or 1 shows hint stage 1 or 2 unless the game is
            // over; the first completion of bonus 4 opens world 1.
            if (!Game.gameOver) {
                if (level == 0 && this.bonusStatus[0] < 0) {
                    Game.currentLevel.hintStage = 1;
                    this.showDialog(0);
                }
                else if (level == 1 && this.bonusStatus[1] < 0) {
                    Game.currentLevel.hintStage = 2;
                    this.showDialog(0);
                }
            }
            if (level == 4 && this.bonusStatus[level] < 0) {
                this.worldIndex = 1;
            }
            // Marks the bonus done and passes its time in seconds to achievement 10.
            this.bonusStatus[level] = 0;
            this.eventArgs[0] = this.pendingMenu.seconds;
            AchievementScreen.updateAchievement(10, this.eventArgs);
            this.pendingMenu = null;
            this.savedMenuData = null;
            Game.commitLevel();
        }
        if (this.transitioning) {
            this.restoreSaved();
        }
        else {
            // The layout must come before computeButtonCenters, which reads buttonBounds.
            this.loadMapLayout();
            this.computeButtonCenters();
            // Offers the resume prompt (mode 2) whenever a level or bonus menu is live or saved.
            if (this.currentLevel == null && this.savedLevelData == null) {
                if (this.pendingMenu != null || this.savedMenuData != null) {
                    this.showDialog(2);
                }
            }
            else {
                this.showDialog(2);
            }
            Game.playMusic(1);
        }
    }

    /**
     * Writes progress in the order the byte-array constructor reads it. A live level or menu is
     * serialized fresh, while otherwise the bytes from the last restore pass through; the menu is
     * serialized from a live screen only in variant 0.
     */
    public final byte[] saveState() {
        final DataBuffer outB = new DataBuffer(8196);
        outB.writeByte((byte) this.variant);
        outB.writeByte((byte) this.maxUnlocked);
        outB.writeIntArray(this.levelStars);
        outB.writeIntArray(this.bonusStatus);
        outB.writeBytes((this.currentLevel != null) ? this.currentLevel.saveState() : this.savedLevelData);
        outB.writeBytes((this.variant == 0 && this.pendingMenu != null) ? this.pendingMenu.serialize() : this.savedMenuData);
        return outB.toByteArray();
    }

    @Override
    public final void onPause() {
        // Drops a pending bonus-bit mark, so a later mode 6 answer sets nothing.
        this.pendingLevel = -1;
    }
}
