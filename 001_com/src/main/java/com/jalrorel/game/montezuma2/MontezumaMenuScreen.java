/*
 * Runs the front-end menus as one screen object, with the static count choosing the sub-screen.
 * onHide paints, onPaint advances the timers, the startup steps and the particles, and the pointer
 * and key handlers route input by the same count. setScreen is the one path between sub-screens:
 * it deactivates, resets state for the target, stores the new count, loads that page's layout and
 * reactivates. Hit rectangles for each page are read lazily inside resolveValue the first time
 * renderMap draws that page, and the input handlers then test against them. Dialogs are MenuItem2
 * states whose style code comes back through onEvent, which starts logins, SMS sends and links and
 * controls the shared ad panel.
 */
package com.jalrorel.game.montezuma2;

/**
 * The menu front end. The static count holds the current sub-screen, and paint, update and input
 * all branch on it: 0 the splash sequence, 1 the loading bar, 2 the main menu, 3 the settings
 * page, 5 the credits or title card, 8 the language list. Option and level pages use the ids from
 * LayoutConfig's per-device tables. Layout is drawn by TileMapRenderer.renderMap, which calls back into
 * resolveValue and describe for each element.
 */
public class MontezumaMenuScreen extends ValueProvider implements CommandListener {
    /**
     * Result of the last login after GameSession.normalizeTile. Dialog 9 shows the string named
     * "er" followed by this value. After a kind-2 login, 9191 sends the player to dialog 1 and 0
     * chains into a kind-3 login.
     */
    private static int errorCode;
    /**
     * Set by the constructor to the first level page id for this device margin.
     */
    public static int startLevel;
    /**
     * Top edge of play entry 1 once buildLayout has placed it. Every Bootstrap.setAdVisible call
     * passes it along.
     */
    public static int listTop = 0;
    public static int selectedColumn = 0;
    /**
     * Left edge of the ad panel. It stays -1 until buildLayout copies rect 3's left edge into it,
     * or the screen width when AppCtrl.zeeReady is set. initAds creates nothing while it is still
     * -1.
     */
    public static int panelX = -1;
    /**
     * Shared ad panel, built at most once by initAds. adsActive and adsBusy gate its use to the
     * main menu.
     */
    public static GameThread ads = null;
    /**
     * Recomputed from the YC_SERVICE_ENABLED string and an ILANG value below 9, in reloadAdsFlag
     * and after a language choice. It starts false, so initAds creates no panel before one of
     * those has run.
     */
    private static boolean adsEnabled = false;
    /**
     * Set by the answer to dialog 3. While it is false, setScreen and the dialog callbacks keep
     * the ad hidden even on the main menu.
     */
    public static boolean smsPending = false;
    private static GameImage2 obsuImage = null;
    /**
     * Key cursor on the settings page, kept within 1..4 by handleNavigation. Without touch
     * selection, resolveValue highlights the entry whose rect index equals it.
     */
    public static int menuSelection = 1;
    /**
     * One-based language cursor for screen 8, so levelIndex - 1 indexes
     * LocalizedStrings.languageNames. setScreen(8) seeds it from the stored language in
     * GameSession.settings[3].
     */
    public static int levelIndex = 1;
    /**
     * Tick count at which onPaint leaves the splash screen. setScreen(0) derives it from
     * GameSession.startLives and GameSession.maxEnergy.
     */
    private static int providerTimeout = -1;
    /**
     * Raised when startup finishes without GameSession.defaultProfileCreated. The next main-menu
     * onPaint shows dialog 3 and clears the flag.
     */
    public static boolean loginFailed = false;
    public static boolean introPlayed = true;
    /**
     * Sound state saved by promptForLogin before it mutes everything, so the answer to dialog 6
     * can switch sound back on.
     */
    private boolean soundWasOn;
    /**
     * Game id that handleBack reopens. enter stores GameSession.activeGame here only when the menu
     * is entered on screen 4; otherwise it is -1 and back leads to the main menu.
     */
    private int questReturn;
    private GameImage2 splashImage;
    /**
     * Loading bar fill from 0 to 100. onPaint derives it from loadTicks, and resolveValue reads it
     * when it clips the bar.
     */
    private int progress;
    /**
     * Milliseconds accumulated on screen 1, capped at 2000.
     */
    private int loadTicks;
    /**
     * Hitbox tables, each read once by resolveValue the first time its page draws. leftRects
     * serves the loading page; every other page has a table plus a Hi table holding its highlight
     * position. Rect 0 of each page table is moved to the bottom-right screen corner and serves as
     * that page's corner button.
     */
    private int[][] leftRects;
    private int[][] mainRects;
    private int[][] mainRectsHi;
    private int[][] backRects;
    private int[][] backRectsHi;
    private int[][] subRects;
    private int[][] subRectsHi;
    private int[][] optRects;
    private int[][] optRectsHi;
    private int[][] levelRects;
    private int[][] levelRectsHi;
    /**
     * Set in resolveValue when the main-page rects are read on a part other than 0, and cleared at
     * the end of every onPaint. While it is set, describe blanks every text field.
     */
    private boolean suppressInput;
    private SelectionMenu scrollPanel;
    /**
     * Origin of the header panel as last drawn by resolveValue (id 2, part 2) in scroll mode. The
     * scroll lists offset headerRect by it when they set their clip.
     */
    private int touchX;
    private int touchY;
    /**
     * Scroll state shared by both scroll-list painters. firstVisibleRow is the first row in the
     * window and the offset fields hold the pixel shift. scrollVelocity is the distance still to
     * travel, with its sign giving the direction, and scrollAccel is the step that doubles every
     * frame.
     */
    private int firstVisibleRow;
    private int scrollOffsetY;
    private int scrollOffsetX;
    private int scrollVelocity;
    private int scrollAccel;
    private int rowCount;
    private int rowHeight;
    /**
     * Frames the current splash image has been on screen. drawSplash moves to the next image once
     * this reaches GameSession.maxEnergy.
     */
    private int animFrame;
    /**
     * Guards buildLayout, so the main-menu items are created only on the first paint of screen 2.
     */
    private boolean built;
    private int bgImageId;
    /**
     * Set when a press lands near a volume knob. onMove drags only while it is set, and
     * handleMenuAction commits the value and clears it on release.
     */
    private boolean pendingAction;
    /**
     * Language screen geometry built by buildMenuLayout. menuBounds[0] is the back button and
     * menuBounds[1..n] the language rows; menuCenters holds the row centres used for grid
     * navigation.
     */
    private int[][] menuBounds;
    private int[][] menuCenters;
    private int menuImageId;
    private int menuOffsetX;
    private int menuOffsetY;
    private int menuCount;
    /**
     * Screen positions of the up arrow (menuCount, menuY1) and the down arrow (menuX2, menuY2) in
     * the list layout of screen 8.
     */
    private int menuY1;
    private int menuX2;
    private int menuY2;
    /**
     * Clip window of the language list, stored as x, y, width, height.
     */
    private int[] clipRect;
    /**
     * Language list scroll state, the same scheme as the main scroll list but driven by
     * levelIndex.
     */
    private int menuVisibleCount;
    private int menuRowHeight;
    private int menuRowStep;
    private int menuScrollY;
    private int menuScrollVelocity;
    private int menuFirstRow;
    private int menuScrollAccel;
    private Particle[] particles;
    private int scrollWidth;
    private int scrollStep;
    private int[] headerRect;
    private ItemSprite[] menuButtons;
    private ItemSprite[] extraButtons;
    /**
     * Area for the credits or title card. After resolveValue converts it, entry 0 holds x, y,
     * width and height instead of two corners.
     */
    private int[][] bannerRects;
    private int optionIndex;
    private int levelPageIndex;
    /**
     * Slider image hitboxes, read on the first draw of main part 11. The third value of entry 1 is
     * used as the knob width when knobs are placed.
     */
    public int[][] menuRectTable;
    /**
     * Copy of main rect 9, the first volume track. percentOf maps pointer x onto it for both
     * sliders, including the one at rect 12.
     */
    public int[] pageRect;
    /**
     * Debug button near the bottom-right of screen 5. It stays null unless
     * LocalizedStrings.debugMode was on when that page's rects were read.
     */
    private int[][] featureRects = null;
    /**
     * Deferred login driver. -1 means idle and 0 opens the wait dialog; onPaint then counts up and
     * at 2 runs the login chosen by transitionKind. Kinds 1 and 3 call Account2.login(true), kind
     * 2 calls Account2.login().
     */
    private int transitionTimer = -1;
    private int transitionKind = 0;
    /**
     * Index of the splash shown on screen 0. -1 is the provider logo; 0 and up are the
     * /img/l<n>.png images.
     */
    private int splashIndex = -1;
    private int tickCount = 0;
    private final int maxSlots;
    /**
     * Particle image id, taken from sizes[8] on the first drawParticles call.
     */
    private int cursorImageId;
    private int[] rowSteps;
    private int[] tabCodes;
    /**
     * Credit lines as parallel arrays. The first holds the text id drawn as "T<id>". The second
     * holds the line type: 0..2 are text styles and 3 is an image, with heights from layout values
     * 54..57. The third holds the layout entry that picks the font. The type-3 entry carries -1 in
     * the other two arrays.
     */
    private int[] bannerItemIds;
    private int[] bannerItemTypes;
    private int[] bannerItemSlots;
    /**
     * The value -50000 marks the credits roll as not started, and drawCredits then places it just
     * below the area.
     */
    private int bannerY;
    /**
     * Image id captured from part 4 of screen 5 when the credits or title card replace that part.
     * drawCredits and drawTitleCard draw the logo from it.
     */
    private int pendingTouchRect;
    /**
     * Text form shown by promptForLogin, with its OK and cancel commands. All three are set only
     * while that method waits.
     */
    public TextInputView loginForm;
    private Command formOkItem;
    private Command formCancelItem;
    /**
     * 0 while the form is open, 1 after OK with text, 2 after cancel. onCommand writes it while
     * promptForLogin polls it, hence volatile.
     */
    private volatile int formResult;
    private String formInput;
    /**
     * Number of main-menu action ids that buildLayout walks (0..11). The scroll lists also use it
     * as their row limit.
     */
    private int visibleRows;
    /**
     * Page ids of the option and level pages for this device, taken from LayoutConfig.tileRows and
     * LayoutConfig.animFrames. optionIndex and levelPageIndex index these arrays.
     */
    private int[] optionIds;
    private int optionCount;
    private int[] levelIds;
    private int levelCount;

    public MontezumaMenuScreen() {
        this.maxSlots = 5;
        this.cursorImageId = -1;
        // rowSteps and tabCodes are parallel, one entry per bouncing action id. Each tab starts 3
        // entries further into LayoutConfig.sineTable, so neighbouring tabs bob out of phase.
        this.rowSteps = new int[] { 0, 3, 6, 9, 12 };
        this.tabCodes = new int[] { 4, 5, 6, 7, 10 };
        this.bannerItemIds = new int[] { 237, -1, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 291, 292, 252, 253 };
        this.bannerItemTypes = new int[] { 0, 3, 1, 2, 1, 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 1, 1 };
        this.bannerItemSlots = new int[] { 61, -1, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62 };
        this.bannerY = -50000;
        this.pendingTouchRect = -1;
        this.loginForm = null;
        this.formOkItem = null;
        this.formCancelItem = null;
        this.formResult = 0;
        this.formInput = null;
        this.visibleRows = 12;
        // Both page tables are indexed by LayoutConfig.margin, so LayoutConfig must be set up
        // before this constructor runs.
        this.optionIds = LayoutConfig.tileRows[LayoutConfig.margin];
        this.optionCount = this.optionIds.length;
        this.levelIds = LayoutConfig.animFrames[LayoutConfig.margin];
        this.levelCount = this.levelIds.length;
        MontezumaMenuScreen.startLevel = this.levelIds[0];
    }

    @Override
    public void init() {
        // Five particle slots: initParticles fills them when setScreen(2) runs, and the draw and
        // update loops walk exactly five.
        this.particles = new Particle[5];
        // The menu starts at the splash sequence.
        MontezumaMenuScreen.count = 0;
    }

    @Override
    public void enter() {
        // Only entry on screen 4 records a game to return to; handleBack then reopens it instead
        // of showing the main menu.
        this.questReturn = -1;
        if (MontezumaMenuScreen.count == 4) {
            this.questReturn = GameSession.activeGame;
        }
        // Button states are refreshed before setScreen, so a re-entered main menu shows the
        // current unlocks.
        this.refreshButtonStates();
        this.setScreen(MontezumaMenuScreen.count);
        if (!MontezumaMenuScreen.loginFailed) {
            // GameSession.playMusic(0) is skipped while a failed login is waiting to be reported in
            // onPaint.
            GameSession.playMusic(0);
        }
    }

    /**
     * Unlocks the three play entries by star count: entry i is enabled when
     * GameSession.activeSave.stars is at least i. With 1 star, entries 0 and 1 are enabled and
     * entry 2 is locked. The free-version bonus flags and the demo flag can enable entries 1 and 2
     * regardless. In scroll mode the state goes into column 2 of the first three list rows, which
     * the painters use as the frame.
     */
    private void refreshButtonStates() {
        // itemCount stays 0 until buildLayout has added items, so calls made before the first
        // main-menu paint change nothing.
        if (itemCount != 0) {
            if (LayoutConfig.getTableValue(0) == 0) {
                for (int i = 0; i < 3; ++i) {
                    this.menuButtons[i].visible = (GameSession.activeSave.stars >= i);
                }
                if (GameSession.freeVersion) {
                    if (GameSession.bonusFlagA) {
                        this.menuButtons[1].visible = true;
                    }
                    if (GameSession.bonusFlagB) {
                        this.menuButtons[2].visible = true;
                    }
                }
                if (GameSession.ecapEnabled && AppCtrl.checkDemoFlag()) {
                    this.menuButtons[1].visible = true;
                    this.menuButtons[2].visible = true;
                }
            }
            else if (this.scrollPanel != null) {
                // Rows 0..2 of the scroll list are the play entries, because buildLayout adds them
                // first.
                for (int j = 0; j < 3; ++j) {
                    this.scrollPanel.items[j][2] = ((GameSession.activeSave.stars >= j) ? 1 : 0);
                }
                if (GameSession.freeVersion) {
                    this.scrollPanel.items[1][2] = 1;
                    this.scrollPanel.items[2][2] = 1;
                }
            }
        }
    }

