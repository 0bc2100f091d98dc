/*
 * Drives the game. A dedicated thread runs run() at no more than one iteration per 50 ms. Each
 * iteration initialises the game once, ticks the top overlay widget, feeds pending input to the
 * screen, swaps in a requested screen and renders. setScreen() only records nextScreen, so the
 * swap always happens on the loop thread. Overlay states (Widget) form a stack at most two deep,
 * currentState over previousState, managed by switchStateWithMode() and popState(). Key and
 * pointer events go to the current overlay if there is one, and otherwise to the shown screen.
 */
package com.jalrorel.game.montezuma2;

public final class GameLoop extends GameCanvasBase implements ResultListener, Runnable {
    /**
     * Amount fadeAlpha moves per painted frame: 25 when an overlay opens and 30 when the last
     * overlay closes.
     */
    private static int fadeStep;
    /**
     * run() keeps looping only while the running thread is this one; volatile makes writes from
     * other threads visible to the loop.
     */
    private volatile Thread thread = null;
    private boolean paused = false;
    /**
     * onResult compares commands by identity: leftCommand replays leftSoftKey and rightCommand
     * replays fireKey, both through keyPressed.
     */
    private Command leftCommand = new Command("", 4, 1);
    private Command rightCommand = new Command("", 1, 2);
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static int fireKey;
    public static int actionKey;
    /**
     * The screen that currently draws and receives input; it changes only inside run(), copied
     * from nextScreen.
     */
    private static GameScreen currentScreen = null;
    /**
     * Screen requested by setScreen(); it takes effect at the next loop iteration.
     */
    private static GameScreen nextScreen = null;
    /**
     * The top overlay widget, or null when the screen itself gets input.
     */
    private static Widget currentState = null;
    /**
     * Mode passed to switchStateWithMode. With mode 1, the screen keeps receiving pending input
     * while an overlay is open.
     */
    private static int stateMode;
    /**
     * Copied from Game.tutorialDone when an overlay opens. When it is set, the next paint()
     * captures the screen as a background and sets inTransition.
     */
    private static boolean transitionPending;
    /**
     * While true, paint() draws the captured background instead of the live screen; popState()
     * clears it.
     */
    private static boolean inTransition;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * The single overlay kept underneath currentState; popState() brings it back.
     */
    private static Widget previousState;
    /**
     * Makes onStart() set ready only on the first start.
     */
    private static boolean firstRun;
    public static boolean initialized;
    /**
     * run() skips all work, including the frame wait, until onStart() sets this flag.
     */
    public static boolean ready;
    /**
     * Fade level from 0 to 255. The black overlay is drawn with alpha 255 - fadeAlpha, so 255
     * draws nothing.
     */
    private static int fadeAlpha;
    /**
     * The value fadeAlpha steps toward: 85 while an overlay is open, and 255 after the last
     * overlay closes.
     */
    private static int fadeTarget;
    /**
     * Start time of the current loop iteration. paint() subtracts previousFrameTime from it to get
     * Game.frameTime.
     */
    private long frameTimeMillis;
    private Canvas2 graphics;
    private long previousFrameTime;
    