    /**
     * Builds the main menu from the hitboxes of background image sizes[0]. Layout value 0 chooses
     * between three play buttons plus icon items and a single SelectionMenu holding every entry.
     * onHide runs this once, after the first renderMap of screen 2.
     */
    private void buildLayout() {
        this.bgImageId = sizes[0];
        // On a 1280x720 screen with margin 16, base hitbox set 0 is used and then shifted: rows
        // 0..2 move right by 42 px and row 3 by 84 px.
        final boolean wideScreen = LayoutConfig.margin == 16 && GameCanvas.screenWidth == 1280 && GameCanvas.screenHeight == 720;
        int[][] rects = TileMapRenderer.readHitboxes(this.bgImageId, wideScreen ? 0 : GameSession.smallLayout);
        if (wideScreen) {
            for (int row = 0; row < 3; ++row) {
                rects[row][0] += 42;
                rects[row][2] += 42;
            }
            rects[3][0] += 84;
            rects[3][2] += 84;
        }
        // Short margin-12 screens lift rows 3..8 and 10 so they stay on screen. On a 480 px screen
        // the lift is 600 - 480 - 10 = 110 px.
        if (LayoutConfig.margin == 12 && GameCanvas.screenHeight < 590) {
            final int lift = 600 - GameCanvas.screenHeight - 10;
            for (int row = 3; row <= 8; ++row) {
                rects[row][1] -= lift;
                rects[row][3] -= lift;
            }
            rects[10][1] -= lift;
            rects[10][3] -= lift;
        }
        // Row 3's left edge becomes the ad panel position, which lets initAds create the panel
        // right after.
        MontezumaMenuScreen.panelX = rects[3][0];
        if (AppCtrl.zeeReady) {
            MontezumaMenuScreen.panelX = GameCanvas.screenWidth;
        }
        initAds();
        this.menuButtons = new ItemSprite[3];
        final int visibleRows = this.visibleRows;
        // Each item is added with its row as action id, so items[n] in setFocus and commandId in
        // handleSoftKey both refer to row n.
        if (LayoutConfig.getTableValue(0) == 0) {
            for (int row = 0; row < visibleRows; ++row) {
                if (row < 3) {
                    int textIndex;
                    if (GameSession.ecapEnabled && AppCtrl.checkDemoFlag()) {
                        if (row == 1) {
                            textIndex = 288;
                        }
                        else if (row == 2) {
                            textIndex = 600;
                        }
                        else {
                            textIndex = row;
                        }
                    }
                    else {
                        textIndex = row;
                    }
                    // Play buttons carry a text index, which demo mode replaces with 288 for row 1
                    // and 600 for row 2. Each button is inserted at its row position.
                    this.menuButtons[row] = new ItemSprite(this, rects[row][0], rects[row][1], rects[row][2] - rects[row][0], rects[row][3] - rects[row][1], textIndex, 0, 0, 0);
                    this.insertItem(this.menuButtons[row], row);
                }
                else if (row == 8 && !LocalizedStrings.fullScreen) {
                    // A disabled row is still added, but at -100, -100, so item indices keep
                    // matching row numbers.
                    this.addTextItem(-100, -100, rects[row][2] - rects[row][0], rects[row][3] - rects[row][1], row);
                }
                else if (row == 10 && !LocalizedStrings.musicOn) {
                    this.addTextItem(-100, -100, rects[row][2] - rects[row][0], rects[row][3] - rects[row][1], row);
                }
                else if (row == 11) {
                    // obsu.png is loaded once into a static and shared by later layouts. A failed
                    // load switches LocalizedStrings.soundOn off, which hides row 11 here and in
                    // drawTextItem and blocks action 11 in handleSoftKey.
                    if (LocalizedStrings.soundOn && MontezumaMenuScreen.obsuImage == null) {
                        try {
                            MontezumaMenuScreen.obsuImage = GameImage2.createImage("/img/obsu.png");
                        }
                        catch (Exception ex) {
                            LocalizedStrings.soundOn = false;
                            ex.printStackTrace();
                        }
                    }
                    if (LocalizedStrings.soundOn && MontezumaMenuScreen.obsuImage != null) {
                        // The icon item takes row 3's size and left edge, at y 0.
                        this.addTextItem(rects[3][0], 0, rects[3][2] - rects[3][0], rects[3][3] - rects[3][1], row);
                    }
                    else {
                        LocalizedStrings.soundOn = false;
                        this.addTextItem(-100, -100, rects[3][2] - rects[3][0], rects[3][3] - rects[3][1], row);
                    }
                }
                else {
                    this.addTextItem(rects[row][0], rects[row][1], rects[row][2] - rects[row][0], rects[row][3] - rects[row][1], row);
                }
            }
            if (GameSession.socialNetAvailable) {
                for (int row = 0; row < 3; ++row) {
                    // The social icons take action ids 12..14. They sit at x 5 beside play rows
                    // 0..2, sized from ShareMenu.anchorOffsets.
                    this.addTextItem(5, rects[row][1], ShareMenu.anchorOffsets[0], ShareMenu.anchorOffsets[1], row + 12);
                }
            }
        }
        else {
            // Scroll layout: the visible window comes from set 1 of image sizes[2]. It is shifted
            // down by the screen's extra height over GameCanvas.baseHeight, and so are the panel
            // and the arrows.
            this.headerRect = TileMapRenderer.readHitboxes(sizes[2], 1)[0];
            final int heightShift = GameCanvas.screenHeight - GameCanvas.baseHeight;
            this.headerRect[1] += heightShift;
            this.headerRect[3] += heightShift;
            this.rowHeight = rects[0][3] - rects[0][1];
            this.scrollWidth = rects[0][2] - rects[0][0];
            // Table entry 38 picks the orientation. With 0 it is a vertical list of rects.length
            // rows spaced by the gap between the first two rows. Otherwise one entry shows at a
            // time and the list steps by the header width; with GameSession.fastPuzzleEnabled, arrow
            // buttons with action ids 100 and 101 are added.
            if (LayoutConfig.getTableValue(38) == 0) {
                this.rowCount = rects.length;
                this.scrollStep = rects[1][1] - rects[0][1];
            }
            else {
                this.rowCount = 1;
                this.scrollStep = this.headerRect[2] - this.headerRect[0];
                if (GameSession.fastPuzzleEnabled) {
                    this.extraButtons = new ItemSprite[2];
                    this.extraButtons[0] = new ItemSprite(this, rects[1][0], rects[1][1] + heightShift, rects[1][2] - rects[1][0], rects[1][3] - rects[1][1], -1, 100, -1, 0, 0, 0);
                    this.extraButtons[1] = new ItemSprite(this, rects[2][0], rects[2][1] + heightShift, rects[2][2] - rects[2][0], rects[2][3] - rects[2][1], -1, 101, -1, 0, 0, 0);
                    this.addItem(this.extraButtons[0]);
                    this.addItem(this.extraButtons[1]);
                }
            }
            // Entries go in row order, except that row 3 is skipped in the loop and appended last.
            // Rows 8 and 9 pair text 315 with 9 and text 288 with 8. Rows 8 to 11 depend on the
            // same flags as in the button layout.
            this.scrollPanel = new SelectionMenu(this, rects[0][0], rects[0][1] + heightShift, rects[0][2] - rects[0][0], rects[0][3] - rects[0][1], LayoutConfig.getTableValue(38), 0, 0, 0);
            for (int row = 0; row < visibleRows; ++row) {
                if (row == 8) {
                    this.scrollPanel.addItem(315, 9);
                }
                else if (row == 9) {
                    if (LocalizedStrings.fullScreen) {
                        this.scrollPanel.addItem(288, 8);
                    }
                }
                else if (row == 10) {
                    if (LocalizedStrings.musicOn) {
                        this.scrollPanel.addItem(316, row);
                    }
                }
                else if (row == 11) {
                    if (LocalizedStrings.soundOn) {
                        this.scrollPanel.addItem(521, row);
                    }
                }
                else if (row != 3) {
                    this.scrollPanel.addItem(row, row);
                }
            }
            this.scrollPanel.addItem(3, 3);
            this.insertItem(this.scrollPanel, 0);
        }
        // In scroll mode the button array exists but holds no sprites, so listTop is set only in
        // the button layout.
        if (this.menuButtons[1] != null) {
            MontezumaMenuScreen.listTop = this.menuButtons[1].bounds[1];
        }
        this.refreshButtonStates();
    }

    @Override
    protected void drawTextItem(final ItemSprite itemSprite, final int state) {
        final int actionId = itemSprite.commandId;
        // Ids of 100 and up (the scroll arrows) draw nothing here, and neither does anything on
        // other screens.
        if (actionId < 100 && MontezumaMenuScreen.count == 2) {
            try {
                if (GameSession.socialNetAvailable && (actionId == 12 || actionId == 13 || actionId == 14)) {
                    // Ids 12..14 map to ShareMenu.selectionSlots[0..2], and the pressed image
                    // sits itemIds.length entries after the normal one. An unset slot (-1) draws
                    // nothing, and any exception drops the icon for that frame.
                    final int slot = actionId - 12;
                    if (ShareMenu.selectionSlots[slot] != -1) {
                        if (state == 1) {
                            TileMapRenderer.drawImage(ShareMenu.images[ShareMenu.selectionSlots[slot] + ShareMenu.itemIds.length], itemSprite.bounds[0], itemSprite.bounds[1], 20);
                            return;
                        }
                        TileMapRenderer.drawImage(ShareMenu.images[ShareMenu.selectionSlots[slot]], itemSprite.bounds[0], itemSprite.bounds[1], 20);
                    }
                    return;
                }
            }
            catch (Exception ex) {
                return;
            }
            // Base frame is 1 normal and 2 pressed, plus 6 for icon entries (ids 3 and up); a
            // locked play entry drops to frame 0. For example, id 5 pressed gives 2 + 6 = 8.
            int frame;
            if (state == 1) {
                frame = 1;
            }
            else {
                frame = 0;
            }
            ++frame;
            if (actionId >= 3) {
                frame += 6;
            }
            else if (actionId > 0 && GameSession.activeSave.stars < actionId) {
                // locked entries are drawn with the disabled frame
                if (GameSession.freeVersion) {
                    if (actionId == 1 && !GameSession.bonusFlagA) {
                        frame = 0;
                    }
                    else if (actionId == 2 && !GameSession.bonusFlagB) {
                        frame = 0;
                    }
                }
                else if (!GameSession.ecapEnabled || !AppCtrl.checkDemoFlag()) {
                    frame = 0;
                }
            }
            // Each tab id in tabCodes advances its own sineTable index on every draw, wrapping at
            // the table end. Unless that tab is selected, its y is offset by layout value 31 times
            // the table entry / 1024. With value 8 and an entry of 512 that is 4 px.
            final int length = this.tabCodes.length;
            int bounce = 0;
            for (int i = 0; i < length; ++i) {
                if (actionId == this.tabCodes[i]) {
                    if (selected != actionId) {
                        bounce = LayoutConfig.getTableValue(31) * LayoutConfig.sineTable[this.rowSteps[i]] / 1024;
                    }
                    ++this.rowSteps[i];
                    if (this.rowSteps[i] >= LayoutConfig.sineTable.length) {
                        this.rowSteps[i] = 0;
                    }
                }
            }
            TileMapRenderer.animateFrame(sizes[3], frame, itemSprite.bounds[0], itemSprite.bounds[1] + bounce);
            // Play entries then get their label centred in the sprite. Id 11 draws the shared obsu
            // image, and other icons draw frame id + 6 of sizes[3], so id 4 uses frame 10.
            if (actionId < 3) {
                final int centerX = itemSprite.bounds[0] + (itemSprite.bounds[2] - itemSprite.bounds[0] >> 1);
                final int centerY = itemSprite.bounds[1] + (itemSprite.bounds[3] - itemSprite.bounds[1] >> 1);
                GameSession.stages[actionId >= 3 ? 1 : 0].drawText(LocalizedStrings.get("T" + itemSprite.startFrame), centerX, centerY, 3);
            }
            else if (actionId == 11) {
                if (LocalizedStrings.soundOn) {
                    final int centerX = (itemSprite.bounds[2] - itemSprite.bounds[0] >> 1) + itemSprite.bounds[0];
                    TileMapRenderer.drawImage(MontezumaMenuScreen.obsuImage, centerX, bounce + ((itemSprite.bounds[3] - itemSprite.bounds[1] >> 1) + itemSprite.bounds[1]), 3);
                }
            }
            else {
                TileMapRenderer.animateFrame(sizes[3], actionId + 9 - 3, itemSprite.bounds[0], bounce + itemSprite.bounds[1]);
            }
        }
    }

    /**
     * Draws the vertical scroll list. When the selection leaves the visible window,
     * firstVisibleRow snaps to include it and the distance is added to scrollVelocity.
     * scrollOffsetY then eases there over several frames, and rows are clipped to the header
     * window.
     */
    protected void drawScrollList(final SelectionMenu selectionMenu, final int state) {
        int shownRows = this.visibleRows;
        final int left = selectionMenu.bounds[0];
        final int top = selectionMenu.bounds[1];
        final int centerX = left + (selectionMenu.bounds[2] - selectionMenu.bounds[0] >> 1);
        final int halfRow = this.rowHeight >> 1;
        final int scrollStep = this.scrollStep;
        if (shownRows > this.rowCount) {
            shownRows = this.rowCount;
        }
        final int selected = selectionMenu.selected;
        // Moving above the window adds the rows passed times the step to the velocity, so two rows
        // of 40 px add 80.
        if (selected < this.firstVisibleRow) {
            if (this.scrollVelocity == 0) {
                this.scrollAccel = 2;
            }
            this.scrollVelocity += (this.firstVisibleRow - selected) * this.scrollStep;
            this.firstVisibleRow = selected;
        }
        else if (selected >= this.firstVisibleRow + shownRows) {
            if (this.scrollVelocity == 0) {
                this.scrollAccel = 2;
            }
            this.scrollVelocity -= (selected - (this.firstVisibleRow + shownRows) + 1) * this.scrollStep;
            this.firstVisibleRow = selected - shownRows + 1;
        }
        // The easing step starts at 2 and doubles each frame. With a 40 px step and velocity -40,
        // the offset moves 2, 4, 8 and 16; the next step of 32 overshoots by 22, which is added
        // back. The list ends exactly 40 px lower after five frames.
        if (this.scrollVelocity != 0) {
            if (this.scrollVelocity < 0) {
                this.scrollVelocity += this.scrollAccel;
                this.scrollOffsetY -= this.scrollAccel;
                if (this.scrollVelocity > 0) {
                    this.scrollOffsetY += this.scrollVelocity;
                    this.scrollVelocity = 0;
                }
            }
            else if (this.scrollVelocity > 0) {
                this.scrollVelocity -= this.scrollAccel;
                this.scrollOffsetY += this.scrollAccel;
                if (this.scrollVelocity < 0) {
                    this.scrollOffsetY += this.scrollVelocity;
                    this.scrollVelocity = 0;
                }
            }
            this.scrollAccel += this.scrollAccel;
        }
        // Rows are laid out from the panel top plus the scroll offset. Rows wholly above the clip
        // only advance rowY, and rows at or below its bottom are not drawn.
        int rowY = top + this.scrollOffsetY;
        TileMapRenderer.pushClip(0, this.touchY + this.headerRect[1], width, this.headerRect[3] - this.headerRect[1]);
        for (int i = 0; i < this.visibleRows; ++i) {
            if (this.rowHeight + rowY <= this.touchY + this.headerRect[1]) {
                rowY += scrollStep;
            }
            else if (rowY < this.touchY + this.headerRect[3]) {
                // Frame is the row's enabled value from column 2, plus 1 for the selected row when
                // state is non-zero.
                final int frame = state == 0 ? selectionMenu.items[i][2] : (selected == i ? 1 : 0) + selectionMenu.items[i][2];
                TileMapRenderer.animateFrame(sizes[3], frame, left, rowY);
                GameSession.stages[0].drawText(LocalizedStrings.get("T" + selectionMenu.items[i][0]), centerX, rowY + halfRow, 3);
                rowY += scrollStep;
            }
        }
        TileMapRenderer.popClip();
    }

    /**
     * Horizontal variant that shows one entry at a time. firstVisibleRow follows the selection
     * directly, and the list slides by scrollStep (the header width) per entry, with the same
     * doubling ease applied to scrollOffsetX.
     */
    protected void drawScrollListHorizontal(final SelectionMenu selectionMenu, final int state) {
        final int left = selectionMenu.bounds[0];
        final int top = selectionMenu.bounds[1];
        final int textY = (this.rowHeight >> 1) + top + LayoutConfig.getTableValue(93);
        final int halfWidth = this.scrollWidth >> 1;
        final int scrollStep = this.scrollStep;
        final int selected = selectionMenu.selected;
        // With no selection (-1) the scroll position stays as it is.
        if (selected >= 0) {
            if (selected < this.firstVisibleRow) {
                if (this.scrollVelocity == 0) {
                    this.scrollAccel = 2;
                }
                if (selected - this.firstVisibleRow == this.visibleRows - 1) {
                    this.scrollVelocity += this.scrollStep;
                }
                else {
                    this.scrollVelocity += (this.firstVisibleRow - selected) * this.scrollStep;
                }
                this.firstVisibleRow = selected;
            }
            else if (selected > this.firstVisibleRow) {
                if (this.scrollVelocity == 0) {
                    this.scrollAccel = 2;
                }
                this.scrollVelocity -= (selected - this.firstVisibleRow) * this.scrollStep;
                this.firstVisibleRow = selected;
            }
        }
        if (this.scrollVelocity != 0) {
            if (this.scrollVelocity < 0) {
                this.scrollVelocity += this.scrollAccel;
                this.scrollOffsetX -= this.scrollAccel;
                if (this.scrollVelocity > 0) {
                    this.scrollOffsetX += this.scrollVelocity;
                    this.scrollVelocity = 0;
                }
            }
            else if (this.scrollVelocity > 0) {
                this.scrollVelocity -= this.scrollAccel;
                this.scrollOffsetX += this.scrollAccel;
                if (this.scrollVelocity < 0) {
                    this.scrollOffsetX += this.scrollVelocity;
                    this.scrollVelocity = 0;
                }
            }
            this.scrollAccel += this.scrollAccel;
        }
        // Columns left of the clip only advance. Text is centred on each column at mid-row height
        // plus layout value 93.
        int columnX = left + this.scrollOffsetX;
        TileMapRenderer.pushClip(this.touchX + this.headerRect[0], 0, this.headerRect[2] - this.headerRect[0], height);
        for (int i = 0; i < this.visibleRows; ++i) {
            if (this.scrollWidth + columnX <= this.touchX + this.headerRect[0]) {
                columnX += scrollStep;
            }
            else if (columnX < this.touchX + this.headerRect[2]) {
                int frame = selectionMenu.items[i][2];
                // An enabled entry (frame 1) uses frame 2 while this.selected is 2.
                if (frame == 1 && this.selected == 2) {
                    ++frame;
                }
                TileMapRenderer.animateFrame(sizes[3], frame, columnX, top);
                GameSession.stages[0].drawText(LocalizedStrings.get("T" + selectionMenu.items[i][0]), columnX + halfWidth, textY, 3);
                columnX += scrollStep;
            }
        }
        TileMapRenderer.popClip();
    }

    /**
     * Layout value 38 is the same switch buildLayout used to size the list.
     */
    protected void drawScrollDispatch(final SelectionMenu selectionMenu, final int state) {
        if (LayoutConfig.getTableValue(38) == 0) {
            this.drawScrollList(selectionMenu, state);
        }
        else {
            this.drawScrollListHorizontal(selectionMenu, state);
        }
    }

    @Override
    protected void drawItem(final LayoutBox box, final int state) {
        // Items are painted only on the main menu. Row 8 stays hidden without
        // LocalizedStrings.fullScreen even though it already sits off-screen.
        if (MontezumaMenuScreen.count == 2) {
            if (box instanceof ItemSprite) {
                if (((ItemSprite)box).startFrame != 8 || LocalizedStrings.fullScreen) {
                    this.drawTextItem((ItemSprite)box, state);
                }
            }
            else if (box instanceof SelectionMenu) {
                this.drawScrollDispatch((SelectionMenu)box, state);
            }
        }
    }

    /**
     * Draws the scrolling language list of screen 8 in list layout. The cursor row is levelIndex -
     * 1, and the window holds menuVisibleCount rows, or every language if there are fewer. The
     * window follows the cursor with the same doubling ease as the main scroll list, then rows are
     * drawn inside clipRect with the cursor row in frame 1.
     */
    protected void drawLevelStrip() {
        final int languageCount = GameSession.languageCount;
        final int left = this.menuBounds[1][0];
        final int top = this.menuBounds[1][1];
        final int centerX = left + (this.menuBounds[1][2] - this.menuBounds[1][0] >> 1);
        final int halfRow = this.menuRowHeight >> 1;
        final int menuRowStep = this.menuRowStep;
        int menuVisibleCount;
        if (languageCount > this.menuVisibleCount) {
            menuVisibleCount = this.menuVisibleCount;
        }
        else {
            menuVisibleCount = languageCount;
        }
        final int selectedRow = MontezumaMenuScreen.levelIndex - 1;
        if (selectedRow < this.menuFirstRow) {
            if (this.menuScrollVelocity == 0) {
                this.menuScrollAccel = 2;
            }
            this.menuScrollVelocity += (this.menuFirstRow - selectedRow) * this.menuRowStep;
            this.menuFirstRow = selectedRow;
        }
        else if (selectedRow >= this.menuFirstRow + menuVisibleCount) {
            if (this.menuScrollVelocity == 0) {
                this.menuScrollAccel = 2;
            }
            this.menuScrollVelocity -= (selectedRow - (this.menuFirstRow + menuVisibleCount) + 1) * this.menuRowStep;
            this.menuFirstRow = selectedRow - menuVisibleCount + 1;
        }
        if (this.menuScrollVelocity != 0) {
            if (this.menuScrollVelocity < 0) {
                this.menuScrollVelocity += this.menuScrollAccel;
                this.menuScrollY -= this.menuScrollAccel;
                if (this.menuScrollVelocity > 0) {
                    this.menuScrollY += this.menuScrollVelocity;
                    this.menuScrollVelocity = 0;
                }
            }
            else if (this.menuScrollVelocity > 0) {
                this.menuScrollVelocity -= this.menuScrollAccel;
                this.menuScrollY += this.menuScrollAccel;
                if (this.menuScrollVelocity < 0) {
                    this.menuScrollY += this.menuScrollVelocity;
                    this.menuScrollVelocity = 0;
                }
            }
            this.menuScrollAccel += this.menuScrollAccel;
        }
        int rowY = top + this.menuScrollY;
        TileMapRenderer.pushClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
        for (int i = 0; i < languageCount; ++i) {
            if (this.menuRowHeight + rowY <= this.clipRect[1]) {
                rowY += menuRowStep;
            }
            else if (rowY < this.clipRect[1] + this.clipRect[3]) {
                int frame;
                if (MontezumaMenuScreen.levelIndex - 1 == i) {
                    frame = 1;
                }
                else {
                    frame = 0;
                }
                TileMapRenderer.animateFrame(sizes[5], frame, left, rowY);
                GameSession.stages[1].drawText(LocalizedStrings.languageNames[i], centerX, rowY + halfRow, 3);
                rowY += menuRowStep;
            }
        }
        TileMapRenderer.popClip();
    }

    /**
     * Paints screen 8. Geometry comes from image sizes[4] and is computed on the first call only.
     * Layout value 87 picks a fixed grid (0) or a scrolling list (1).
     */
    private void buildMenuLayout() {
        if (this.menuBounds == null) {
            this.menuImageId = sizes[4];
            final int[][] frameRects = TileMapRenderer.readHitboxes(this.menuImageId, 0);
            if (LayoutConfig.getTableValue(87) == 0) {
                // Grid mode centres the frame from hitbox 0, with fixed nudges for margins 6, 10
                // and 5.
                this.menuOffsetX = width - frameRects[0][0] >> 1;
                this.menuOffsetY = height - frameRects[0][1] >> 1;
                if (LayoutConfig.margin == 6) {
                    this.menuOffsetX -= 20;
                    this.menuOffsetY -= 14;
                }
                else if (LayoutConfig.margin == 10) {
                    this.menuOffsetX -= 21;
                }
                else if (LayoutConfig.margin == 5) {
                    this.menuOffsetX -= 13;
                }
            }
            else {
                // In list mode, hitbox 0 gives the frame size used for centring and hitboxes 1 and
                // 2 place the arrows. The clip spans the frame width, from the top of hitbox 3 to
                // the bottom of hitbox 4.
                final int frameWidth = frameRects[0][2];
                final int frameHeight = frameRects[0][3];
                final int frameX = width - frameWidth >> 1;
                final int frameY = height - frameHeight >> 1;
                this.menuCount = frameRects[1][0] + frameX;
                this.menuY1 = frameRects[1][1] + frameY;
                this.menuX2 = frameRects[2][0] + frameX;
                this.menuY2 = frameRects[2][1] + frameY;
                this.clipRect = new int[4];
                this.clipRect[0] = frameX;
                this.clipRect[1] = frameY + frameRects[3][1];
                this.clipRect[2] = width - frameX * 2;
                this.clipRect[3] = frameRects[4][3] - frameRects[3][1];
                this.menuOffsetX = width - frameRects[0][2] >> 1;
                this.menuOffsetY = height - frameRects[0][3] >> 1;
            }
            // Row rects from set 1 are moved by the frame offset into screen coordinates and
            // stored from index 1 on, leaving index 0 for the back button.
            final int[][] rowRects = TileMapRenderer.readHitboxes(this.menuImageId, 1);
            if (LayoutConfig.getTableValue(87) == 1) {
                this.menuVisibleCount = rowRects.length;
                this.menuRowHeight = rowRects[0][3] - rowRects[0][1];
                this.menuRowStep = rowRects[1][1] - rowRects[0][1];
            }
            final int length = rowRects.length;
            this.menuBounds = new int[length + 1][4];
            this.menuCenters = new int[length + 1][];
            for (int i = 0; i < length; ++i) {
                this.menuBounds[i + 1][0] = rowRects[i][0] + this.menuOffsetX;
                this.menuBounds[i + 1][1] = rowRects[i][1] + this.menuOffsetY;
                this.menuBounds[i + 1][2] = rowRects[i][2] + this.menuOffsetX;
                this.menuBounds[i + 1][3] = rowRects[i][3] + this.menuOffsetY;
                // Centres exist only for rows that hold a language; MathUtil.findNearest moves
                // between them in grid mode.
                if (i < GameSession.languageCount) {
                    this.menuCenters[i + 1] = new int[] { this.menuBounds[i + 1][0] + (this.menuBounds[i + 1][2] - this.menuBounds[i + 1][0] >> 1), this.menuBounds[i + 1][1] + (this.menuBounds[i + 1][3] - this.menuBounds[i + 1][1] >> 1) };
                }
            }
            // menuBounds[0] is the back button taken from backRects, so hit tests return 0 for
            // back and 1..n for the languages. backRects is read in resolveValue for id 8, and
            // onHide calls renderMap before this method.
            this.menuBounds[0] = this.backRects[0];
        }
        if (LayoutConfig.getTableValue(87) == 0) {
            final int languageCount = GameSession.languageCount;
            for (int j = 1; j <= languageCount; ++j) {
                int frame;
                // With GameSession.fastPuzzleEnabled the highlight follows selected; otherwise it
                // follows the key cursor levelIndex.
                if (!GameSession.fastPuzzleEnabled) {
                    frame = MontezumaMenuScreen.levelIndex == j ? 1 : 0;
                }
                else {
                    frame = j == selected ? 1 : 0;
                }
                TileMapRenderer.animateFrame(sizes[5], frame, this.menuBounds[j][0], this.menuBounds[j][1]);
                final int centerX = this.menuBounds[j][0] + (this.menuBounds[j][2] - this.menuBounds[j][0] >> 1);
                final int centerY = this.menuBounds[j][1] + (this.menuBounds[j][3] - this.menuBounds[j][1] >> 1);
                GameSession.stages[1].drawText(LocalizedStrings.languageNames[j - 1], centerX, centerY, 3);
            }
        }
        else {
            // The arrows show only when rows are hidden above or below the window.
            if (this.menuFirstRow > 0) {
                TileMapRenderer.animateFrame(sizes[6], 0, this.menuCount, this.menuY1);
            }
            if (this.menuFirstRow + this.menuVisibleCount < GameSession.languageCount) {
                TileMapRenderer.animateFrame(sizes[6], 1, this.menuX2, this.menuY2);
            }
            TileMapRenderer.pushClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
            this.drawLevelStrip();
            TileMapRenderer.popClip();
        }
    }