    // 1048560 and 1048561 are the soft-key codes.
    private static void handleKeyInput(final int keyCode, final boolean pressed) {
        // Game-level key handling runs before the overlay or screen sees the key. It does nothing
        // while the game is paused, restoring, stopped or not yet initialised, or while
        // GameScreen2.soundEnabled is set.
        if (!Game.paused && !Game.pendingRestore && GameLoop.initialized && !Game.stopped && !GameScreen2.soundEnabled) {
            final int screenKind = getScreenKind();
            // With no overlay on a LevelScreen (kind 1) or a GameLevel (kind 2), releasing either
            // soft key leaves. Kind 2 commits the level and returns to the menu. Kind 1 commits
            // only if data is not loaded, then calls openLevel() for Game.levelType: 0 quest, 2
            // puzzle, otherwise endless.
            if (screenKind > 0 && (keyCode == 1048561 || keyCode == 1048560)) {
                if (!pressed) {
                    if (screenKind == 2) {
                        Game.commitLevel();
                        Game.menuScreen.marginX = 2;
                        setScreen(Game.menuScreen);
                    }
                    else {
                        if (!Game.dataLoaded) {
                            Game.commitLevel();
                        }
                        if (Game.levelType == 0) {
                            Game.questLevels.screen.openLevel();
                        }
                        else if (Game.levelType == 2) {
                            Game.puzzleLevels.screen.openLevel();
                        }
                        else {
                            Game.endlessLevels.openLevel();
                        }
                    }
                }
            }
            else {
                // For soft key 1048560, each screen type decides. With no overlay, the press and
                // release are replayed as a pointer tap at (screenWidth - 2, screenHeight - 2),
                // for example (478, 318) on 480x320. With an overlay, a release pops it unless its
                // mode is one that screen keeps open.
                if (keyCode == 1048560) {
                    if (GameLoop.currentScreen instanceof AchievementScreen) {
                        if (GameLoop.currentState == null) {
                            if (pressed) {
                                KeyMapper.pointer.pressAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                            }
                            else {
                                KeyMapper.pointer.releaseAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                            }
                            return;
                        }
                        // Overlays in modes 3 and 4 are not closed by this key, and the screen is
                        // flagged for redraw after a pop.
                        if (!pressed && GameLoop.currentState.mode != 3 && GameLoop.currentState.mode != 4) {
                            popState();
                            AchievementScreen.needsRedraw = true;
                        }
                        return;
                    }
                    else if (GameLoop.currentScreen instanceof GameLevel) {
                        if (!pressed && GameLoop.currentState != null) {
                            // On a game level, a mode 0 overlay also resumes the level before it
                            // is popped.
                            if (GameLoop.currentState.mode == 0) {
                                Game.resumeLevel();
                            }
                            popState();
                            return;
                        }
                        return;
                    }
                    else if (GameLoop.currentScreen instanceof MenuScreen) {
                        if (GameLoop.currentState == null) {
                            if (pressed) {
                                KeyMapper.pointer.pressAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                            }
                            else {
                                KeyMapper.pointer.releaseAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                            }
                            return;
                        }
                        // On the menu, a mode 8 overlay stays open.
                        if (!pressed && GameLoop.currentState.mode != 8) {
                            popState();
                            return;
                        }
                        return;
                    }
                    else if (GameLoop.currentScreen instanceof MapScreen) {
                        if (GameLoop.currentState == null) {
                            if (pressed) {
                                KeyMapper.pointer.pressAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                            }
                            else {
                                KeyMapper.pointer.releaseAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                            }
                            return;
                        }
                        // On the map, a mode 11 overlay stays open.
                        if (!pressed && GameLoop.currentState.mode != 11) {
                            popState();
                            return;
                        }
                        return;
                    }
                    else if (GameLoop.currentScreen instanceof LevelScreen) {
                        // Modes 10, 9 and 2 stay open; a mode 0 overlay resumes the level before
                        // it is popped.
                        if (!pressed && GameLoop.currentState != null && GameLoop.currentState.mode != 10 && GameLoop.currentState.mode != 9 && GameLoop.currentState.mode != 2) {
                            if (GameLoop.currentState.mode == 0) {
                                Game.resumeLevel();
                            }
                            popState();
                            return;
                        }
                        return;
                    }
                }
                // HighScores, UpgradeMenu and ValueHolder handle only the two soft-key codes.
                if (keyCode != 1048560 && keyCode != 1048561) {
                    return;
                }
                if (GameLoop.currentScreen instanceof HighScores) {
                    if (GameLoop.currentState == null) {
                        if (pressed) {
                            KeyMapper.pointer.pressAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                        }
                        else {
                            KeyMapper.pointer.releaseAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                        }
                    }
                    else if (!pressed && GameLoop.currentState.mode != 0) {
                        popState();
                    }
                }
                else if (GameLoop.currentScreen instanceof UpgradeMenu) {
                    if (GameLoop.currentState == null) {
                        if (pressed) {
                            KeyMapper.pointer.pressAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                        }
                        else {
                            KeyMapper.pointer.releaseAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                        }
                    }
                    else if (!pressed) {
                        // The popup flag is cleared before the pop, so UpgradeMenu sees it closed.
                        UpgradeMenu.popupShown = false;
                        popState();
                    }
                }
                else if (GameLoop.currentScreen instanceof ValueHolder) {
                    if (GameLoop.currentState == null) {
                        if (pressed) {
                            KeyMapper.pointer.pressAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                        }
                        else {
                            KeyMapper.pointer.releaseAt(GameLoop.screenWidth - 2, GameLoop.screenHeight - 2);
                        }
                    }
                    else if (keyCode == 1048560 && !pressed && GameLoop.currentState.mode == 1) {
                        KeyMapper.confirmed = true;
                    }
                    else if (keyCode == 1048560 && !pressed && GameLoop.currentState.mode == 10) {
                        // A mode 10 overlay is replaced by a new Widget for the same ValueHolder,
                        // using text keys T3 and T13; the old overlay becomes previousState.
                        switchStateWithMode(new Widget((ValueHolder)GameLoop.currentScreen, GameLoop.screenWidth >> 1, GameLoop.screenHeight / 3, Strings.get("T3"), Strings.get("T13"), new int[] { 14, 15 }, 1), 0);
                    }
                    else if (!pressed && GameLoop.currentState.mode != 2 && GameLoop.currentState.mode != 3 && GameLoop.currentState.mode != 11) {
                        // Overlays in modes 2, 3 and 11 are not closed here.
                        popState();
                    }
                }
            }
        }
    }
    