    @Override
    public void onHide() {
        try {
            // On screen 0 the splash is drawn directly. Other screens draw their backgrounds, then
            // the page layout through renderMap, then the page's own extra drawing.
            if (MontezumaMenuScreen.count == 0) {
                int color;
                // The provider logo sits on the ProvColor background; later splashes sit on black.
                if (this.splashIndex == -1) {
                    color = LocalizedStrings.getInt("ProvColor", 0);
                }
                else {
                    color = 0;
                }
                TileMapRenderer.clearScreen(color);
                this.drawSplash();
            }
            else {
                if (MontezumaMenuScreen.count == 1) {
                    TileMapRenderer.clearScreen(0);
                }
                // Layout value 108 adds the shared background on every page except loading and the
                // main menu.
                if (LayoutConfig.getTableValue(108) == 1 && MontezumaMenuScreen.count != 1 && MontezumaMenuScreen.count != 2) {
                    TileMapRenderer.drawImage(GameSession.bgImage, 0, 0, 0);
                }
                if (LayoutConfig.enabled && MontezumaMenuScreen.count == 2 && GameSession.menuBackImage != null) {
                    TileMapRenderer.drawImage(GameSession.menuBackImage, 0, 0, 0);
                }
                TileMapRenderer.renderMap(this, MontezumaMenuScreen.count);
                if (MontezumaMenuScreen.count == 2) {
                    if (!this.built) {
                        this.buildLayout();
                        this.built = true;
                    }
                }
                else if (MontezumaMenuScreen.count == 5) {
                    if (GameSession.feature63) {
                        this.drawCredits();
                    }
                    else if (GameSession.drawBoxEnabled) {
                        this.drawTitleCard();
                    }
                    if (LocalizedStrings.debugMode && this.featureRects != null) {
                        int frame;
                        if (selected == 1) {
                            frame = 1;
                        }
                        else {
                            frame = 0;
                        }
                        // The debug button uses frame 1 while selected is 1, the value onPressAt
                        // assigns to a hit on it.
                        TileMapRenderer.animateFrame(LayoutConfig.lineHeight + 2000, frame, this.featureRects[0][0], this.featureRects[0][1]);
                    }
                }
                else if (MontezumaMenuScreen.count == 8) {
                    this.buildMenuLayout();
                }
            }
        }
        catch (Exception ex) {
            // Exceptions are logged and the rest of that frame is dropped, so painting continues
            // on the next call.
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpdate() {
        // Particles are drawn here and moved in onPaint.
        if (MontezumaMenuScreen.count == 2) {
            this.drawParticles();
        }
    }

    @Override
    public void onPaint() {
        // Runs once per tick. It advances the ad panel, the login transition, the splash timer,
        // the loading bar and the main-menu particles.
        if (MontezumaMenuScreen.count == 2 && adsActive()) {
            MontezumaMenuScreen.ads.update();
        }
        ++this.tickCount;
        // The tick that finds 0 opens the wait dialog and sets 1, the next tick sets 2, and the
        // third performs the login. The wait dialog is therefore on screen before the blocking
        // call runs.
        if (this.transitionTimer >= 0) {
            // Dialog transitions stay off while the login runs; layout value 78 decides whether
            // they come back.
            MenuItem2.transitionEnabled = false;
            if (this.transitionTimer == 0) {
                // The isStateActive check stops a kind-3 login, chained from kind 2 with the wait
                // dialog still up, from opening a second copy.
                if (!GameCanvas.isStateActive(11)) {
                    this.showDialog(11);
                }
                ++this.transitionTimer;
            }
            else if (this.transitionTimer >= 2) {
                this.transitionTimer = -1;
                MenuItem2.transitionEnabled = (LayoutConfig.getTableValue(78) == 1);
                if (this.transitionKind == 1) {
                    // menuDisabled stays raised during the login and is lowered once the result
                    // dialog is shown.
                    GameSession.menuDisabled = true;
                    MontezumaMenuScreen.errorCode = Account2.login(true);
                    MontezumaMenuScreen.errorCode = GameSession.normalizeTile(MontezumaMenuScreen.errorCode);
                    this.refreshButtonStates();
                    GameCanvas.restorePreviousState();
                    this.showDialog(9);
                    GameSession.menuDisabled = false;
                }
                else if (this.transitionKind == 2) {
                    GameSession.menuDisabled = true;
                    MontezumaMenuScreen.errorCode = Account2.login();
                    MontezumaMenuScreen.errorCode = GameSession.normalizeTile(MontezumaMenuScreen.errorCode);
                    if (MontezumaMenuScreen.errorCode == 9191) {
                        GameSession.menuDisabled = false;
                        GameCanvas.restorePreviousState();
                        this.showDialog(1);
                    }
                    else if (MontezumaMenuScreen.errorCode == 0) {
                        // A kind-2 success keeps the wait dialog up and restarts the timer for a
                        // kind-3 login.
                        this.transitionTimer = 0;
                        this.transitionKind = 3;
                    }
                    else {
                        GameCanvas.restorePreviousState();
                        this.showDialog(9);
                        GameSession.menuDisabled = false;
                    }
                }
                else if (this.transitionKind == 3) {
                    GameSession.menuDisabled = true;
                    MontezumaMenuScreen.errorCode = Account2.login(true);
                    MontezumaMenuScreen.errorCode = GameSession.normalizeTile(MontezumaMenuScreen.errorCode);
                    this.refreshButtonStates();
                    GameCanvas.restorePreviousState();
                    this.showDialog(9);
                    GameSession.menuDisabled = false;
                }
            }
            else {
                ++this.transitionTimer;
            }
        }
        else if (MontezumaMenuScreen.count == 0) {
            // Each splash lasts GameSession.maxEnergy ticks, so the timeout is reached after the
            // provider logo, if present, and startLives further splashes.
            if (this.tickCount >= MontezumaMenuScreen.providerTimeout) {
                this.setScreen(1);
            }
        }
        else if (MontezumaMenuScreen.count == 1) {
            // GameSession.lastTimeMs is added every tick; at 2000 the bar is full and startup moves
            // on.
            this.loadTicks = (int) (this.loadTicks + GameSession.lastTimeMs);
            if (this.loadTicks >= 2000) {
                this.loadTicks = 2000;
                this.progress = 100;
                // If Bootstrap restores an earlier award state, startup stops here. Otherwise a
                // pending automatic language choice opens screen 8 first; else the main menu opens
                // and the license data is checked. handleMenuAction repeats this second part once
                // a language is picked.
                if (!Bootstrap.restoreAwardState()) {
                    if (GameSession.languageAutoSet) {
                        this.setScreen(8);
                    }
                    else {
                        this.setScreen(2);
                        if (NameInputScreen.verifyEntry(LocalizedStrings.strings, new String(LicenseKeys.nameChunks[0]), LicenseKeys.secret)) {
                            initAds();
                            this.showDialog(2);
                        }
                        else {
                            LocalizedStrings.checkValues[4] = Account2.computeCheck(LocalizedStrings.strings, new String(LicenseKeys.nameChunks[0]), LicenseKeys.secret);
                            initAds();
                            if (GameSession.defaultProfileCreated) {
                                GameSession.showHelp();
                            }
                            else {
                                MontezumaMenuScreen.loginFailed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Percentage in fixed point: 500 ms gives (500 << 12) * 100 / 2000 >> 12 = 25.
                // loadTicks stays below 2000 here, so the product stays within int range.
                this.progress = (this.loadTicks << 12) * 100 / 2000 >> 12;
            }
        }
        else {
            if (MontezumaMenuScreen.count == 2) {
                if (MontezumaMenuScreen.loginFailed) {
                    this.showDialog(3);
                    MontezumaMenuScreen.loginFailed = false;
                    MontezumaMenuScreen.introPlayed = false;
                }
                this.updateParticles();
            }
            // suppressInput lasts for a single paint pass.
            this.suppressInput = false;
        }
    }

    /**
     * Rolls the credits upwards through bannerRects[0]. Lines are drawn only while they overlap
     * the area. bannerY drops by GameSession.tssLevel per frame and goes back to the sentinel once the
     * last line passes the top, which restarts the roll from the bottom.
     */
    private void drawCredits() {
        // The first call after a reset starts the roll just below the visible area.
        if (this.bannerY == -50000) {
            this.bannerY = this.bannerRects[0][1] + this.bannerRects[0][3];
        }
        final BitmapFont[] stages = GameSession.stages;
        TileMapRenderer.pushClip(this.bannerRects[0][0], this.bannerRects[0][1], this.bannerRects[0][2], this.bannerRects[0][3]);
        final int length = this.bannerItemIds.length;
        int lineHeight = 0;
        int offset = 0;
        for (int i = 0; i < length; ++i) {
            // Line height comes from layout values 54..57 by type. It is added to offset even for
            // lines that are not drawn, so offset ends as the total height of the roll.
            if (this.bannerItemTypes[i] == 0) {
                lineHeight = LayoutConfig.getTableValue(54);
            }
            else if (this.bannerItemTypes[i] == 1) {
                lineHeight = LayoutConfig.getTableValue(55);
            }
            else if (this.bannerItemTypes[i] == 2) {
                lineHeight = LayoutConfig.getTableValue(56);
            }
            else if (this.bannerItemTypes[i] == 3) {
                lineHeight = LayoutConfig.getTableValue(57);
            }
            if (this.bannerY + offset + lineHeight >= this.bannerRects[0][1] && this.bannerY + offset <= this.bannerRects[0][1] + this.bannerRects[0][3]) {
                if (this.bannerItemTypes[i] != 3) {
                    stages[LayoutConfig.getTableValue(this.bannerItemSlots[i])].drawText(LocalizedStrings.get("T" + this.bannerItemIds[i]), width >> 1, this.bannerY + offset, 17);
                }
                else {
                    // Image lines draw the captured logo centred using the width of banner rect 1.
                    TileMapRenderer.animateFrame(this.pendingTouchRect, 0, width - (this.bannerRects[1][2] - this.bannerRects[1][0]) >> 1, this.bannerY + offset);
                }
            }
            offset += lineHeight;
        }
        TileMapRenderer.popClip();
        // The roll moves up GameSession.tssLevel pixels per frame.
        this.bannerY -= GameSession.tssLevel;
        if (this.bannerY + offset < this.bannerRects[0][1]) {
            this.bannerY = -50000;
        }
    }

    /**
     * Draws a fixed title card in the banner area: title T237, a logo, subtitle T238 and the
     * wrapped TABO text. Gaps shrink on margin 11. Otherwise the title sits 100 px below the area
     * top, the logo 55 px lower, the subtitle 100 px below the logo and the text 40 px below that.
     */
    private void drawTitleCard() {
        TileMapRenderer.pushClip(this.bannerRects[0][0], this.bannerRects[0][1], this.bannerRects[0][2], this.bannerRects[0][3]);
        final int titleY = this.bannerRects[0][1] + ((LayoutConfig.margin == 11) ? 60 : 100);
        GameSession.stages[0].drawText(LocalizedStrings.get("T237"), width >> 1, titleY, 17);
        final int logoY = titleY + ((LayoutConfig.margin == 11) ? 45 : 55);
        final int[][] logoRects = TileMapRenderer.readHitboxes(this.pendingTouchRect, 0);
        final int logoWidth = logoRects[0][2] - logoRects[0][0];
        TileMapRenderer.animateFrame(24, 0, width - logoWidth >> 1, logoY);
        final int subtitleY = logoY + ((LayoutConfig.margin == 11) ? 80 : 100);
        GameSession.stages[4].drawText(LocalizedStrings.get("T238"), width >> 1, subtitleY, 17);
        final int textY = subtitleY + ((LayoutConfig.margin == 11) ? 30 : 40);
        TileMapRenderer.drawWrappedText(LocalizedStrings.get("TABO"), 4, width >> 1, textY, 1, this.bannerRects[0][2], LayoutConfig.margin != 11 ? 5 : 3);
        TileMapRenderer.popClip();
    }

    /**
     * Linear search over this device's option page ids; the result picks which rect table the
     * handlers and resolveValue use.
     */
    private boolean isOptionScreen(final int screen) {
        boolean found = false;
        for (int i = 0; i < this.optionCount; ++i) {
            if (screen == this.optionIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean isLevelScreen(final int screen) {
        boolean found = false;
        for (int i = 0; i < this.levelCount; ++i) {
            if (screen == this.levelIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public int resolveValue(final int id, final int part, int frame, final int[] params) {
        // renderMap calls this for each part of page id. The return is the frame to draw, or -1 to
        // skip the part, and params[1] and params[2] may be rewritten to move it. params[0] is the
        // part's image, which also supplies the hitbox tables read here on first use.
        final int offsetX = GameSession.offsetX;
        final int offsetY = GameSession.offsetY;
        // starts as the layout scale, ends as the frame to draw (-1 draws nothing)
        int result = GameSession.smallLayout;
        int visible = 1;
        // Loading page part 0 is the background, drawn here in frame 2 * smallLayout, plus 1 when
        // ILANG is set; smallLayout 1 with ILANG set gives frame 3. The bar rect is read from set
        // smallLayout + 4 and moved down by offsetY plus the short-screen shift.
        if (id == 1 && part == 0) {
            int shift = 0;
            if (LayoutConfig.margin == 12 && GameCanvas.screenHeight < 600) {
                shift = GameCanvas.screenHeight - 600;
            }
            if (this.leftRects == null) {
                this.leftRects = TileMapRenderer.readHitboxes(params[0], result + 4);
                this.leftRects[0][1] += offsetY + shift;
            }
            frame = (result << 1) + ((LocalizedStrings.getInt("ILANG", 0) != 0) ? 1 : 0);
            TileMapRenderer.animateFrame(params[0], frame, params[1], shift + (params[2] + offsetY));
            visible = 0;
        }
        else if (id == 1 && part == 1) {
            // Part 1 is the bar, clipped to progress percent of the bar rect's width: a 200 px bar
            // at 25 shows 50 px.
            TileMapRenderer.animateFrameOffset(params[0], frame, this.leftRects[0][0], this.leftRects[0][1], (this.leftRects[0][2] - this.leftRects[0][0]) * this.progress / 100, -1, -1);
            visible = 0;
        }
        else if (id == 2) {
            // On the main menu page, part 2 is the header, shifted left by the base-to-screen
            // width difference. Part 4 takes the save's level as frame and part 5 sets renderer
            // bank 0 once. Parts 3 and 8 are hidden.
            if (LayoutConfig.enabled && params[0] == 3) {
                visible = 0;
            }
            if (part == 2) {
                params[1] -= GameCanvas.baseWidth - GameCanvas.screenWidth;
                TileMapRenderer.animateFrame(params[0], 0, params[1], params[2]);
                if (LayoutConfig.getTableValue(0) == 1) {
                    this.touchX = params[1];
                    this.touchY = params[2];
                    TileMapRenderer.animateFrame(params[0], 2, params[1], params[2]);
                    TileMapRenderer.animateFrame(params[0], 3, params[1], params[2]);
                }
                visible = 0;
            }
            else if (part == 3) {
                visible = 0;
            }
            else if (part == 4) {
                frame = GameSession.activeSave.level;
            }
            else if (part == 5) {
                visible = 0;
                if (TileMapRenderer.bankIds[0] < 0) {
                    TileMapRenderer.setBankZero(params[0]);
                }
            }
            else if (part == 8) {
                visible = 0;
            }
        }
        // Main rects are read only on the part named by layout value 99. Rect 0 is anchored to the
        // bottom-right corner: a 60x40 rect on a 480x800 screen becomes 420, 760, 480, 800. Rows 1
        // onward move down by offsetY.
        if (id == 3 && part == LayoutConfig.getTableValue(99) && this.mainRects == null) {
            this.mainRects = TileMapRenderer.readHitboxes(params[0], result);
            this.mainRects[0][0] = width - (this.mainRects[0][2] - this.mainRects[0][0]);
            this.mainRects[0][2] = width;
            this.mainRects[0][1] = height - (this.mainRects[0][3] - this.mainRects[0][1]);
            this.mainRects[0][3] = height;
            MathUtil.offsetRects(this.mainRects, 1, 0, offsetY);
            this.mainRectsHi = TileMapRenderer.readRegionRects(params[0], result + 2, params[1], params[2]);
            this.mainRectsHi[0][1] += offsetY;
            this.pageRect = new int[] { this.mainRects[9][0], this.mainRects[9][1], this.mainRects[9][2], this.mainRects[9][3] };
            // suppressInput lasts until the next onPaint. When the rects were read on a part other
            // than 0, describe therefore draws no text during this pass.
            this.suppressInput = (part != 0);
        }
        else if (id == this.optionIds[0] && part == 0 && this.subRects == null) {
            // Read only while the first option page draws; every later option page reuses these
            // rects. Rows move up on short margin-12 screens, by 120 px on a 480 px screen, and
            // down by twice offsetY elsewhere.
            this.subRects = TileMapRenderer.readHitboxes(params[0], result);
            this.subRects[0][0] = width - (this.subRects[0][2] - this.subRects[0][0]);
            this.subRects[0][2] = width;
            this.subRects[0][1] = height - (this.subRects[0][3] - this.subRects[0][1]);
            this.subRects[0][3] = height;
            if (LayoutConfig.margin == 12 && GameCanvas.screenHeight < 600) {
                MathUtil.offsetRects(this.subRects, 1, 0, GameCanvas.screenHeight - 600);
            }
            else {
                MathUtil.offsetRects(this.subRects, 1, 0, offsetY * 2);
            }
            this.subRectsHi = TileMapRenderer.readRegionRects(params[0], result + 2, params[1], params[2]);
            this.subRectsHi[0][1] += offsetY;
        }
        else if (id == 5 && part == 0 && this.optRects == null) {
            this.optRects = TileMapRenderer.readHitboxes(params[0], result);
            // The debug button is sized from the raw rect before rect 0 is re-anchored below, and
            // it sits flush with the bottom edge.
            if (LocalizedStrings.debugMode) {
                if (this.featureRects == null) {
                    this.featureRects = new int[1][4];
                    this.featureRects[0][0] = width - this.optRects[0][2];
                    this.featureRects[0][1] = height - (this.optRects[0][3] - this.optRects[0][1]);
                    this.featureRects[0][2] = this.featureRects[0][0] + this.optRects[0][2] - this.optRects[0][0];
                    this.featureRects[0][3] = height;
                }
            }
            else {
                this.featureRects = null;
            }
            this.optRects[0][0] = width - (this.optRects[0][2] - this.optRects[0][0]);
            this.optRects[0][2] = width;
            this.optRects[0][1] = height - (this.optRects[0][3] - this.optRects[0][1]);
            this.optRects[0][3] = height;
            this.optRectsHi = TileMapRenderer.readRegionRects(params[0], result + 2, params[1], params[2]);
            this.optRectsHi[0][1] += offsetY;
            // Credits mode reads the banner from set 4. On margin 5 without localized text it is
            // widened by 15 px per side when it starts at x 20, or replaced by a fixed box
            // otherwise. It is then converted to x, y, width, height and moved down by offsetY.
            if (GameSession.feature63) {
                this.bannerRects = TileMapRenderer.readHitboxes(params[0], 4);
                if (LayoutConfig.margin == 5 && !GameSession.useLocalizedText) {
                    if (this.bannerRects[0][0] == 20) {
                        this.bannerRects[0][0] -= 15;
                        this.bannerRects[0][2] += 15;
                    }
                    else {
                        this.bannerRects[0][0] = 5;
                        this.bannerRects[0][1] = 55;
                        this.bannerRects[0][2] = 234;
                        this.bannerRects[0][3] = 283;
                    }
                }
                this.bannerRects[0][2] = this.bannerRects[0][2] - this.bannerRects[0][0];
                this.bannerRects[0][3] = this.bannerRects[0][3] - this.bannerRects[0][1];
                this.bannerRects[0][1] = this.bannerRects[0][1] + offsetY;
            }
            else if (GameSession.drawBoxEnabled) {
                // Title card mode insets the banner by the highlight origin on both sides: origin
                // 10, 20 on a 240x320 screen gives 10, 20, 220, 280.
                this.bannerRects = new int[1][4];
                this.bannerRects[0][0] = this.optRectsHi[0][0];
                this.bannerRects[0][1] = this.optRectsHi[0][1];
                this.bannerRects[0][2] = width - (this.optRectsHi[0][0] << 1);
                this.bannerRects[0][3] = height - (this.optRectsHi[0][1] << 1);
            }
        }
        else if (id == 8 && part == 0 && this.backRects == null) {
            this.backRects = TileMapRenderer.readHitboxes(params[0], result);
            this.backRects[0][0] = width - (this.backRects[0][2] - this.backRects[0][0]);
            this.backRects[0][2] = width;
            this.backRects[0][1] = height - (this.backRects[0][3] - this.backRects[0][1]);
            this.backRects[0][3] = height;
            MathUtil.offsetRects(this.backRects, 1, 0, offsetY);
            this.backRectsHi = TileMapRenderer.readRegionRects(params[0], result + 2, params[1], params[2]);
            this.backRectsHi[0][1] += offsetY;
        }
        else if (id == this.levelIds[0] && part == 0 && this.levelRects == null) {
            // Level pages share one table, read while the first level page draws, with the same
            // shifts as the option pages.
            this.levelRects = TileMapRenderer.readHitboxes(params[0], result);
            this.levelRects[0][0] = width - (this.levelRects[0][2] - this.levelRects[0][0]);
            this.levelRects[0][2] = width;
            this.levelRects[0][1] = height - (this.levelRects[0][3] - this.levelRects[0][1]);
            this.levelRects[0][3] = height;
            if (LayoutConfig.margin == 12 && GameCanvas.screenHeight < 600) {
                MathUtil.offsetRects(this.levelRects, 1, 0, GameCanvas.screenHeight - 600);
            }
            else {
                MathUtil.offsetRects(this.levelRects, 1, 0, offsetY * 2);
            }
            this.levelRectsHi = TileMapRenderer.readRegionRects(params[0], result + 2, params[1], params[2]);
            this.levelRectsHi[0][1] += offsetY;
        }
        // Until the main rects exist, no part of page 3 is drawn.
        if (id == 3 && this.mainRects == null) {
            result = -1;
        }
        else {
            final boolean optionScreen = this.isOptionScreen(id);
            final boolean levelScreen = this.isLevelScreen(id);
            if (id == 3 || id == 5 || id == 8 || optionScreen || levelScreen) {
                if (part != 1) {
                    // Part 3 is the corner button, placed at rect 0 of the page's table. It lights
                    // up only with GameSession.fastPuzzleEnabled and selected 0. On screen 8 it is
                    // hidden during the first run, when back is also blocked by the input
                    // handlers.
                    if (part == 3) {
                        if (GameSession.fastPuzzleEnabled && selected == 0) {
                            result = 1;
                        }
                        else {
                            result = 0;
                        }
                        if (id == 3) {
                            params[1] = this.mainRects[0][0];
                            params[2] = this.mainRects[0][1];
                        }
                        else if (optionScreen) {
                            params[1] = this.subRects[0][0];
                            params[2] = this.subRects[0][1];
                        }
                        else if (id == 5) {
                            params[1] = this.optRects[0][0];
                            params[2] = this.optRects[0][1];
                        }
                        else if (id == 8) {
                            if (GameSession.defaultProfileCreated) {
                                visible = 0;
                            }
                            else {
                                params[1] = this.backRects[0][0];
                                params[2] = this.backRects[0][1];
                            }
                        }
                        else if (levelScreen) {
                            params[1] = this.levelRects[0][0];
                            params[2] = this.levelRects[0][1];
                        }
                    }
                    else if (part == 2) {
                        // Part 2 is the highlight overlay at the page's Hi position. It takes
                        // frame 1 only on margin-6 screens narrower than 400 px.
                        if (LayoutConfig.margin == 6 && width < 400) {
                            result = 1;
                        }
                        else {
                            result = 0;
                        }
                        if (id == 3) {
                            params[1] = this.mainRectsHi[0][0];
                            params[2] = this.mainRectsHi[0][1];
                        }
                        else if (optionScreen) {
                            params[1] = this.subRectsHi[0][0];
                            params[2] = this.subRectsHi[0][1];
                        }
                        else if (id == 5) {
                            params[1] = this.optRectsHi[0][0];
                            params[2] = this.optRectsHi[0][1];
                        }
                        else if (id == 8) {
                            params[1] = this.backRectsHi[0][0];
                            params[2] = this.backRectsHi[0][1];
                        }
                        else if (levelScreen) {
                            params[1] = this.levelRectsHi[0][0];
                            params[2] = this.levelRectsHi[0][1];
                        }
                    }
                    else if (optionScreen) {
                        // On option pages, part 4 lights while selected is 1. Parts 5 and 6 are
                        // the previous and next arrows, hidden at the ends of the page list. Parts
                        // above 6 are shifted by the screen offsets.
                        if (part == 4) {
                            if (selected == 1) {
                                result = 1;
                            }
                            else {
                                result = 0;
                            }
                        }
                        else if (part == 5) {
                            if (this.optionIndex == 0) {
                                visible = 0;
                            }
                            else {
                                params[1] = this.subRects[2][0];
                            }
                            result = frame;
                        }
                        else if (part == 6) {
                            if (this.optionIndex == this.optionCount - 1) {
                                visible = 0;
                            }
                            else {
                                params[1] = this.subRects[3][0];
                            }
                            result = frame;
                        }
                        else if (part > 6) {
                            params[1] -= offsetX;
                            params[2] += offsetY;
                            result = frame;
                        }
                        else {
                            result = frame;
                        }
                    }
                    else if (part == 4 & id == 5) {
                        // On screen 5, part 4 is either captured as the logo image for the credits
                        // or title card, or positioned like other content with a margin-5 nudge.
                        if (GameSession.feature63 || GameSession.drawBoxEnabled) {
                            this.pendingTouchRect = params[0];
                            result = -1;
                        }
                        else {
                            params[1] -= offsetX;
                            params[2] += offsetY;
                            if (LayoutConfig.margin == 5) {
                                params[1] -= 15;
                            }
                            result = frame;
                        }
                    }
                    else if (id == 8 && (part == 4 || part == 5)) {
                        // Screen 8 parts 4 to 6 are hidden, because buildMenuLayout draws that
                        // content instead.
                        visible = 0;
                        result = frame;
                    }
                    else if (id == 8 && part == 6) {
                        visible = 0;
                        result = frame;
                    }
                    else if (levelScreen) {
                        // On level pages, parts 4 and 5 are the page arrows, part 6 shows the
                        // save's level as its frame, and part 7 moves back down by 600 - height on
                        // short margin-12 screens.
                        if (part == 4) {
                            if (this.levelPageIndex == 0) {
                                visible = 0;
                            }
                            else {
                                params[1] = this.levelRects[2][0];
                            }
                            result = frame;
                        }
                        else if (part == 5) {
                            if (this.levelPageIndex == this.levelCount - 1) {
                                visible = 0;
                            }
                            else {
                                params[1] = this.levelRects[3][0];
                            }
                            result = frame;
                        }
                        else if (part == 6) {
                            result = GameSession.activeSave.level;
                            params[1] -= offsetX;
                            params[2] += offsetY;
                        }
                        else {
                            if (part == 7) {
                                params[1] -= offsetX;
                                params[2] += offsetY;
                                if (LayoutConfig.margin == 12 && GameCanvas.screenHeight < 600) {
                                    params[2] += 600 - GameCanvas.screenHeight;
                                }
                            }
                            result = frame;
                        }
                    }
                    else {
                        result = frame;
                    }
                }
            }
            else {
                result = frame;
            }
            if (id == 3) {
                // Parts 4..7 are menu entries 1..4 at rects 1..4. The highlight follows
                // selected with GameSession.fastPuzzleEnabled, otherwise the key cursor menuSelection.
                // Entry 2 is hidden without vibration, and handleNavigation and onPressAt
                // skip it as well.
                if (part >= 4 && part <= 7) {
                    params[1] = this.mainRects[part - 3][0];
                    params[2] = this.mainRects[part - 3][1];
                    if (GameSession.fastPuzzleEnabled) {
                        result = selected == part - 3 ? 1 : 0;
                    }
                    else {
                        result = part - 3 == MontezumaMenuScreen.menuSelection ? 1 : 0;
                    }
                    if (!GameSession.vibrationEnabled && part == 5) {
                        visible = 0;
                    }
                }
                else if (part == 8) {
                    // Part 8 is the entry at rect 10. Part 9 (rect 5, settings[0]), part 10 (rect
                    // 6, settings[2]) and part 12 (rect 11, settings[1]) are toggles that show
                    // frame 0 when their setting is 1. Part 10 is also hidden without vibration.
                    params[1] = this.mainRects[10][0];
                    params[2] = this.mainRects[10][1];
                    if (GameSession.fastPuzzleEnabled) {
                        result = selected == 10 ? 1 : 0;
                    }
                    else {
                        result = 10 == MontezumaMenuScreen.menuSelection ? 1 : 0;
                    }
                }
                else if (part == 9) {
                    params[1] = this.mainRects[5][0];
                    params[2] = this.mainRects[5][1];
                    if (GameSession.settings[0] == 1) {
                        result = 0;
                    }
                    else {
                        result = 1;
                    }
                }
                else if (part == 10) {
                    params[1] = this.mainRects[6][0];
                    params[2] = this.mainRects[6][1];
                    if (GameSession.settings[2] == 1) {
                        result = 0;
                    }
                    else {
                        result = 1;
                    }
                    if (!GameSession.vibrationEnabled) {
                        visible = 0;
                    }
                }
                else if (part == 11) {
                    if (this.menuRectTable == null) {
                        this.menuRectTable = TileMapRenderer.readHitboxes(params[0], 0);
                    }
                    // volume sliders: the knob position follows the stored percentage
                    if (GameSession.feature72) {
                        params[1] = this.mainRects[9][0];
                        params[2] = this.mainRects[9][1];
                        TileMapRenderer.animateFrame(params[0], 1, params[1], params[2]);
                        final int knobFrame = GameSession.settings[0] == 1 ? 2 : 3;
                        // The knob offset is (track width - knob width) * volume / 100, so a 200
                        // px track, a 20 px knob and volume 50 give 90 px. The first knob uses
                        // frame 2 when settings[0] is 1 and frame 3 otherwise.
                        final int knobX = (this.mainRects[9][2] - this.mainRects[9][0] - this.menuRectTable[1][2]) * GameSession.settings[4] / 100;
                        TileMapRenderer.animateFrame(params[0], knobFrame, knobX + params[1], params[2]);
                        params[1] = this.mainRects[12][0];
                        params[2] = this.mainRects[12][1];
                        TileMapRenderer.animateFrame(params[0], 1, params[1], params[2]);
                        if (GameSession.settings[1] == 1) {
                            result = 2;
                        }
                        else {
                            result = 3;
                        }
                        final int secondKnobX = (this.mainRects[12][2] - this.mainRects[12][0] - this.menuRectTable[1][2]) * GameSession.settings[5] / 100;
                        TileMapRenderer.animateFrame(params[0], result, secondKnobX + params[1], params[2]);
                    }
                    visible = 0;
                }
                else if (part == 12) {
                    params[1] = this.mainRects[11][0];
                    params[2] = this.mainRects[11][1];
                    if (GameSession.settings[1] == 1) {
                        result = 0;
                    }
                    else {
                        result = 1;
                    }
                }
            }
            // A hidden part returns -1 whatever frame was picked above.
            if (visible == 0) {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public String describe(final int id, final int part, final int[] params) {
        // renderMap calls this for each text field. It returns text to draw or null, and may
        // rewrite params: params[0] indexes GameSession.stages, params[1] is a string id that -1
        // blanks, and params[2] and params[3] are the position.
        String text = null;
        // Font 2 is drawn with font 4.
        if (params[0] == 2) {
            params[0] = 4;
        }
        // Unless params[5] is 1 or 4, x moves left by offsetX.
        if (params[5] != 1 && params[5] != 4) {
            params[2] -= GameSession.offsetX;
        }
        if (!this.suppressInput && (id != 3 || this.mainRects != null)) {
            if (!GameSession.vibrationEnabled && params[1] == 9) {
                params[1] = -1;
                text = null;
            }
            else {
                final boolean levelScreen = this.isLevelScreen(id);
                if (id == 2 && part == 0) {
                    params[2] += GameSession.offsetX;
                    text = GameSession.activeSave.name;
                }
                else if (id == 3 && part >= 1 && part <= 4) {
                    // Labels for main rects 1..4 are centred in their rect. For a rect spanning y
                    // 100..140 with a 20 px font, y becomes 110.
                    params[2] = this.mainRects[part][0] + (this.mainRects[part][2] - this.mainRects[part][0] >> 1);
                    params[3] = this.mainRects[part][1] + (this.mainRects[part][3] - this.mainRects[part][1] - GameSession.stages[params[0]].getHeight() >> 1);
                }
                else if (id == 3 && part == 5) {
                    // With layout value 90 at 0, the caption at rect 7 and the player name at rect
                    // 8 are both blanked.
                    if (LayoutConfig.getTableValue(90) == 0) {
                        text = null;
                        params[1] = -1;
                    }
                    else {
                        params[0] = 4;
                        params[1] = 186;
                        params[2] = this.mainRects[7][0];
                        params[3] = this.mainRects[7][1] + (this.mainRects[7][3] - this.mainRects[7][1] - GameSession.stages[params[0]].getHeight() >> 1);
                    }
                }
                else if (id == 3 && part == 6) {
                    if (LayoutConfig.getTableValue(90) == 0) {
                        text = null;
                        params[1] = -1;
                    }
                    else {
                        params[0] = 4;
                        params[2] = this.mainRects[8][0];
                        params[3] = this.mainRects[8][1] + (this.mainRects[8][3] - this.mainRects[8][1] - GameSession.stages[params[0]].getHeight() >> 1);
                        text = GameSession.activeSave.name;
                    }
                }
                else if (id == 3 && part == 7) {
                    params[2] = this.mainRects[10][0] + (this.mainRects[10][2] - this.mainRects[10][0] >> 1);
                    params[3] = this.mainRects[10][1] + (this.mainRects[10][3] - this.mainRects[10][1] - GameSession.stages[params[0]].getHeight() >> 1);
                }
                else if (this.isOptionScreen(id) && part == 1) {
                    // Page counter: the second of three pages reads "2 / 3".
                    text = Integer.toString(this.optionIndex + 1) + " / " + Integer.toString(this.optionCount);
                }
                else if (levelScreen && part == 1) {
                    text = Integer.toString(this.levelPageIndex + 1) + " / " + Integer.toString(this.levelCount);
                }
                else if (levelScreen && part == 2) {
                    text = GameSession.activeSave.name;
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 0 && part == 9) {
                    // Statistics for level page 0. The rank text id is 106 plus questLevelCount /
                    // 40, so a count of 85 gives T108.
                    text = LocalizedStrings.get("T" + (GameSession.questLevelCount / 40 + 106));
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 0 && part == 10) {
                    text = MathUtil.formatDuration(GameSession.hintCount);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 0 && part == 11) {
                    text = Integer.toString(GameSession.goldCount);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 0 && part == 12) {
                    // Purchases are shown as a share of 64, so 16 gives 25%.
                    text = Integer.toString(GameSession.playerItems.totalPurchases * 100 / 64) + "%";
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 0 && part == 13) {
                    text = Integer.toString(GameSession.emptyTileCount);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 0 && part == 14) {
                    text = Integer.toString(GameSession.oneTileCount);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 0 && part == 15) {
                    text = Integer.toString(GameSession.twoTileCount);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 1 && part == 8) {
                    text = MathUtil.formatDuration(GameSession.elapsedSeconds);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 1 && part == 9) {
                    text = Integer.toString(GameSession.keyCount);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 1 && part == 10) {
                    text = Integer.toString(GameSession.endlessBestLevel);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 2 && part == 8) {
                    text = MathUtil.formatDuration(GameSession.deathCount);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 2 && part == 9) {
                    text = Integer.toString(GameSession.bonusCount);
                    params[3] += GameSession.offsetY;
                }
                else if (levelScreen && this.levelPageIndex == 2 && part == 10) {
                    // Levels are shown as a share of 40, so 10 gives 25%.
                    text = Integer.toString(GameSession.puzzleLevelCount * 100 / 40) + "%";
                    params[3] += GameSession.offsetY;
                }
                else {
                    // Every other field only moves down by offsetY.
                    params[3] += GameSession.offsetY;
                }
                // In credits or title card mode, every text part of screen 5 except part 0 is
                // blanked.
                if (id == 5 && (GameSession.feature63 || GameSession.drawBoxEnabled) && part > 0) {
                    text = null;
                    params[1] = -1;
                }
                if (id == 5 && !GameSession.feature63 && LayoutConfig.margin == 5 && (params[1] == 238 || params[1] == 239)) {
                    params[2] -= 15;
                }
            }
        }
        else {
            // While suppressInput is set, or page 3 has no rects yet, every field is blanked.
            params[1] = -1;
            text = null;
        }
        return text;
    }

    /**
     * Fills all five slots; needs the array allocated in init.
     */
    public void initParticles() {
        for (int i = 0; i < 5; ++i) {
            this.particles[i] = new Particle();
            this.resetParticle(this.particles[i]);
        }
    }

    /**
     * Respawns a particle just beyond a side edge. Horizontal speed is width/128 plus a random
     * part from MathUtil.randomInt(width >> 5), with a random sign. The particle starts up to 50
     * px outside the edge opposite its direction, at a random height, with a vertical speed built
     * the same way from the height. The last init argument is 4000 divided by the pixel length of
     * one unit step, in fixed point, over 1000.
     */
    public void resetParticle(final Particle particle) {
        // positions and speeds are in fixed point
        int speedX = MathUtil.toFixed((width >> 7) + MathUtil.randomInt(width >> 5));
        if (MathUtil.randomInt(20) < 10) {
            speedX = -speedX;
        }
        final int startX = speedX > 0 ? -MathUtil.toFixed(MathUtil.randomInt(50)) : MathUtil.toFixed(width + MathUtil.randomInt(50));
        int speedY = MathUtil.toFixed((height >> 7) + MathUtil.randomInt(height >> 5));
        if (MathUtil.randomInt(20) < 10) {
            speedY = -speedY;
        }
        final int startY = MathUtil.toFixed(MathUtil.randomInt(height));
        final int one = MathUtil.toFixed(1);
        final int stepX = MathUtil.fromFixed(MathUtil.mulFixed(speedX, one));
        final int stepY = MathUtil.fromFixed(MathUtil.mulFixed(speedY, one));
        final int speed = MathUtil.sqrt(stepY * stepY + stepX * stepX);
        particle.init(startX, startY, speedX, speedY, 0, 0, MathUtil.randomInt(3) * 10, 5, MathUtil.toFixed(4000 / speed) / 1000);
    }

    private void drawParticles() {
        if (this.cursorImageId < 0) {
            this.cursorImageId = sizes[8];
        }
        // Particles moving right use frames 5 and up, those moving left frames 0 and up, each
        // offset by the particle's own frame.
        for (int i = 0; i < 5; ++i) {
            final Particle particle = this.particles[i];
            final int x = MathUtil.fromFixed(particle.getX());
            final int y = MathUtil.fromFixed(particle.getY());
            final int frameBase = particle.getVelocityX() > 0 ? 5 : 0;
            TileMapRenderer.animateFrame(this.cursorImageId, frameBase + particle.getFrame(), x, y);
        }
    }

    private void updateParticles() {
        // Elapsed GameSession.lastTimeMs converted to fixed point and divided by 1000.
        final int step = MathUtil.toFixed((int) GameSession.lastTimeMs) / 1000;
        // Every particle moves by the elapsed time and is respawned once it drifts more than 50 px
        // outside the screen.
        for (int i = 0; i < 5; ++i) {
            final Particle particle = this.particles[i];
            particle.update(step);
            final int x = MathUtil.fromFixed(particle.getX());
            final int y = MathUtil.fromFixed(particle.getY());
            if (x < -50 || y < -50 || x > width + 50 || y > height + 50) {
                this.resetParticle(particle);
            }
        }
    }

    /**
     * Each splash stays for GameSession.maxEnergy frames. The provider logo is loaded by setScreen(0)
     * while splashIndex is -1; later splashes load on demand as /img/l<n>.png.
     */
    public void drawSplash() {
        if (this.splashImage == null) {
            this.loadSplash(this.splashIndex);
        }
        // The image is centred on screen.
        TileMapRenderer.drawImage(this.splashImage, width - this.splashImage.getWidth() >> 1, height - this.splashImage.getHeight() >> 1, 0);
        if (GameSession.feature77) {
            Bootstrap.drawFadeEdges(this.animFrame, TileMapRenderer.gfx);
        }
        ++this.animFrame;
        // After maxEnergy frames the index advances and the image is dropped, so the next draw
        // loads the next /img/l<n>.png.
        if (this.animFrame >= GameSession.maxEnergy) {
            ++this.splashIndex;
            this.animFrame = 0;
            this.splashImage = null;
        }
    }

    private void loadSplash(final int index) {
        try {
            this.splashImage = GameImage2.createImage("/img/l" + Integer.toString(index) + ".png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int percentOf(final int x) {
        // Maps pointer x to 0..100 along pageRect, clamped at both ends. With the track from 100
        // to 300, x 150 gives 25, x 50 gives 0 and x 400 gives 100.
        final int offset = (x < this.pageRect[0] ? this.pageRect[0] : x) - this.pageRect[0];
        final int range = this.pageRect[2] - this.pageRect[0];
        return (offset > range ? range : offset) * 100 / range;
    }

    /**
     * The ad panel sees the pointer first and takes it entirely while loaded. Otherwise the
     * touched item becomes selected, or -1 when that item is hidden or disabled; any valid hit
     * clicks and vibrates.
     */
    @Override
    public void onPressAt(final int x, final int y) {
        if (adsActive()) {
            MontezumaMenuScreen.ads.pressPointer(x, y);
            if (MontezumaMenuScreen.ads.isLoaded()) {
                return;
            }
        }
        if (MontezumaMenuScreen.count == 2) {
            super.onPressAt(x, y);
            // Row 8 cannot be selected without fullScreen, and a social icon whose slot is unset
            // cannot be selected either.
            if (selected == 8 && !LocalizedStrings.fullScreen) {
                selected = -1;
            }
            if (GameSession.socialNetAvailable && ((selected == 12 && ShareMenu.selectionSlots[0] == -1) || (selected == 13 && ShareMenu.selectionSlots[1] == -1) || (selected == 14 && ShareMenu.selectionSlots[2] == -1))) {
                selected = -1;
            }
        }
        else if (MontezumaMenuScreen.count == 3) {
            // Settings page hit test on the main rects. Entry 3 is dropped with a single language
            // and entry 2 without vibration, matching what resolveValue and handleNavigation skip.
            selected = TileMapRenderer.findBestRect(this.mainRects, x, y);
            if (GameSession.languageCount == 1 && selected == 3) {
                selected = -1;
            }
            if (!GameSession.vibrationEnabled && selected == 2) {
                selected = -1;
            }
            if (selected == 9) {
                // A slider is grabbed only while it is switched on and the press lands within 10
                // percent of its knob. onMove then stores the position.
                if (GameSession.feature72 && GameSession.settings[0] == 1) {
                    final int percent = this.percentOf(x);
                    final int distance = GameSession.settings[4] - percent;
                    if (distance > -10 && distance < 10) {
                        this.pendingAction = true;
                    }
                }
            }
            else if (selected == 12 && GameSession.feature72 && GameSession.settings[1] == 1) {
                final int percent = this.percentOf(x);
                final int distance = GameSession.settings[5] - percent;
                if (distance > -10 && distance < 10) {
                    this.pendingAction = true;
                }
            }
        }
        else if (this.isOptionScreen(MontezumaMenuScreen.count)) {
            // Page arrows act on press: rect 2 pages back through navigateOptions(1) and rect 3
            // forward through navigateOptions(0). At the first or last page the press is
            // unselected, so there is no click sound, but the page is still reloaded.
            selected = TileMapRenderer.findBestRect(this.subRects, x, y);
            if (selected == 2) {
                if (MontezumaMenuScreen.count == this.optionIds[0]) {
                    selected = -1;
                }
                this.navigateOptions(1);
            }
            else if (selected == 3) {
                if (MontezumaMenuScreen.count == this.optionIds[this.optionCount - 1]) {
                    selected = -1;
                }
                this.navigateOptions(0);
            }
        }
        else if (MontezumaMenuScreen.count == 5) {
            // Screen 5 hit test. A miss falls through to the debug button, which reports as 1.
            selected = TileMapRenderer.findBestRect(this.optRects, x, y);
            if (selected == -1 && LocalizedStrings.debugMode && this.featureRects != null) {
                selected = ((TileMapRenderer.findBestRect(this.featureRects, x, y) != 0) ? -1 : 1);
            }
        }
        else if (MontezumaMenuScreen.count != 6 && MontezumaMenuScreen.count != 7) {
            // Screens 6 and 7 take no touch input here.
            if (MontezumaMenuScreen.count == 8) {
                // The back button is tried first, then menuBounds, whose entry 0 is the same back
                // rect and entries 1..n the languages. Back is refused while
                // GameSession.defaultProfileCreated is set.
                selected = TileMapRenderer.findBestRect(this.backRects, x, y);
                if (selected < 0) {
                    selected = TileMapRenderer.findBestRect(this.menuBounds, x, y);
                }
                if (selected == 0 && GameSession.defaultProfileCreated) {
                    selected = -1;
                }
            }
            else if (this.isLevelScreen(MontezumaMenuScreen.count)) {
                selected = TileMapRenderer.findBestRect(this.levelRects, x, y);
                if (selected == 2) {
                    if (MontezumaMenuScreen.count == this.levelIds[0]) {
                        selected = -1;
                    }
                    this.navigateLevels(1);
                }
                else if (selected == 3) {
                    if (MontezumaMenuScreen.count == this.levelIds[this.levelCount - 1]) {
                        selected = -1;
                    }
                    this.navigateLevels(0);
                }
            }
        }
        if (selected >= 0) {
            GameSession.playSound(0);
            GameSession.vibrateIfEnabled();
        }
    }

    /**
     * Moves a grabbed slider to the dragged position.
     */
    @Override
    public void onMove(final int x, final int y) {
        if (adsActive()) {
            MontezumaMenuScreen.ads.releasePointer(x, y);
            if (MontezumaMenuScreen.ads.isLoaded()) {
                return;
            }
        }
        // Dragging writes the new percentage straight through applySettings and keeps the other
        // three values.
        if (MontezumaMenuScreen.count == 3 && this.pendingAction) {
            if (selected == 9) {
                GameSession.applySettings(GameSession.settings[0] == 1, GameSession.settings[1] == 1, this.percentOf(x), GameSession.settings[5]);
            }
            else if (selected == 12) {
                GameSession.applySettings(GameSession.settings[0] == 1, GameSession.settings[1] == 1, GameSession.settings[4], this.percentOf(x));
            }
        }
    }

    /**
     * Items fire here only while the pointer is still over the item chosen on press. selected
     * is cleared at the end in every case.
     */
    @Override
    public void onReleaseAt(final int x, final int y) {
        if (adsActive()) {
            MontezumaMenuScreen.ads.movePointer(x, y);
            if (MontezumaMenuScreen.ads.isLoaded()) {
                return;
            }
        }
        if (MontezumaMenuScreen.count == 2) {
            super.onReleaseAt(x, y);
            if (selected == 8 && !LocalizedStrings.fullScreen) {
                selected = -1;
            }
        }
        else if (MontezumaMenuScreen.count == 3) {
            // A release outside the pressed rect cancels; otherwise the entry runs through
            // handleMenuAction.
            if (TileMapRenderer.findBestRect(this.mainRects, x, y) != selected) {
                selected = -1;
            }
            if (selected != -1) {
                this.handleMenuAction(selected);
            }
        }
        else if (this.isOptionScreen(MontezumaMenuScreen.count)) {
            if (TileMapRenderer.findBestRect(this.subRects, x, y) != selected) {
                selected = -1;
            }
            // Corner button 0 goes back, and 1 moves on to screen 5.
            if (selected == 0) {
                this.navigateOptions(6);
            }
            else if (selected == 1) {
                this.navigateOptions(8);
            }
        }
        else if (MontezumaMenuScreen.count == 5) {
            int hit = TileMapRenderer.findBestRect(this.optRects, x, y);
            if (hit == -1 && LocalizedStrings.debugMode && this.featureRects != null) {
                if (TileMapRenderer.findBestRect(this.featureRects, x, y) == 0) {
                    hit = 1;
                }
                else {
                    hit = -1;
                }
            }
            if (hit != selected) {
                selected = -1;
            }
            // Entry 0 either opens the DDMGU link directly with the menu disabled, or moves to
            // screen 4. Entry 1 runs the debug update check.
            if (selected == 0) {
                if (GameSession.moreGamesDirect) {
                    GameSession.menuDisabled = true;
                    GameSession.inTransition = true;
                    GameCanvas.checkFeature(LocalizedStrings.get("DDMGU"));
                    Gamelet.instance.setPaused(false);
                }
                else {
                    this.setScreen(4);
                }
            }
            else if (selected == 1) {
                LocalizedStrings.checkForUpdate();
            }
        }
        else if (MontezumaMenuScreen.count == 8) {
            // Screen 8 acts on whatever selected holds from the press, without testing the release
            // point. Back is ignored during the automatic language choice, and rows 1..n become
            // language actions 150 to 149 + n.
            if (selected == 0) {
                if (!GameSession.languageAutoSet) {
                    this.setScreen(3);
                }
            }
            else if (selected > 0 && selected <= GameSession.languageCount) {
                this.handleMenuAction(selected - 1 + 150);
            }
        }
        else if (this.isLevelScreen(MontezumaMenuScreen.count)) {
            if (TileMapRenderer.findBestRect(this.levelRects, x, y) != selected) {
                selected = -1;
            }
            if (selected == 0) {
                this.navigateLevels(6);
            }
            else if (selected == 1) {
                this.navigateLevels(8);
            }
        }
        selected = -1;
    }

    /**
     * Returns to the quest recorded in enter, if there is one.
     */
    private void handleBack() {
        if (this.questReturn < 0) {
            this.setScreen(2);
        }
        else {
            GameSession.openGame(this.questReturn);
        }
    }

    @Override
    public void onItemSelected(final LayoutBox layoutBox) {
        // Main-menu activation from the base class. A sprite passes its commandId and the scroll
        // list its selected value; row 8 is skipped without fullScreen.
        if (MontezumaMenuScreen.count == 2) {
            if (layoutBox instanceof ItemSprite) {
                if (selected != 8 || LocalizedStrings.fullScreen) {
                    this.handleSoftKey(layoutBox.commandId);
                }
            }
            else if (layoutBox instanceof SelectionMenu) {
                this.handleSoftKey(((SelectionMenu)layoutBox).selectedValue());
            }
        }
    }

    @Override
    public void setFocus(final int keyCode) {
        // On margin 6 without GameSession.fastPuzzleEnabled, two keys act directly: mapped action
        // 8 fires row 8 and action 6 fires row 3. Other screens turn the key into an action with
        // getColor, and focus is reset to 0.
        if (MontezumaMenuScreen.count == 2) {
            if (LayoutConfig.margin == 6 && !GameSession.fastPuzzleEnabled) {
                final int keyAction = Gamelet.game.mapKeyCode(keyCode);
                if (keyAction == 8 && LocalizedStrings.fullScreen) {
                    GameSession.vibrateIfEnabled();
                    this.onItemSelected(items[8]);
                }
                else if (keyAction == 6) {
                    GameSession.vibrateIfEnabled();
                    this.onItemSelected(items[3]);
                }
                else {
                    super.setFocus(keyCode);
                }
            }
            else {
                super.setFocus(keyCode);
            }
        }
        else {
            this.handleNavigation(getColor(keyCode));
            focus = 0;
        }
    }

    public void handleNavigation(final int action) {
        // Actions seen across the screens are 6 back, 4 confirm, 2 up, 3 down, 8 the second corner
        // button, and 0 and 1 next and previous page. The main menu is left to the base class.
        if (MontezumaMenuScreen.count == 2) {
            return;
        }
        if (MontezumaMenuScreen.count == 3) {
            if (action == 6) {
                GameSession.vibrateIfEnabled();
                this.setScreen(2);
            }
            // The cursor skips entry 2 without vibration and entry 3 with a single language. With
            // only vibration off, down from 1 lands on 3. With a single language as well it lands
            // on 4, and up from 4 returns to 1.
            if (action == 3 && MontezumaMenuScreen.menuSelection < 4) {
                ++MontezumaMenuScreen.menuSelection;
                if (!GameSession.vibrationEnabled && MontezumaMenuScreen.menuSelection == 2) {
                    ++MontezumaMenuScreen.menuSelection;
                }
                if (GameSession.languageCount == 1 && MontezumaMenuScreen.menuSelection == 3) {
                    ++MontezumaMenuScreen.menuSelection;
                }
            }
            else if (action == 2 && MontezumaMenuScreen.menuSelection > 1) {
                --MontezumaMenuScreen.menuSelection;
                if (GameSession.languageCount == 1 && MontezumaMenuScreen.menuSelection == 3) {
                    --MontezumaMenuScreen.menuSelection;
                }
                if (!GameSession.vibrationEnabled && MontezumaMenuScreen.menuSelection == 2) {
                    --MontezumaMenuScreen.menuSelection;
                }
            }
            if (action == 4) {
                GameSession.vibrateIfEnabled();
                this.handleMenuAction(MontezumaMenuScreen.menuSelection);
            }
        }
        else if (this.isOptionScreen(MontezumaMenuScreen.count)) {
            this.navigateOptions(action);
        }
        else if (MontezumaMenuScreen.count == 5) {
            if (action == 6) {
                GameSession.vibrateIfEnabled();
                this.setScreen(4);
            }
            else if (LocalizedStrings.debugMode && action == 8) {
                GameSession.vibrateIfEnabled();
                LocalizedStrings.checkForUpdate();
            }
        }
        else if (this.isLevelScreen(MontezumaMenuScreen.count)) {
            this.navigateLevels(action);
        }
        else if (MontezumaMenuScreen.count == 8) {
            if (action == 6) {
                if (!GameSession.defaultProfileCreated) {
                    GameSession.vibrateIfEnabled();
                    this.setScreen(3);
                }
            }
            else if (action == 4) {
                GameSession.vibrateIfEnabled();
                this.handleMenuAction(MontezumaMenuScreen.levelIndex + 150 - 1);
            }
            else if (LayoutConfig.getTableValue(87) == 0) {
                // Grid layout moves to the nearest language centre in the pressed direction; list
                // layout steps within 1..languageCount.
                MontezumaMenuScreen.levelIndex = MathUtil.findNearest(MontezumaMenuScreen.levelIndex, action, this.menuCenters, new int[] { 1, 1, 1, 1 });
            }
            else if (action == 3 && MontezumaMenuScreen.levelIndex < GameSession.languageCount) {
                ++MontezumaMenuScreen.levelIndex;
            }
            else if (action == 2 && MontezumaMenuScreen.levelIndex > 1) {
                --MontezumaMenuScreen.levelIndex;
            }
        }
    }

    private void handleSoftKey(final int action) {
        // Runs a main-menu action id. 0..2 are the play entries, 3..11 the icons, 12..14 the
        // social links, and 100 and 101 the scroll arrows.
        if (action == 0) {
            GameSession.openGame(action);
        }
        else if (action == 1) {
            // Entry 1 is checked in order. Demo mode shows dialog 18. Without stars or the free
            // bonus, it offers the SMS unlock (dialog 12) or the locked notice (dialog 4).
            // Existing endless progress asks first through dialog 0; otherwise the game opens.
            if (GameSession.ecapEnabled && AppCtrl.checkDemoFlag()) {
                this.showDialog(18);
            }
            else if (GameSession.activeSave.stars <= 0 && (!GameSession.freeVersion || !GameSession.bonusFlagA)) {
                if (GameSession.freeVersion && GameSession.nreSmsEnabled) {
                    this.showDialog(12);
                }
                else {
                    this.showDialog(4);
                }
            }
            else if (GameSession.endlessGame != null || GameSession.endlessData != null) {
                this.showDialog(0);
            }
            else {
                GameSession.openGame(action);
            }
        }
        else if (action == 2) {
            // In demo mode, entry 2 notifies a purchase and adds 105 to element 10 of the long
            // array stored under GameSession.sessionKey. Otherwise it applies the same lock checks
            // as entry 1, with a one-star threshold and dialogs 13 and 5.
            if (GameSession.ecapEnabled && AppCtrl.checkDemoFlag()) {
                AppCtrl.notifyPurchase();
                ((long[]) LocalizedStrings.strings.get(GameSession.sessionKey))[10] += 105;
            }
            else if (GameSession.activeSave.stars <= 1 && (!GameSession.freeVersion || !GameSession.bonusFlagB)) {
                if (GameSession.freeVersion && GameSession.nreSmsEnabled) {
                    this.showDialog(13);
                }
                else {
                    this.showDialog(5);
                }
            }
            else {
                GameSession.openGame(action);
            }
        }
        else if (action == 3) {
            if (LocalizedStrings.langIndex != 0 && GameSession.loadedFromBackup && !GameSession.freeVersion) {
                this.showDialog(10);
            }
            else {
                this.showDialog(1);
            }
        }
        else if (action == 4) {
            this.setScreen(3);
        }
        else if (action == 5) {
            this.setScreen(4);
        }
        else if (action == 6) {
            GameCanvas.setNextScreen(GameSession.worldState);
        }
        else if (action == 7) {
            if (GameSession.globalScoreEnabled) {
                this.showDialog(17);
            }
            else {
                GameCanvas.setNextScreen(GameSession.playerProfile);
            }
        }
        else if (action == 8 && LocalizedStrings.fullScreen) {
            // The link is DMGU, or DDMGU once any AchievementMenu server key reads above 0. The
            // game pauses when the link was opened.
            if (GameSession.ecapEnabled) {
                this.showDialog(18);
            }
            else {
                final String link = LocalizedStrings.get("DMGU");
                int noneBought = 1;
                for (int i = 0; i < AchievementMenu.serverKeys.length; ++i) {
                    if (LocalizedStrings.getInt(AchievementMenu.serverKeys[i], 1) > 0) {
                        noneBought = 0;
                    }
                }
                if (GameCanvas.checkFeature((noneBought == 0) ? LocalizedStrings.get("DDMGU") : link)) {
                    Gamelet.instance.setPaused(true);
                }
            }
        }
        else if (action == 11 && LocalizedStrings.soundOn) {
            final String linkedName = Account2.getLink();
            if (linkedName != null && GameCanvas.checkFeature(linkedName)) {
                Gamelet.instance.setPaused(false);
            }
        }
        else if (GameSession.socialNetAvailable && (action == 12 || action == 13 || action == 14)) {
            // Social icons 12..14 open the links SOCIALNET_0 to SOCIALNET_2.
            final String link = LocalizedStrings.get("SOCIALNET_" + (action - 12));
            if (link != null && GameCanvas.checkFeature(link)) {
                Gamelet.instance.setPaused(false);
            }
        }
        else if (action == 9) {
            GameSession.showHelp();
        }
        else if (action == 10 && LocalizedStrings.musicOn) {
            this.showDialog(6);
        }
        else if (action == 100) {
            this.scrollPanel.selectPrevious();
        }
        else if (action == 101) {
            this.scrollPanel.selectNext();
        }
    }

    private void handleMenuAction(final int action) {
        // Runs a settings-page action or a language choice, which is 150 plus the language index.
        // 0 saves and returns to the main menu, 1 and 10 flip settings[0] and settings[1], 2 flips
        // vibration, 3 opens the language screen and 4 shows help.
        if (action == 0) {
            this.setScreen(2);
            GameSession.writeSaveSlot(GameSession.currentSlot);
        }
        else if (action == 1) {
            GameSession.applySettings(GameSession.settings[0] != 1, GameSession.settings[1] == 1, GameSession.settings[4], GameSession.settings[5]);
        }
        else if (action == 2) {
            GameSession.setVibrationEnabled(GameSession.settings[2] != 1);
        }
        else if (action == 3) {
            this.setScreen(8);
        }
        else if (action == 4) {
            GameSession.showHelp();
        }
        else if (action == 9 && this.pendingAction) {
            // Slider releases commit the values onMove already wrote, and only when a knob was
            // grabbed on press.
            GameSession.applySettings(GameSession.settings[0] == 1, GameSession.settings[1] == 1, GameSession.settings[4], GameSession.settings[5]);
            this.pendingAction = false;
        }
        else if (action == 10) {
            GameSession.applySettings(GameSession.settings[0] == 1, GameSession.settings[1] != 1, GameSession.settings[4], GameSession.settings[5]);
        }
        else if (action == 12 && this.pendingAction) {
            GameSession.applySettings(GameSession.settings[0] == 1, GameSession.settings[1] == 1, GameSession.settings[4], GameSession.settings[5]);
            GameSession.playSound(0);
            this.pendingAction = false;
        }
        else if (action >= 150) {
            // language choice: 150 + language index
            final byte previous = GameSession.settings[3];
            GameSession.settings[3] = (byte)(action - 150);
            // The choice is applied and saved only when it differs and several languages exist;
            // otherwise the old value is put back. Action 152, for example, selects language index
            // 2.
            if (previous != GameSession.settings[3] && GameSession.languageCount > 1) {
                GameSession.applyLocalization(GameSession.settings[3]);
                GameSession.writeSaveSlot(GameSession.currentSlot);
            }
            else {
                GameSession.settings[3] = previous;
            }
            // Ads depend on the language value, so the flag is recomputed and a live panel gets
            // texts in the new language.
            MontezumaMenuScreen.adsEnabled = (LocalizedStrings.get("YC_SERVICE_ENABLED").equals("1") && LocalizedStrings.getInt("ILANG", 0) < 9);
            if (MontezumaMenuScreen.adsEnabled && MontezumaMenuScreen.ads != null) {
                MontezumaMenuScreen.ads.changeLevel(LocalizedStrings.get("langID"), new String[] { LocalizedStrings.get("BACK"), LocalizedStrings.get("VIEW") });
            }
            // During the automatic language choice this completes the startup that onPaint left out
            // on screen 1.
            if (GameSession.languageAutoSet) {
                GameSession.languageAutoSet = false;
                initAds();
                this.setScreen(2);
                if (NameInputScreen.verifyEntry(LocalizedStrings.strings, new String(LicenseKeys.nameChunks[0]), LicenseKeys.secret)) {
                    this.showDialog(2);
                }
                else {
                    LocalizedStrings.checkValues[4] = Account2.computeCheck(LocalizedStrings.strings, new String(LicenseKeys.nameChunks[0]), LicenseKeys.secret);
                    if (GameSession.defaultProfileCreated) {
                        GameSession.showHelp();
                    }
                    else {
                        MontezumaMenuScreen.loginFailed = true;
                    }
                }
            }
            else {
                this.setScreen(3);
            }
        }
    }

    private void navigateOptions(final int action) {
        // Action 6 goes back through handleBack and 8 opens screen 5. Actions 0 and 1 page forward
        // and back, clamped at the ends, and setScreen runs even when the index did not move.
        if (action == 6) {
            GameSession.vibrateIfEnabled();
            this.handleBack();
        }
        else if (action == 8) {
            GameSession.vibrateIfEnabled();
            this.setScreen(5);
        }
        else if (action == 0) {
            GameSession.vibrateIfEnabled();
            if (this.optionIndex < this.optionCount - 1) {
                ++this.optionIndex;
            }
            this.setScreen(this.optionIds[this.optionIndex]);
        }
        else if (action == 1) {
            GameSession.vibrateIfEnabled();
            if (this.optionIndex > 0) {
                --this.optionIndex;
            }
            this.setScreen(this.optionIds[this.optionIndex]);
        }
    }

    /**
     * Same paging as navigateOptions; action 6 leaves through GameSession.showHelp.
     */
    private void navigateLevels(final int action) {
        if (action == 6) {
            GameSession.vibrateIfEnabled();
            GameSession.showHelp();
        }
        else if (action == 0) {
            // Paging works as in navigateOptions, but without vibration feedback.
            if (this.levelPageIndex < this.levelCount - 1) {
                ++this.levelPageIndex;
            }
            this.setScreen(this.levelIds[this.levelPageIndex]);
        }
        else if (action == 1) {
            if (this.levelPageIndex > 0) {
                --this.levelPageIndex;
            }
            this.setScreen(this.levelIds[this.levelPageIndex]);
        }
    }

    private void showDialog(final int dialog) {
        // Each dialog is a MenuItem2 whose last argument is the style code that onEvent receives.
        // Titles and bodies are LocalizedStrings keys, and the int arrays list button string ids.
        // The ad panel is hidden first.
        Bootstrap.setAdVisible(false, -1, MontezumaMenuScreen.listTop);
        if (dialog == 0) {
            // Dialog 0 takes its title id from layout value 47.
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T" + LayoutConfig.getTableValue(47)), LocalizedStrings.get("T115"), new int[] { 116, 117, 105 }, LayoutConfig.getTableValue(24), 0));
        }
        else if (dialog == 1) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T3"), LocalizedStrings.get("T13"), new int[] { 14, 15 }, 1));
        }
        else if (dialog == 3) {
            // Dialogs 3 and 2 make sure renderer bank 0 is set first: to 8 on margin 5, 7
            // elsewhere.
            if (TileMapRenderer.bankIds[0] < 0) {
                TileMapRenderer.setBankZero(LayoutConfig.margin == 5 ? 8 : 7);
            }
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T111"), LocalizedStrings.get("T520"), new int[] { 14, 15 }, 3));
        }
        else if (dialog == 2) {
            if (TileMapRenderer.bankIds[0] < 0) {
                TileMapRenderer.setBankZero(LayoutConfig.margin == 5 ? 8 : 7);
            }
            GameCanvas.showState(new MenuItem2(this, width - (width >> 2), height >> 1, LocalizedStrings.get("T502"), LocalizedStrings.get("STR0"), new int[] { 104 }, 2));
        }
        else if (dialog == 4) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T16"), LocalizedStrings.get("T295"), new int[] { 104 }, 4));
        }
        else if (dialog == 5) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T16"), LocalizedStrings.get("T296"), new int[] { 104 }, 5));
        }
        else if (dialog == 12) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T16"), LocalizedStrings.get("T538"), new int[] { 18, 105 }, 12));
        }
        else if (dialog == 13) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T16"), LocalizedStrings.get("T539"), new int[] { 18, 105 }, 13));
        }
        else if (dialog == 6) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T316"), LocalizedStrings.get("FRNDQ"), new int[] { 14, 15 }, 6));
        }
        else if (dialog == 10) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("T522"), new int[] { 14, 15 }, 10));
        }
        else if (dialog == 8) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("T514"), new int[] { 14, 15 }, 8));
        }
        else if (dialog == 9) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("er" + MontezumaMenuScreen.errorCode), new int[] { 104 }, 9));
        }
        else if (dialog == 11) {
            // Dialog 11 is the wait dialog opened by the transition timer. It has no buttons, and
            // onPaint closes it with restorePreviousState.
            GameCanvas.showStateWithMode(new MenuItem2(this, LayoutConfig.getTableValue(101), height >> 2, LocalizedStrings.get("T502"), LocalizedStrings.get("T314"), 0, 11), 1);
        }
        else if (dialog == 17) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T502"), LocalizedStrings.get("GLOB_SCR_QWE"), new int[] { 14, 15 }, 17));
        }
        else if (dialog == 18) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T288"), LocalizedStrings.get("MESS12"), new int[] { 14, 15 }, 18));
        }
    }

    @Override
    public void onEvent(final MenuItem2 menuItem2, final int choice) {
        final int styleType = menuItem2.styleType;
        GameCanvas.restorePreviousState();
        if (styleType == 0) {
            // Choice 0 keeps the endless save. Choice 1 clears the endless data and keyCount
            // before opening game 1.
            if (choice == 0) {
                GameSession.openGame(1);
            }
            else if (choice == 1) {
                GameSession.endlessGame = null;
                GameSession.endlessData = null;
                GameSession.keyCount = 0;
                GameSession.openGame(1);
            }
        }
        else if (styleType == 1) {
            // For style 1, button 0 sets Gamelet.skipInit and any other button lets the ad show
            // again.
            if (choice == 0) {
                Gamelet.skipInit = true;
            }
            else {
                Bootstrap.setAdVisible(MontezumaMenuScreen.count == 2 && MontezumaMenuScreen.smsPending, -1, MontezumaMenuScreen.listTop);
            }
        }
        else if (menuItem2.styleType == 2) {
            if (choice == 0) {
                LocalizedStrings.checkValues[4] = Account2.computeCheck(LocalizedStrings.strings, new String(LicenseKeys.nameChunks[0]), LicenseKeys.secret);
                if (GameSession.defaultProfileCreated) {
                    GameSession.showHelp();
                }
                else {
                    MontezumaMenuScreen.loginFailed = true;
                }
            }
        }
        else if (styleType == 3) {
            // For style 3, button 0 switches settings 0..2 off and saves. Either way sound is
            // re-initialised, menu music starts, and the ad is allowed on the main menu.
            if (choice == 0) {
                GameSession.settings[0] = 0;
                GameSession.settings[1] = 0;
                GameSession.settings[2] = 0;
                GameSession.writeSaveSlot(GameSession.currentSlot);
            }
            GameSession.initSound();
            GameSession.playMusic(0);
            MontezumaMenuScreen.smsPending = true;
            GameRes.select(1);
            Bootstrap.setAdVisible(MontezumaMenuScreen.count == 2 && MontezumaMenuScreen.smsPending, -1, MontezumaMenuScreen.listTop);
        }
        else if (styleType == 6) {
            if (choice == 0) {
                // promptForLogin blocks until its form closes. A result of 1 shows sms_ok, 2 shows
                // sms_fail and 0 shows nothing; sound is then restored if it was on before.
                final int sendResult = this.promptForLogin();
                if (sendResult == 1) {
                    GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T316"), LocalizedStrings.get("sms_ok"), new int[] { 104 }, 7));
                }
                else if (sendResult == 2) {
                    GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T316"), LocalizedStrings.get("sms_fail"), new int[] { 104 }, 7));
                }
                if (this.soundWasOn) {
                    MusicPlayer.enabled = true;
                    GameSession.applySettings(this.soundWasOn, GameSession.settings[1] == 1, GameSession.settings[4], GameSession.settings[5]);
                }
            }
        }
        else if (styleType == 10) {
            // For style 10, an unlocked save starts a kind-1 login on the next ticks. Otherwise
            // dialog 8 asks first, and its confirmation starts a kind-2 login.
            if (choice == 0) {
                if (GameSession.activeSave.unlocked) {
                    this.transitionTimer = 0;
                    this.transitionKind = 1;
                }
                else {
                    this.showDialog(8);
                }
            }
            else {
                this.showDialog(1);
            }
        }
        else if (styleType == 9) {
            this.showDialog(1);
        }
        else if (styleType == 8) {
            if (choice == 0) {
                this.transitionTimer = 0;
                this.transitionKind = 2;
            }
            else if (choice == 1) {
                this.showDialog(1);
            }
        }
        else if (styleType == 12) {
            // Styles 12 and 13 proceed only on choice 0, to the send confirmations 14 and 15.
            if (choice != 1 && choice == 0) {
                GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T286"), LocalizedStrings.get("T540"), new int[] { 18, 105 }, 14));
            }
        }
        else if (styleType == 13) {
            if (choice != 1 && choice == 0) {
                GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T286"), LocalizedStrings.get("T540"), new int[] { 18, 105 }, 15));
            }
        }
        else if (menuItem2.styleType == 14) {
            if (choice != 1 && choice == 0) {
                // GameSession.suffix is appended when set. A successful send unlocks the entry
                // through hintSeen (quest 1) or hintShown (quest 2), saves and starts it; a
                // failure shows sms_fail.
                String message = LocalizedStrings.get("NRE_SMS_MSG");
                if (GameSession.freeSmsEnabled) {
                    message = GameSession.signString(message);
                }
                final String fullMessage = GameSession.suffix != null ? message + GameSession.suffix : message;
                if (SMSHandler.sendSms(LocalizedStrings.get("NRE_SMS_NUM"), fullMessage)) {
                    GameSession.finishIntro();
                    GameSession.bonusFlagA = true;
                    GameSession.saveGame();
                    GameSession.openGame(1);
                }
                else {
                    GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T286"), LocalizedStrings.get("sms_fail"), new int[] { 19 }, 16));
                }
            }
        }
        else if (menuItem2.styleType == 15) {
            // Style 15 mirrors 14 for the second entry, setting bonusFlagB and opening game 2.
            if (choice != 1 && choice == 0) {
                String message = LocalizedStrings.get("NRE_SMS_MSG");
                if (GameSession.freeSmsEnabled) {
                    message = GameSession.signString(message);
                }
                final String fullMessage = GameSession.suffix != null ? message + GameSession.suffix : message;
                if (SMSHandler.sendSms(LocalizedStrings.get("NRE_SMS_NUM"), fullMessage)) {
                    GameSession.finishIntro();
                    GameSession.bonusFlagB = true;
                    GameSession.saveGame();
                    GameSession.openGame(2);
                }
                else {
                    GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T286"), LocalizedStrings.get("sms_fail"), new int[] { 19 }, 16));
                }
            }
        }
        else if (styleType == 17) {
            if (choice != 1 && choice == 0 && GameCanvas.checkFeature(LocalizedStrings.get("GLOB_SCR_URL"))) {
                Gamelet.instance.setPaused(false);
            }
        }
        else if (styleType == 18) {
            if (choice != 1 && choice == 0) {
                GameCanvas.checkFeature(LocalizedStrings.get("DMGU"));
                Gamelet.instance.setPaused(true);
            }
        }
        else {
            Bootstrap.setAdVisible(MontezumaMenuScreen.count == 2 && MontezumaMenuScreen.smsPending, -1, MontezumaMenuScreen.listTop);
        }
    }