    public static void enqueueMessage(final Screen screen) {
        LocaleInfo.getQueue().enqueue(screen);
    }
    
    public static void switchState(final Widget widget) {
        switchStateWithMode(widget, 0);
    }
    
    /**
     * Pushes the widget as the new overlay and keeps the old top as previousState, so the stack is
     * at most two deep. It starts a fade from 255 toward 85 in steps of 25: 255, 230, 205, 180,
     * 155, 130, 105, then 85 after clamping. Null widgets are ignored, and so are calls made while
     * paused with a restore pending.
     */
    public static void switchStateWithMode(final Widget widget, final int mode) {
        if (widget == null || (Game.paused && Game.pendingRestore)) {
            return;
        }
        // While Game.pausedFlag is set, a LabelSprite only calls onPause() on the screen and a
        // PauseScreen is dropped; neither becomes the overlay.
        if (Game.pausedFlag && widget instanceof LabelSprite) {
            GameLoop.currentScreen.onPause();
        }
        else if (!Game.pausedFlag || !(widget instanceof PauseScreen)) {
            if (GameLoop.currentState != null) {
                GameLoop.previousState = GameLoop.currentState;
            }
            else {
                GameLoop.previousState = null;
            }
            GameLoop.stateMode = mode;
            GameLoop.fadeAlpha = 255;
            GameLoop.fadeTarget = 85;
            GameLoop.fadeStep = 25;
            GameLoop.currentState = widget;
            // Only when Game.tutorialDone is set does the next paint() capture the screen as a
            // background.
            transitionPending = Game.tutorialDone;
        }
    }
    
    /**
     * Only records the request; run() hides the old screen and shows the new one on the loop
     * thread. Passing the current screen changes nothing.
     */
    public static void setScreen(final GameScreen nextScreen) {
        if (nextScreen != GameLoop.currentScreen) {
            GameLoop.nextScreen = nextScreen;
        }
    }
    
    /**
     * Calls KeyMapper.load and swallows any exception; the result is false in every case.
     */
    public static boolean loadResourceSafely(final String name) {
        try {
            KeyMapper.load(name);
        }
        catch (Exception ex) {}
        return false;
    }
    
    /**
     * Forwards the action to the screen that owns the current overlay, passing the overlay along;
     * nothing happens when there is no overlay.
     */
    public static void sendStateEvent(final int action) {
        if (GameLoop.currentState != null) {
            GameLoop.currentState.getScreen().onAction(GameLoop.currentState, action);
        }
    }
    
    /**
     * True when either of the two stacked overlays has the given mode.
     */
    public static boolean isStateType(final int mode) {
        return (GameLoop.currentState != null && GameLoop.currentState.mode == mode) || (GameLoop.previousState != null && GameLoop.previousState.mode == mode);
    }
    