    public void setScreen(final int screen) {
        // Switching order matters. Deactivate comes first, then resources and ad visibility for
        // the target, then the per-screen reset. count is stored before loadLevelMode reads the
        // page layout, and activate comes last.
        this.deactivate();
        // With ssadEnabled, resources are selected one way for the main menu and another way for
        // every other screen.
        if (GameSession.ssadEnabled) {
            if (screen == 2) {
                GameRes.select(0);
            }
            else {
                GameRes.select(0, false);
            }
        }
        if (screen == 2) {
            initAds();
        }
        Bootstrap.setAdVisible(screen == 2 && MontezumaMenuScreen.smsPending, -1, MontezumaMenuScreen.listTop);
        int count = screen;
        // values above 100 also drop the cached stage images
        if (screen > 100) {
            count = screen - 100;
            GameSession.images = null;
        }
        if (count == 0) {
            // With the provider logo present, splashes start at -1 and the timeout covers
            // startLives + 1 images: 3 * 30 = 90 ticks for startLives 2 and maxEnergy 30. Without
            // the logo they start at 0 and the same values give 60.
            try {
                this.splashImage = GameImage2.createImage("/prov.png");
                MontezumaMenuScreen.providerTimeout = (GameSession.startLives + 1) * GameSession.maxEnergy;
            }
            catch (Exception ex) {
                this.splashIndex = 0;
                MontezumaMenuScreen.providerTimeout = GameSession.startLives * GameSession.maxEnergy;
            }
        }
        else if (count == 1) {
            this.splashImage = null;
            this.progress = 0;
        }
        else if (count == 2) {
            this.initParticles();
        }
        else if (count == 3) {
            // Coming from the main menu puts the settings cursor back on entry 1.
            if (MontezumaMenuScreen.count == 2) {
                MontezumaMenuScreen.menuSelection = 1;
            }
        }
        else if (count == this.optionIds[0]) {
            // Debug mode is switched off once any AchievementMenu server key reads above 0, and
            // nothing here turns it on again.
            if (LocalizedStrings.debugMode) {
                for (int i = 0; i < AchievementMenu.serverKeys.length; ++i) {
                    if (LocalizedStrings.getInt(AchievementMenu.serverKeys[i], 1) > 0) {
                        LocalizedStrings.debugMode = false;
                    }
                }
            }
            this.optionIndex = 0;
        }
        else if (count == 5) {
            if (LocalizedStrings.debugMode) {
                for (int j = 0; j < AchievementMenu.serverKeys.length; ++j) {
                    if (LocalizedStrings.getInt(AchievementMenu.serverKeys[j], 1) > 0) {
                        LocalizedStrings.debugMode = false;
                    }
                }
            }
            this.bannerY = -50000;
        }
        else if (count == 8) {
            MontezumaMenuScreen.levelIndex = GameSession.settings[3] + 1;
        }
        else if (count == this.levelIds[0]) {
            this.levelPageIndex = 0;
        }
        MontezumaMenuScreen.count = count;
        // Screen 0 loads no layout, because the splash is drawn directly.
        if (MontezumaMenuScreen.count > 0) {
            TileMapRenderer.loadLevelMode("/m.n", 0, MontezumaMenuScreen.count);
        }
        this.activate();
    }

    private int promptForLogin() {
        // Shows a text form for a number, waits for it, and sends the FRNDT message there. It
        // returns 1 on a send, 2 when SMSHandler.sendSms fails and 0 on cancel. Audio is muted
        // first and the previous screen is restored afterwards. The wait polls formResult every 5
        // ms, so onCommand must arrive on another thread for it to end.
        int result = 1;
        this.soundWasOn = GameSession.soundOn;
        GameSession.stopMusic();
        GameSession.soundOn = false;
        GameSession.settings[0] = 0;
        MusicPlayer.enabled = false;
        this.formResult = 0;
        this.loginForm = new TextInputView("\u0417\u0410\u0413\u041e\u041b\u041e\u0412\u041e\u041aSSHLSFJH", "", 12, 3);
        this.formOkItem = new Command(LocalizedStrings.get("T104"), 4, 1);
        this.formCancelItem = new Command(LocalizedStrings.get("T105"), 3, 2);
        this.loginForm.checkInput(this.formOkItem);
        this.loginForm.checkInput(this.formCancelItem);
        this.loginForm.setListener(this);
        final PlatformServices instance = PlatformServices.getInstance(Gamelet.instance);
        final GameScreen2 currentScreen = instance.getCurrentScreen();
        PlatformServices.getInstance(Gamelet.instance).setCurrentScreen(this.loginForm);
        // wait until onCommand reports a choice
        while (this.formResult == 0) {
            try {
                Thread.sleep(5L);
            }
            catch (Exception ex) {}
        }
        // The form fields are cleared so onCommand ignores later commands.
        instance.setCurrentScreen(currentScreen);
        this.loginForm = null;
        this.formCancelItem = null;
        this.formOkItem = null;
        if (this.formInput != null) {
            if (!SMSHandler.sendSms(this.formInput, LocalizedStrings.get("FRNDT"))) {
                result = 2;
            }
        }
        else {
            result = 0;
        }
        return result;
    }