    /**
     * With two overlays, the lower one becomes current again and the fade is left unchanged. With
     * one overlay, it is cleared and fadeAlpha heads back to 255 in steps of 30. Both paths clear
     * inTransition, so paint() draws the live screen again.
     */
    public static void popState() {
        if (GameLoop.previousState != null) {
            GameLoop.currentState = GameLoop.previousState;
            GameLoop.previousState = null;
            GameLoop.inTransition = false;
            return;
        }
        GameLoop.fadeTarget = 255;
        GameLoop.fadeStep = 30;
        GameLoop.currentState = null;
        GameLoop.inTransition = false;
    }
    
    /**
     * Returns 1 for a LevelScreen with no overlay, 2 for a GameLevel with no overlay, and 0
     * otherwise; handleKeyInput uses it to route the soft keys.
     */
    public static int getScreenKind() {
        if (GameLoop.currentScreen instanceof LevelScreen && GameLoop.currentState == null) {
            return 1;
        }
        if (GameLoop.currentScreen instanceof GameLevel && GameLoop.currentState == null) {
            return 2;
        }
        return 0;
    }
    
    public static boolean isInGameState() {
        return GameLoop.currentScreen instanceof AchievementScreen && GameLoop.currentState != null && GameLoop.currentState.mode == 4;
    }
    
    @Override
    protected final void keyPressed(final int keyCode) {
        // AchievementManager may consume the key first. Otherwise the game-level handling runs,
        // then the key goes to the overlay if present, or else to the screen when it is shown.
        if (!AchievementManager.consumeKey(keyCode, true, this)) {
            handleKeyInput(keyCode, true);
            if (GameLoop.currentState != null) {
                GameLoop.currentState.keyPressed(keyCode);
            }
            else if (GameLoop.currentScreen != null && GameLoop.currentScreen.isShown()) {
                GameLoop.currentScreen.keyPressed(keyCode);
            }
        }
    }
    
    @Override
    public final void onResult(final Command command, final Screen screen) {
        if (command == this.leftCommand) {
            this.keyPressed(GameLoop.leftSoftKey);
        }
        else if (command == this.rightCommand) {
            this.keyPressed(GameLoop.fireKey);
        }
    }
    