    @Override
    public void onCommand(final Command command, final GameScreen2 gameScreen2) {
        // OK with blank text leaves formResult at 0, so the form stays up. Cancel clears formInput
        // and ends the wait.
        if (gameScreen2 == this.loginForm) {
            if (command == this.formOkItem) {
                this.formInput = this.loginForm.getText().trim();
                if (this.formInput.length() > 0) {
                    this.formResult = 1;
                }
            }
            else if (command == this.formCancelItem) {
                this.formInput = null;
                this.formResult = 2;
            }
        }
    }

    public static void initAds() {
        // Creates the panel only when ads are enabled, none exists yet and buildLayout has set
        // panelX. Its buttons are labelled with BACK and VIEW.
        if (MontezumaMenuScreen.adsEnabled && MontezumaMenuScreen.ads == null && MontezumaMenuScreen.panelX != -1) {
            final int[] options = { 0 };
            if (AppCtrl.zeeReady) {
                MontezumaMenuScreen.ads = GameThread.create(Gamelet.instance, LocalizedStrings.getInt("gameID", 0), Gamelet.gameVersion, LocalizedStrings.getInt("PORT_ID", 0), Utils.getDeviceIdFromProperties(), LocalizedStrings.getInt("PROV_ID", 0), GameCanvas.screenWidth, null, LocalizedStrings.get("langID"), options, MontezumaMenuScreen.panelX, 0, 18);
            }
            else {
                MontezumaMenuScreen.ads = GameThread.create(Gamelet.instance, LocalizedStrings.getInt("gameID", 0), Gamelet.gameVersion, LocalizedStrings.getInt("PORT_ID", 0), Utils.getDeviceIdFromProperties(), LocalizedStrings.getInt("PROV_ID", 0), GameCanvas.screenWidth, null, LocalizedStrings.get("langID"), options, MontezumaMenuScreen.panelX, 0, 3);
            }
            MontezumaMenuScreen.ads.setArgs(new String[] { LocalizedStrings.get("BACK"), LocalizedStrings.get("VIEW") });
        }
    }

    public static boolean adsActive() {
        // Ad panel handling is active only on the main menu.
        return MontezumaMenuScreen.adsEnabled && MontezumaMenuScreen.ads != null && MontezumaMenuScreen.count == 2;
    }

    /**
     * Exit is refused only on the main menu while a loaded panel is up and
     * GameCanvas.isGameplay() is true.
     */
    public static boolean canExitGame() {
        if (MontezumaMenuScreen.adsEnabled && MontezumaMenuScreen.ads != null && MontezumaMenuScreen.ads.isLoaded() && GameCanvas.isGameplay()) {
            if (MontezumaMenuScreen.count == 2) {
                return false;
            }
        }
        return true;
    }

    public static void paintAds(final AbstractGraphics abstractGraphics) {
        // Paints the panel through TileMapRenderer.gfx, only while adsActive holds.
        if (adsActive()) {
            MontezumaMenuScreen.ads.paint(TileMapRenderer.gfx, 0);
        }
    }

    public static void reloadAdsFlag() {
        MontezumaMenuScreen.adsEnabled = (LocalizedStrings.get("YC_SERVICE_ENABLED").equals("1") && LocalizedStrings.getInt("ILANG", 0) < 9);
    }

    public static boolean adsBusy() {
        // True while the panel is loaded on the main menu, the case in which the pointer handlers
        // pass all input to it.
        return adsActive() && MontezumaMenuScreen.ads.isLoaded();
    }
}