    @Override
    public final void paint(final Canvas2 graphics) {
        this.graphics = graphics;
        // Game's canvas is taken from the first graphics object whenever it is still null.
        if (Game.getCanvas() == null) {
            Game.setCanvas(this.graphics);
        }
        // Game.frameTime is the gap between the start times of the last two loop iterations, for
        // example 1050 - 1000 = 50 ms.
        Game.frameTime = this.frameTimeMillis - this.previousFrameTime;
        this.previousFrameTime = this.frameTimeMillis;
        if (GameLoop.currentScreen != null && !GameLoop.inTransition) {
            // On the first paint after an overlay opens, the screen is drawn once after
            // Game.initBackground(), with a 128 black overlay when puzzleBonus is set. The canvas
            // saved before that call is then restored, and later frames reuse the background
            // through Game.drawBackground().
            if (GameLoop.transitionPending) {
                GameLoop.transitionPending = false;
                GameLoop.inTransition = true;
                final Canvas2 canvas = Game.getCanvas();
                Game.initBackground();
                GameLoop.currentScreen.drawIfActive();
                if (Game.puzzleBonus) {
                    graphics.fillOverlay(128, 0, 0, 0);
                }
                Game.setCanvas(canvas);
            }
            else {
                GameLoop.currentScreen.drawIfActive();
            }
        }
        if (GameLoop.inTransition) {
            Game.drawBackground();
        }
        if (Game.showAd) {
            AdService.drawAd(this.graphics);
        }
        if (Game.debugMode) {
            Game.drawLevelInfo(this.graphics);
        }
        if (Game.puzzleBonus) {
            // Step the fade alpha towards its target.
            if (GameLoop.fadeAlpha != GameLoop.fadeTarget) {
                if (GameLoop.fadeAlpha > GameLoop.fadeTarget) {
                    GameLoop.fadeAlpha -= GameLoop.fadeStep;
                    // Clamps so a step never passes the target: from 105 with a step of 25, the
                    // next value would be 80, so it stops at 85.
                    if (GameLoop.fadeAlpha <= GameLoop.fadeTarget) {
                        GameLoop.fadeAlpha = GameLoop.fadeTarget;
                    }
                    if (GameLoop.fadeAlpha < 0) {
                        GameLoop.fadeAlpha = 0;
                    }
                }
                else {
                    GameLoop.fadeAlpha += GameLoop.fadeStep;
                    if (GameLoop.fadeAlpha >= GameLoop.fadeTarget) {
                        GameLoop.fadeAlpha = GameLoop.fadeTarget;
                    }
                    if (GameLoop.fadeAlpha > 255) {
                        GameLoop.fadeAlpha = 255;
                    }
                }
            }
            if (GameLoop.fadeAlpha != 255) {
                // For example, at fadeAlpha 85 the black overlay alpha is 170.
                graphics.fillOverlay(255 - GameLoop.fadeAlpha, 0, 0, 0);
            }
        }
        if (GameLoop.currentState != null) {
            GameLoop.currentState.paint();
        }
        // Draws Game.messageText centred in a rounded box three quarters of the screen wide and
        // two line heights taller than the wrapped text. On a 480x320 screen the box is 360 wide
        // at x 60, and the text wraps at 340.
        if (Game.messagePending) {
            final Canvas2 graphics2 = this.graphics;
            if (Game.messageText != null) {
                try {
                    final int quarterWidth = GameLoop.screenWidth >> 2;
                    final int boxWidth = quarterWidth * 3;
                    final int lineCount = MapRenderer.countWrappedLines(Game.messageText, 4, boxWidth - 20);
                    final int lineHeight = Game.menus[4].getHeight() + Game.menus[4].margin;
                    final int boxHeight = (lineCount + 2) * lineHeight;
                    // Shift binds more loosely than minus, so this computes (screenWidth -
                    // boxWidth) / 2, and the same holds for boxY.
                    final int boxX = GameLoop.screenWidth - boxWidth >> 1;
                    final int boxY = GameLoop.screenHeight - boxHeight >> 1;
                    graphics2.clipRect(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
                    graphics2.setColor(15511896);
                    graphics2.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 20, 20);
                    graphics2.setColor(5980935);
                    graphics2.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 20, 20);
                    // The text starts one line height below the top of the box, because the box
                    // has two spare line heights split evenly.
                    MapRenderer.drawWrappedText(Game.messageText, 4, boxX + (boxWidth >> 1), boxY + (boxHeight - lineCount * lineHeight >> 1), 17, boxWidth - 20, 0);
                }
                catch (Exception ex) {}
            }
        }
    }
    
    @Override
    protected final void keyReleased(final int keyCode) {
        // Unlike keyPressed, releases are not offered to AchievementManager first.
        handleKeyInput(keyCode, false);
        if (GameLoop.currentState != null) {
            GameLoop.currentState.keyReleased(keyCode);
        }
        else if (GameLoop.currentScreen != null && GameLoop.currentScreen.isShown()) {
            GameLoop.currentScreen.keyReleased(keyCode);
        }
    }
    
    @Override
    protected final void pointerDragged(final int x, final int y) {
        AchievementManager.notifyPointer(x, y, 2);
        // The pointer is reported to AchievementManager first and is not passed on while the
        // achievement dialog is shown.
        if (!AchievementScreen.dialogShowing) {
            if (GameLoop.currentState != null) {
                GameLoop.currentState.pointerDragged(x, y);
            }
            else if (GameLoop.currentScreen != null && GameLoop.currentScreen.isShown()) {
                GameLoop.currentScreen.pointerDragged(x, y);
            }
        }
    }
    
    @Override
    protected final void pointerPressed(final int x, final int y) {
        // While a message box is shown, presses are ignored entirely.
        if (!Game.messagePending) {
            AchievementManager.notifyPointer(x, y, 1);
            if (!AchievementScreen.dialogShowing) {
                if (GameLoop.currentState != null) {
                    GameLoop.currentState.pointerPressed(x, y);
                }
                else if (GameLoop.currentScreen != null && GameLoop.currentScreen.isShown()) {
                    GameLoop.currentScreen.pointerPressed(x, y);
                }
            }
        }
    }
    
    @Override
    protected final void pointerReleased(final int x, final int y) {
        // A release while a message is shown only dismisses it, so the tap does not reach the
        // game.
        if (Game.messagePending) {
            Game.messagePending = false;
            Game.messageText = null;
        }
        else {
            AchievementManager.notifyPointer(x, y, 0);
            if (!AchievementScreen.dialogShowing) {
                if (GameLoop.currentState != null) {
                    GameLoop.currentState.pointerReleased(x, y);
                }
                else if (GameLoop.currentScreen != null && GameLoop.currentScreen.isShown()) {
                    GameLoop.currentScreen.pointerReleased(x, y);
                }
            }
        }
    }
    
    /**
     * Maps a key to a game action code. Soft keys give 8 and fire or action keys give 6. Digits 48
     * to 57 have fixed codes, for example 53 gives 4. Other keys use getKeyAction: 1 to 2, 2 to 1,
     * 5 to 0, 6 to 3 and 8 to 4. Key 0 and unmatched keys give -1.
     */
    public final int mapKeyCode(final int keyCode) {
        int code;
        if (keyCode != GameLoop.leftSoftKey && keyCode != GameLoop.rightSoftKey) {
            if (keyCode != GameLoop.fireKey && keyCode != GameLoop.actionKey) {
                code = -1;
            }
            else {
                code = 6;
            }
        }
        else {
            code = 8;
        }
        if (code == -1 && keyCode != 0) {
            int keyAction = 0;
            try {
                // If getKeyAction throws, the action stays 0, which matches none of the branches
                // below.
                keyAction = this.getKeyAction(keyCode);
            }
            catch (Exception ex) {}
            // Without cheatEnabled, keys 48, 49 and 51 fall through to the getKeyAction mapping
            // below.
            if (Game.cheatEnabled && keyCode == 48) {
                return 7;
            }
            if (Game.cheatEnabled && keyCode == 49) {
                return 11;
            }
            if (keyCode == 50) {
                return 2;
            }
            if (Game.cheatEnabled && keyCode == 51) {
                return 12;
            }
            if (keyCode == 52) {
                return 1;
            }
            if (keyCode == 53) {
                return 4;
            }
            if (keyCode == 54) {
                return 0;
            }
            if (keyCode == 56) {
                return 3;
            }
            if (keyCode == 55) {
                return 9;
            }
            if (keyCode == 57) {
                return 10;
            }
            if (keyAction == 1) {
                return 2;
            }
            if (keyAction == 2) {
                return 1;
            }
            if (keyAction == 5) {
                return 0;
            }
            if (keyAction == 6) {
                return 3;
            }
            if (keyAction == 8) {
                return 4;
            }
        }
        return code;
    }
    
    @Override
    public final void onStart() {
        // ready is set only on the first start; later starts just start the fade again.
        if (GameLoop.firstRun) {
            GameLoop.ready = true;
            GameLoop.firstRun = false;
        }
        Game.startFade();
    }
    
    @Override
    protected final void onHide() {
        Game.pauseGame();
    }
    
    @Override
    public final void run() {
        try {
            // The loop ends when thread no longer names this thread, when KeyMapper.confirmed is
            // seen, or when an exception escapes to the catch below.
            while (Thread.currentThread() == this.thread) {
                this.frameTimeMillis = System.currentTimeMillis();
                final long timeMark = this.frameTimeMillis;
                Game.timeMark = timeMark;
                if (GameLoop.ready) {
                    if (!GameLoop.initialized) {
                        // Game.initGame() runs once, on this thread, before any tick or screen
                        // swap.
                        Game.initGame();
                        GameLoop.initialized = true;
                    }
                    if (KeyMapper.confirmed) {
                        KeyMapper.release();
                        return;
                    }
                    if (Game.billing != null && Game.achievements != null && com.jalrorel.game.montezuma2.GameScreen2.quitRequested && Game.amPurchases.size() > 0) {
                        Game.startWorker();
                    }
                    // messageTimer counts loop iterations: a timer of 40 clears the message on the
                    // 41st iteration, at least about two seconds later.
                    if (Game.messagePending && --Game.messageTimer < 0) {
                        Game.messagePending = false;
                        Game.messageText = null;
                    }
                    if (Game.fadeRequested && !Game.pausedFlag) {
                        // After fadeFrames more iterations, sound is re-enabled once: settings[0]
                        // becomes 0 and the settings are applied again. The count pauses while
                        // Game.pausedFlag is set.
                        if (Game.fadeFrames == 0) {
                            if (Game.soundPlayer != null) {
                                SoundPlayer.soundEnabled = true;
                                Game.settings[0] = 0;
                                Game.applySettings(Game.soundOn, Game.settings[1] == 1, Game.settings[4], Game.settings[5]);
                            }
                            Game.fadeRequested = false;
                        }
                        else if (Game.fadeFrames > 0) {
                            --Game.fadeFrames;
                        }
                    }
                    // The overlay is read once, so tick() runs on the overlay present at this
                    // point.
                    final Widget state = GameLoop.currentState;
                    if (state != null) {
                        state.tick();
                    }
                    if (GameLoop.currentScreen != null) {
                        // The screen gets pending input with false when no overlay is open, and
                        // with true under an overlay only when stateMode is 1.
                        if (GameLoop.currentState == null) {
                            GameLoop.currentScreen.applyPendingInput(false);
                        }
                        else if (GameLoop.stateMode == 1) {
                            GameLoop.currentScreen.applyPendingInput(true);
                        }
                    }
                    // The screen swap happens here, between frames: hide the old screen, drop any
                    // overlays, show the new one. Both time marks are then reset, so the next
                    // frameTime is 0 and does not include the time spent in show().
                    if (GameLoop.currentScreen != GameLoop.nextScreen) {
                        if (GameLoop.currentScreen != null) {
                            GameLoop.currentScreen.hide();
                        }
                        if (GameLoop.currentState != null) {
                            // Any state behind the overlay is dropped too, so none stays shown
                            // over the new screen.
                            GameLoop.previousState = null;
                            popState();
                        }
                        GameLoop.currentScreen = GameLoop.nextScreen;
                        if (GameLoop.currentScreen != null) {
                            GameLoop.currentScreen.show();
                        }
                        this.frameTimeMillis = System.currentTimeMillis();
                        final long frameTimeMillis = this.frameTimeMillis;
                        Game.timeMark = frameTimeMillis;
                        this.previousFrameTime = frameTimeMillis;
                    }
                    this.renderFrame();
                    // Keep each frame at least 50 ms long.
                    final long elapsed = System.currentTimeMillis() - this.frameTimeMillis;
                    if (elapsed < 50L) {
                        synchronized (this) {
                            // Sleeps out the rest of the 50 ms frame; a frame that took 20 ms
                            // sleeps 30 ms more.
                            Thread.sleep(50L - elapsed);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    static {
        final int[][] array = { { 0, 0 }, { 128, 128 }, { 128, 160 }, { 176, 220 }, { 208, 208 }, { 240, 320 }, { 400, 240 }, { 352, 416 }, { 220, 220 }, { 640, 360 }, { 480, 320 }, { 854, 480 } };
        // Default size until the constructor reads the real canvas size; viewWidth and viewHeight
        // keep 480x320 here.
        GameLoop.screenWidth = 480;
        GameLoop.screenHeight = 320;
        GameLoop.viewWidth = 480;
        GameLoop.viewHeight = 320;
        GameLoop.previousState = null;
        GameLoop.firstRun = true;
        GameLoop.initialized = false;
        GameLoop.ready = false;
        GameLoop.fadeAlpha = 255;
        GameLoop.fadeTarget = 255;
    }
    
    /**
     * Resets both static screen references, reads the canvas size and starts the loop thread. The
     * thread field is assigned before start(), so the identity check in run() passes from the
     * first iteration.
     */
    public GameLoop() {
        GameLoop.currentScreen = null;
        GameLoop.nextScreen = null;
        GameLoop.screenWidth = this.getScreenWidth();
        GameLoop.screenHeight = this.getScreenHeight();
        Game.setCanvas(this.graphics);
        (this.thread = new Thread(this)).start();
    }
}
