/*
 * Runs the game loop on its own thread and routes input, screen switches and overlay states
 * between the current BaseScreen and an optional MenuItem2 overlay. Once onLayout sets running,
 * run loads the config a single time and then calls updateGame and show about every 50 ms.
 * updateGame ticks the message and sound timers, updates the overlay and the screen, and swaps in
 * nextScreen. Key and pointer callbacks first offer each event to GameEngine2, ShareMenu and
 * AchievementMenu, then pass it to the overlay if one is shown, or else to the started screen.
 * Screen and overlay state is static and is shared with callers through setNextScreen, showState
 * and restorePreviousState.
 */
package com.jalrorel.game.montezuma2;

public final class GameCanvas extends GameScreen implements CommandListener, Runnable {

    /**
     * The screen that is updated and drawn each frame. Only updateGame replaces it with
     * nextScreen, after calling clearStarted on the old one.
     */
    private static BaseScreen currentScreen;
    /**
     * The requested screen, which is applied on the loop thread during the next updateGame pass.
     */
    private static BaseScreen nextScreen;
    /**
     * The overlay drawn over the screen. While it is non-null it takes all key and pointer input
     * in place of the screen.
     */
    private static MenuItem2 currentState;
    /**
     * With 0 the screen under an overlay gets no restoreState calls. With 1 it gets
     * restoreState(true) every frame.
     */
    private static int transitionMode;
    /**
     * Set by showStateWithMode when feature75 is on, and consumed by the next renderPlayfield.
     */
    private static boolean needsFade;
    /**
     * While this is set, renderPlayfield draws the back buffer instead of updating the screen.
     */
    private static boolean fadeActive;
    /**
     * mapKeyCode turns this key or leftSoftKeyAlt into action 8, and rightSoftKey or
     * rightSoftKeyAlt into action 6.
     */
    public static int leftSoftKey;
    public static int leftSoftKeyAlt;
    public static int rightSoftKey;
    public static int rightSoftKeyAlt;
    /**
     * The amount fadeLevel moves per frame in renderPlayfield. renderFade always steps by 1.
     */
    public static int fadeStep;
    public static boolean initialized = false;
    public static int[][] resolutions = {
        {0, 0}, {128, 128}, {128, 160}, {176, 220}, {208, 208},
        {240, 320}, {400, 240}, {352, 416}, {220, 220}, {640, 360},
        {480, 320}, {854, 480}
    };
    /**
     * The constructor replaces these with the real canvas size. drawMessageBox and the corner taps
     * in handleCommandKey read them.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 320;
    public static int defaultWidth = 480;
    public static int defaultHeight = 320;
    public static int baseWidth = 480;
    public static int baseHeight = 320;
    /**
     * Holds one level of overlay history: showStateWithMode saves the replaced overlay here and
     * restorePreviousState brings it back.
     */
    private static MenuItem2 previousState = null;
    /**
     * Makes only the first onLayout call set running.
     */
    private static boolean firstShow = true;
    /**
     * Set on the first running pass after loadGameConfig. handleCommandKey ignores every key until
     * then.
     */
    public static boolean started = false;
    /**
     * Until onLayout sets this, run's loop passes do no work and do not sleep.
     */
    public static boolean running = false;
    /**
     * In renderPlayfield this ranges from 0 to 255, where 255 draws no darkening. In renderFade it
     * ranges from 0 to 15.
     */
    public static int fadeLevel = 255;
    public static int fadeTarget = 255;
    /**
     * Taken at the start of each loop pass, and taken again after a screen switch.
     */
    long frameTime;
    private AbstractGraphics graphics;
    private long lastFrame;
    /**
     * run keeps looping only while the thread running it is the one stored here, so replacing or
     * clearing this field ends the loop after its current pass.
     */
    private volatile Thread gameThread = null;
    /**
     * When set, onCommand exchanges the soft keys that leftCommand and rightCommand report.
     */
    boolean swapSoftKeys = false;
    Command leftCommand = new Command("", 4, 1);
    Command rightCommand = new Command("", 1, 2);

    public GameCanvas() {
        dispatchLifecycle(true);

        currentScreen = null;
        nextScreen = null;
        // Takes the real canvas size in place of the 480x320 defaults.
        screenWidth = getWidth();
        screenHeight = getHeight();
        // graphics has not been assigned yet, so this passes null. renderPlayfield and renderFade
        // set it from the first paint when GameSession.getDisplay() returns null.
        GameSession.setDisplay(graphics);
        // The thread starts at once, but its loop does nothing until onLayout sets running.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public static void setNextScreen(BaseScreen screen) {
        // Requesting the current screen does not cancel a pending request. If another screen is
        // already pending, that switch still happens.
        if (screen != currentScreen) {
            nextScreen = screen;
        }
    }

    public static void showState(MenuItem2 state) {
        // Mode 0 freezes the screen under the overlay, since updateGame skips restoreState for it.
        showStateWithMode(state, 0);
    }

    /**
     * mode goes to transitionMode; with mode 1, updateGame calls currentScreen.restoreState(true)
     * every frame while this overlay is shown. A null state is ignored, and so is any state while
     * pauseMenuOpen and inTransition are both set.
     */
    public static void showStateWithMode(MenuItem2 state, int mode) {
        if (state == null) {
            return;
        }
        if (GameSession.pauseMenuOpen && GameSession.inTransition) {
            return;
        }
        // While soundReleased is set, a SpeechBubble exits the current screen instead of being
        // shown, and a LevelInfoPanel is dropped.
        if (GameSession.soundReleased && (state instanceof SpeechBubble)) {
            currentScreen.exit();
        } else if (!GameSession.soundReleased || !(state instanceof LevelInfoPanel)) {
            // Only the overlay being replaced is kept, so showing three overlays in a row loses
            // the first.
            if (currentState != null) {
                previousState = currentState;
            } else {
                previousState = null;
            }

            transitionMode = mode;

            // With the layout config on, the fade runs on renderFade's 0 to 15 scale from 15 down
            // to 3, one step per frame, which takes 12 frames.
            if (LayoutConfig.enabled) {
                GameCanvas.fadeLevel = 15;
                GameCanvas.fadeTarget = 3;
                currentState = state;
            } else {
                // On the 0 to 255 scale, a step of 25 takes fadeLevel through 230, 205, 180, 155,
                // 130 and 105, then clamps 80 to 85, which takes seven frames in all.
                GameCanvas.fadeLevel = 255;
                GameCanvas.fadeTarget = 0x55;
                fadeStep = 25;
                currentState = state;

                // In this branch needsFade is always reassigned. The layout branch above leaves it
                // unchanged.
                if (GameSession.feature75) {
                    needsFade = true;
                } else {
                    needsFade = false;
                }
            }
        }
    }

    public static void dispatchCommand(int commandId) {
        if (currentState != null) {
            // The overlay is passed back to its own screen's onEvent together with the command id.
            // Without an overlay the call does nothing.
            currentState.getScreen().onEvent(currentState, commandId);
        }
    }

    public static void restorePreviousState() {
        // A saved overlay comes back without any fade change. With no saved overlay, the overlay
        // closes and the fade heads back to full brightness.
        if (previousState != null) {
            currentState = previousState;
            previousState = null;
            if (!LayoutConfig.enabled) {
                // Clearing fadeActive makes renderPlayfield draw the live screen again instead of
                // the back buffer.
                fadeActive = false;
            }
        } else if (LayoutConfig.enabled) {
            // This is the reverse of the layout fade in showStateWithMode: the level climbs from 3
            // to 15 one step per frame.
            fadeTarget = 15;
            fadeLevel = 3;
            currentState = null;
        } else {
            // From 85 with a step of 30, the fade goes 115, 145, 175, 205 and 235, then clamps 265
            // to 255, which takes six frames.
            fadeTarget = 255;
            fadeStep = 30;
            currentState = null;
            fadeActive = false;
        }
    }

    // Maps soft keys, digit keys and game actions to internal action codes.
    public int mapKeyCode(int keyCode) {
        int result = 0;
        if (keyCode == leftSoftKey || keyCode == leftSoftKeyAlt) {
            result = 8;
        } else if (keyCode == rightSoftKey || keyCode == rightSoftKeyAlt) {
            result = 6;
        } else {
            result = -1;
        }
        // Key codes 48 to 57 are the digit keys. Digits 0, 1 and 3 map only while cheats are on.
        // Otherwise they fall through to the game-action checks and return -1 when those do not
        // match either.
        if (result == -1) {
            if (keyCode != 0) {
                int gameAction = 0;
                try {
                    // If mapKey throws, gameAction stays 0, which matches none of the game-action
                    // cases below.
                    gameAction = mapKey(keyCode);
                } catch (Exception e) {
                }
                if (GameSession.cheatEnabled && keyCode == 48) {
                    result = 7;
                } else if (GameSession.cheatEnabled && keyCode == 49) {
                    result = 11;
                } else if (keyCode == 50) {
                    result = 2;
                } else if (GameSession.cheatEnabled && keyCode == 51) {
                    result = 12;
                } else if (keyCode == 52) {
                    result = 1;
                } else if (keyCode == 53) {
                    result = 4;
                } else if (keyCode == 54) {
                    result = 0;
                } else if (keyCode == 56) {
                    result = 3;
                } else if (keyCode == 55) {
                    result = 9;
                } else if (keyCode == 57) {
                    result = 10;
                } else if (gameAction == 1) {
                    result = 2;
                } else if (gameAction == 2) {
                    result = 1;
                } else if (gameAction == 5) {
                    result = 0;
                } else if (gameAction == 6) {
                    result = 3;
                } else if (gameAction == 8) {
                    result = 4;
                }
            }
        }
        return result;
    }

    @Override
    public void run() {
        try {
            // Each pass of this loop is one frame: game logic first, then show() to draw it.
            while (Thread.currentThread() == gameThread) {
                frameTime = System.currentTimeMillis();

                GameSession.startTimeMs = frameTime;
                if (running) {
                    // Config loading happens once, on the loop thread, before the first update.
                    if (!started) {
                        GameSession.loadGameConfig();
                        started = true;
                        initialized = true;
                    }
                    // Once skipInit is set, the game exits and this loop ends for good.
                    if (Gamelet.skipInit) {
                        Gamelet.instance.exitGame();
                        break;
                    }
                    // The worker starts on each frame in which all four conditions hold.
                    if (GameSession.marketBilling != null && GameSession.achievements != null
                            && MontezumaMenuScreen.smsPending && GameSession.purchases.size() > 0) {
                        GameSession.startWorker();
                    }
                    updateGame();
                    show();
                    long elapsed = System.currentTimeMillis() - frameTime;
                    // Frame pacing: a pass that took 20 ms sleeps for 30 ms. A pass of 50 ms or
                    // more does not sleep at all.
                    if (elapsed < 50L) {
                        // The canvas's monitor is held for the whole sleep, since Thread.sleep
                        // does not release it.
                        synchronized (this) {
                            Thread.sleep(50L - elapsed);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown out of a frame, including an interrupt during the sleep, ends
            // the loop after the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onCommand(Command cmd, GameScreen2 source) {
        // Only a press is simulated for a command, and no release follows it.
        if (cmd == leftCommand) {
            if (swapSoftKeys) {
                onKeyPressed(rightSoftKey);
            } else {
                onKeyPressed(leftSoftKey);
            }
        } else if (cmd == rightCommand) {
            if (swapSoftKeys) {
                onKeyPressed(leftSoftKey);
            } else {
                onKeyPressed(rightSoftKey);
            }
        }
    }

    @Override
    protected void onKeyPressed(int keyCode) {
        if (!MontezumaMenuScreen.adsBusy()) {
            // GameEngine2 sees the key first unless ads are busy. The dimmed check also applies
            // only when ads are not busy.
            if (GameEngine2.handleKey(0, keyCode)) {
                return;
            }
            if (GameSession.dimmed) {
                return;
            }
        }
        if (ShareMenu.onKey(keyCode, true, this)) {
            return;
        }
        // The key goes to handleCommandKey and then also to the overlay or screen, so both act on
        // the same press.
        handleCommandKey(keyCode, true);
        // Input is queued here and handled on the loop thread by updateFrame or restoreState.
        if (currentState != null) {
            currentState.setDragX(keyCode);
        } else if (currentScreen != null && currentScreen.isStarted()) {
            currentScreen.setDragX(keyCode);
        }
    }

    @Override
    protected void onKeyReleased(int keyCode) {
        if (!MontezumaMenuScreen.adsBusy()) {
            if (GameEngine2.handleKey(1, keyCode)) {
                return;
            }
            if (GameSession.dimmed) {
                return;
            }
        }
        // Releases skip ShareMenu, which presses consult.
        handleCommandKey(keyCode, false);
        if (currentState != null) {
            currentState.setDragY(keyCode);
        } else if (currentScreen != null && currentScreen.isStarted()) {
            currentScreen.setDragY(keyCode);
        }
    }

    @Override
    protected void onPointerPressed(int x, int y) {
        if (LayoutConfig.enabled) {
            // Divides by the scale to convert touch coordinates into layout coordinates. For
            // example, with a scaleX of 2.0, x 300 becomes 150.
            x = (int) (x / AppCtrl.scaleX);
            y = (int) (y / AppCtrl.scaleY);
        }
        if (!MontezumaMenuScreen.adsBusy()) {
            // The first argument tells the engine the pointer action: 0 here on press, 2 on
            // drag, 1 on release.
            if (GameEngine2.handlePointerPress(0, x, y)) {
                return;
            }
            if (GameSession.dimmed) {
                return;
            }
        }
        // While a purchase message is shown, presses are swallowed. Drags still pass, and a
        // release dismisses the message.
        if (GameSession.messagePending) {
            return;
        }
        // ShareMenu numbers the actions differently from GameEngine2: 1 for a press, 2 for a drag
        // and 0 for a release.
        ShareMenu.onPointer(x, y, 1);
        // While an unlock is shown, pointer events stop here and never reach the overlay or the
        // screen.
        if (AchievementMenu.unlockShown) {
            return;
        }
        if (currentState != null) {
            currentState.setPressPoint(x, y);
        } else if (currentScreen != null && currentScreen.isStarted()) {
            currentScreen.setPressPoint(x, y);
        }
    }

    @Override
    protected void onPointerDragged(int x, int y) {
        if (LayoutConfig.enabled) {
            x = (int) (x / AppCtrl.scaleX);
            y = (int) (y / AppCtrl.scaleY);
        }
        if (!MontezumaMenuScreen.adsBusy()) {
            if (GameEngine2.handlePointerPress(2, x, y)) {
                return;
            }
            if (GameSession.dimmed) {
                return;
            }
        }
        ShareMenu.onPointer(x, y, 2);
        if (AchievementMenu.unlockShown) {
            return;
        }

        if (currentState != null) {
            currentState.setDragPoint(x, y);
        } else if (currentScreen != null && currentScreen.isStarted()) {
            currentScreen.setDragPoint(x, y);
        }
    }

    @Override
    protected void onPointerReleased(int x, int y) {
        if (LayoutConfig.enabled) {
            x = (int) (x / AppCtrl.scaleX);
            y = (int) (y / AppCtrl.scaleY);
        }
        if (!MontezumaMenuScreen.adsBusy()) {
            if (GameEngine2.handlePointerPress(1, x, y)) {
                return;
            }
            if (GameSession.dimmed) {
                return;
            }
        }
        // A release only dismisses the message and goes no further, so the screen does not see it.
        if (GameSession.messagePending) {
            GameSession.messagePending = false;
            GameSession.message = null;
            return;
        }
        // A release that dismissed a message never reaches ShareMenu or the screen.
        ShareMenu.onPointer(x, y, 0);
        if (AchievementMenu.unlockShown) {
            return;
        }
        if (currentState != null) {
            currentState.setReleasePoint(x, y);
        } else if (currentScreen != null && currentScreen.isStarted()) {
            currentScreen.setReleasePoint(x, y);
        }
    }

    public static boolean checkFeature(String id) {
        boolean result = false;
        // Any exception from openUrl is reported as false.
        try {
            result = Gamelet.instance.openUrl(id);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onHideComplete() {
        // Pausing is driven by the platform's hide callback.
        GameSession.handlePause();
    }

    @Override
    public void onLayout() {
        // Every layout pass restarts sound, but only the first one sets running, which lets run
        // start its work.
        if (firstShow) {
            running = true;
            firstShow = false;
        }
        GameSession.restartSound();
    }

    private void updateGame() {
        // When ads are not busy and GameEngine2.update returns true, this frame's game step is
        // skipped and the thread waits an extra 5 ms. Ticking timers, updating overlays and
        // switching screens all wait for a frame the engine does not take.
        if (!MontezumaMenuScreen.adsBusy() && GameEngine2.update()) {
            Utils.sleepMillis(5L);
        } else {
            if (GameSession.messagePending) {
                GameSession.messageTimer--;
                // messageTimer counts frames. A value of 3 becomes 2, 1, 0 and then -1, so the
                // message lasts four more frames and is cleared on the fourth.
                if (GameSession.messageTimer < 0) {
                    GameSession.messagePending = false;
                    GameSession.message = null;
                }
            }

            if (GameSession.soundResume && !GameSession.soundReleased) {
                // soundTimer counts frames down; at 0 the audio settings are applied once and
                // soundResume is cleared. A negative timer leaves soundResume set without applying
                // anything.
                if (GameSession.soundTimer == 0) {
                    if (GameSession.musicPlayer != null) {
                        MusicPlayer.enabled = true;
                        GameSession.settings[0] = 0;
                        GameSession.applySettings(GameSession.soundOn, GameSession.settings[1] == 1,
                                GameSession.settings[4], GameSession.settings[5]);
                    }
                    GameSession.soundResume = false;
                } else if (GameSession.soundTimer > 0) {
                    GameSession.soundTimer--;
                }
            }

            // The local copy makes the null check and the updateFrame call use the same overlay,
            // even if another thread changes currentState in between.
            MenuItem2 state = currentState;
            if (state != null) {
                state.updateFrame();
            }
            if (currentScreen != null) {
                if (currentState == null) {
                    // With no overlay the screen gets restoreState(false). With an overlay it gets
                    // restoreState(true) only in mode 1, and in mode 0 it gets no call.
                    currentScreen.restoreState(false);
                } else if (transitionMode == 1) {
                    currentScreen.restoreState(true);
                }
            }

            // On a screen switch the old screen is stopped first, and any overlay is closed. The
            // new screen starts only after that.
            if (currentScreen != nextScreen) {
                if (currentScreen != null) {
                    currentScreen.clearStarted();
                }
                if (currentState != null) {
                    // Clearing previousState first makes restorePreviousState close the overlay
                    // outright instead of going back a level.
                    previousState = null;
                    restorePreviousState();
                }
                currentScreen = nextScreen;
                if (currentScreen != null) {
                    currentScreen.start();
                }
                // lastFrame is set equal to frameTime, so the next renderPlayfield or renderFade
                // reports a lastTimeMs of 0, and the switch time is not counted as a frame.
                frameTime = System.currentTimeMillis();
                GameSession.startTimeMs = frameTime;
                lastFrame = frameTime;
            }
        }
    }

    @Override
    public void paint(AbstractGraphics g) {
        // Until GameEngine2 reports ready, the canvas draws its own frame, through renderFade on
        // large screens and renderPlayfield on others. GameEngine2.render still draws on top
        // unless ads are busy.
        if (!GameEngine2.isReady()) {
            if (AppCtrl.largeScreen) {
                renderFade(g);
            } else {
                renderPlayfield(g);
            }
        }
        if (MontezumaMenuScreen.adsBusy()) {
            return;
        }
        GameEngine2.render(g);
    }

    public void renderPlayfield(AbstractGraphics g) {
        // Kept so that drawMessageBox below draws on this frame's graphics.
        graphics = g;
        if (GameSession.getDisplay() == null) {
            GameSession.setDisplay(graphics);
        }

        // lastTimeMs holds the time between the last two frames, taken from the loop's frame
        // timestamps.
        GameSession.lastTimeMs = frameTime - lastFrame;
        lastFrame = frameTime;

        // While fadeActive is set, the screen is not updated here, and the frame comes from the
        // back buffer further down.
        if (currentScreen != null && !fadeActive) {
            // The first frame after a state shown with feature75 draws the screen once through
            // initScreen. Later frames draw the splash instead of redrawing the screen, until
            // restorePreviousState clears fadeActive.
            if (needsFade) {
                needsFade = false;
                fadeActive = true;
                // The display is saved before initScreen and restored afterwards, so whatever
                // initScreen installs as the display lasts only for this one update.
                AbstractGraphics saved = GameSession.getDisplay();
                GameSession.initScreen();
                currentScreen.update();
                if (GameSession.feature76) {
                    // With feature76 on, this single frame is darkened with black at alpha 128.
                    g.drawARGB(128, 0, 0, 0);
                }
                GameSession.setDisplay(saved);
            } else {
                currentScreen.update();
            }
        }

        if (fadeActive) {
            GameSession.drawBackBuffer();
        }

        // Moves fadeLevel by fadeStep toward fadeTarget, clamped at the target and kept within 0
        // to 255.
        if (GameSession.feature76) {
            if (fadeLevel != fadeTarget) {
                if (fadeLevel > fadeTarget) {
                    fadeLevel -= fadeStep;
                    if (fadeLevel <= fadeTarget) {
                        fadeLevel = fadeTarget;
                    }
                    if (fadeLevel < 0) {
                        fadeLevel = 0;
                    }
                } else {
                    fadeLevel += fadeStep;
                    if (fadeLevel >= fadeTarget) {
                        fadeLevel = fadeTarget;
                    }
                    if (fadeLevel > 255) {
                        fadeLevel = 255;
                    }
                }
            }
            if (fadeLevel != 255) {
                // The darkening alpha is 255 minus the level, so a level of 85 draws black at
                // alpha 170.
                g.drawARGB(255 - fadeLevel, 0, 0, 0);
            }
        }

        // The overlay is painted after the fade, so it is not darkened, and the message box goes
        // last so it sits on top of everything.
        if (currentState != null) {
            currentState.paint();
        }

        if (GameSession.messagePending) {
            drawMessageBox(graphics);
        }
    }

    public void renderFade(AbstractGraphics g) {
        graphics = g;
        if (GameSession.getDisplay() == null) {
            GameSession.setDisplay(graphics);
        }

        GameSession.lastTimeMs = frameTime - lastFrame;
        lastFrame = frameTime;

        // Unlike renderPlayfield, this always updates the screen. It does not check fadeActive or
        // needsFade.
        if (currentScreen != null) {
            AbstractGraphics saved = GameSession.getDisplay();
            currentScreen.update();
            GameSession.setDisplay(saved);
        }

        if (GameSession.smsPurchased) {
            GameSession.onDisplayChanged(graphics);
        }

        if (GameSession.feature76) {
            // On this path fadeLevel moves by exactly 1 per frame and is clamped to 0 to 15.
            if (fadeLevel != fadeTarget) {
                if (fadeLevel > fadeTarget) {
                    fadeLevel--;
                    if (fadeLevel <= fadeTarget) {
                        fadeLevel = fadeTarget;
                    }
                    if (fadeLevel < 0) {
                        fadeLevel = 0;
                    }
                } else {
                    fadeLevel++;
                    if (fadeLevel >= fadeTarget) {
                        fadeLevel = fadeTarget;
                    }
                    if (fadeLevel > 15) {
                        fadeLevel = 15;
                    }
                }
            }
            // flush runs 15 minus fadeLevel times, so 3 gives 12 calls and 15 gives none. A level
            // of 0 skips the loop entirely.
            if (fadeLevel != 0) {
                for (int i = 15 - fadeLevel; i > 0; i--) {
                    g.flush();
                }
            }
        }

        if (currentState != null) {
            currentState.paint();
        }

        if (GameSession.messagePending) {
            drawMessageBox(graphics);
        }
    }

    public static int getScreenType() {
        // Gives 1 for a LevelScreen and 2 for a PuzzleLevel, but only when no overlay is shown.
        // Every other case gives 0.
        return currentScreen instanceof LevelScreen && currentState == null ? 1
                : currentScreen instanceof PuzzleLevel && currentState == null ? 2 : 0;
    }

    public static boolean isGameplay() {
        // True only when the current screen is a MontezumaMenuScreen.
        return currentScreen instanceof MontezumaMenuScreen;
    }

    public static void handleCommandKey(int keyCode, boolean isPress) {
        // Keys are ignored while the pause menu is open or a transition runs, before the first
        // config load, while the menu is disabled, or once the intro has played.
        if (!(GameSession.pauseMenuOpen | GameSession.inTransition) && started && !GameSession.menuDisabled && !MontezumaMenuScreen.introPlayed) {
            // While the ads are active and loaded, key 1048560 only repaints them and does nothing
            // else.
            if (keyCode == 1048560 && MontezumaMenuScreen.adsActive() && MontezumaMenuScreen.ads.isLoaded()) {
                MontezumaMenuScreen.ads.repaint();
            } else {
                int screenType = getScreenType();
                // In a level or puzzle with no overlay, either key acts only on release. A press
                // does nothing here.
                if (screenType > 0 && (keyCode == 1048561 || keyCode == 1048560)) {
                    if (!isPress) {
                        // In a puzzle, the release saves, sets count to 2 and requests the main
                        // menu, and the switch happens on the next updateGame pass.
                        if (screenType == 2) {
                            GameSession.saveCurrentGame();
                            MontezumaMenuScreen.count = 2;
                            setNextScreen(GameSession.mainMenu);
                        } else {
                            // saveOnExit skips the save, but the pause menu still opens.
                            if (!GameSession.saveOnExit) {
                                GameSession.saveCurrentGame();
                            }
                            // The pause menu belongs to the running game: activeGame 0 picks the
                            // quest, 2 picks the puzzle, and any other value picks the endless
                            // game.
                            if (GameSession.activeGame == 0) {
                                GameSession.questGame.levelScreen.showMenu();
                            } else if (GameSession.activeGame == 2) {
                                GameSession.puzzleGame.levelScreen.showMenu();
                            } else {
                                GameSession.endlessGame.showMenu();
                            }
                        }
                    }
                } else {
                    // Per screen, without an overlay the key becomes a tap two pixels inside the
                    // bottom-right corner. With an overlay, the release closes it unless its
                    // styleType is one this screen keeps open.
                    if (keyCode == 1048560) {
                        if (currentScreen instanceof AchievementMenu) {
                            if (currentState == null) {
                                if (isPress) {
                                    Gamelet.game.onPointerPressed(screenWidth - 2, screenHeight - 2);
                                } else {
                                    Gamelet.game.onPointerReleased(screenWidth - 2, screenHeight - 2);
                                }
                            } else if (!isPress && currentState.styleType != 3 && currentState.styleType != 4) {
                                restorePreviousState();
                                AchievementMenu.needsRedraw = true;
                            }
                            return;
                        }
                        if (currentScreen instanceof PuzzleLevel) {
                            // In a PuzzleLevel, a press does nothing, and there is no corner tap.
                            // A release closes any overlay, and styleType 0 also hides the ad and
                            // resumes the game first.
                            if (!isPress && currentState != null) {
                                if (currentState.styleType == 0) {
                                    Bootstrap.setAdVisible(false, -1, -1);
                                    GameSession.resumeGame();
                                }
                                restorePreviousState();
                            }
                            return;
                        }
                        if (currentScreen instanceof MainMenu) {
                            if (currentState == null) {
                                if (isPress) {
                                    Gamelet.game.onPointerPressed(screenWidth - 2, screenHeight - 2);
                                } else {
                                    Gamelet.game.onPointerReleased(screenWidth - 2, screenHeight - 2);
                                }
                            } else if (!isPress && currentState.styleType != 8) {
                                restorePreviousState();
                            }
                            return;
                        }
                        if (currentScreen instanceof MapScreen) {
                            if (currentState == null) {
                                if (isPress) {
                                    Gamelet.game.onPointerPressed(screenWidth - 2, screenHeight - 2);
                                } else {
                                    Gamelet.game.onPointerReleased(screenWidth - 2, screenHeight - 2);
                                }
                            } else if (!isPress && currentState.styleType != 11) {
                                restorePreviousState();
                            }
                            return;
                        }
                        if (currentScreen instanceof LevelScreen) {
                            // LevelScreen keeps styleTypes 10, 9 and 2 open. For styleType 0 it
                            // also hides the ad and resumes the game before closing.
                            if (!isPress && currentState != null && currentState.styleType != 10 && currentState.styleType != 9
                                    && currentState.styleType != 2) {
                                if (currentState.styleType == 0) {
                                    Bootstrap.setAdVisible(false, -1, -1);
                                    GameSession.resumeGame();
                                }
                                restorePreviousState();
                            }
                            return;
                        }
                    }
                    // This part handles both key codes on screens not matched above; any other key
                    // returns here.
                    if (keyCode != 1048560 && keyCode != 1048561) {
                        return;
                    }
                    // HighScoreTable is checked first: its release closes any overlay except
                    // styleType 0.
                    if (!(currentScreen instanceof HighScoreTable)) {
                        if (currentScreen instanceof UpgradeScreen) {
                            if (currentState == null) {
                                if (isPress) {
                                    Gamelet.game.onPointerPressed(screenWidth - 2, screenHeight - 2);
                                } else {
                                    Gamelet.game.onPointerReleased(screenWidth - 2, screenHeight - 2);
                                }
                            } else if (!isPress) {
                                // An UpgradeScreen release closes any overlay and clears popupOpen
                                // first.
                                UpgradeScreen.popupOpen = false;
                                restorePreviousState();
                            }
                        } else if (currentScreen instanceof ValueProvider) {
                            // A screen that is both an UpgradeScreen and a ValueProvider gets the
                            // UpgradeScreen handling, because that check comes first.
                            if (currentState == null) {
                                if (isPress) {
                                    Gamelet.game.onPointerPressed(screenWidth - 2, screenHeight - 2);
                                } else {
                                    Gamelet.game.onPointerReleased(screenWidth - 2, screenHeight - 2);
                                }
                            } else if (keyCode == 1048560 && !isPress && currentState.styleType == 1) {
                                // Setting skipInit makes run exit the game and leave the loop.
                                Gamelet.skipInit = true;
                            } else if (keyCode == 1048560 && !isPress && currentState.styleType == 10) {
                                // Replaces the styleType 10 overlay with a new one placed by half
                                // the screen width and a third of the screen height, shown in mode
                                // 1 so the screen keeps restoring beneath it. The old overlay
                                // becomes previousState.
                                showState(new MenuItem2(
                                        (ValueProvider) currentScreen,
                                        screenWidth >> 1,
                                        screenHeight / 3,
                                        LocalizedStrings.get("T3"),
                                        LocalizedStrings.get("T13"),
                                        new int[]{14, 15}, 1));
                            } else if (!isPress && currentState.styleType != 2 && currentState.styleType != 3 && currentState.styleType != 11) {
                                restorePreviousState();
                            }
                        }
                    } else if (currentState == null) {
                        if (isPress) {
                            Gamelet.game.onPointerPressed(screenWidth - 2, screenHeight - 2);
                        } else {
                            Gamelet.game.onPointerReleased(screenWidth - 2, screenHeight - 2);
                        }
                    } else if (!isPress && currentState.styleType != 0) {
                        restorePreviousState();
                    }
                }
            }
        }
    }

    public static boolean isStateActive(int stateId) {
        // Also checks the saved overlay. After the styleType 10 overlay is replaced above,
        // isStateActive(10) still returns true.
        return (currentState != null && currentState.styleType == stateId)
                || (previousState != null && previousState.styleType == stateId);
    }

    public static void drawMessageBox(AbstractGraphics g) {
        if (GameSession.message != null) {
            try {
                // The box is three quarters of the screen width, and text wraps 20 px narrower. At
                // 480 wide, the box is 360 and lines wrap at 340.
                int boxWidth = (screenWidth >> 2) * 3;
                int lineCount = TileMapRenderer.countWrappedLines(GameSession.message, 4, 0, 1000, 17, boxWidth - 20, 0);
                int lineHeight = GameSession.stages[4].getHeight() + GameSession.stages[4].descent;
                // Adds one blank line of padding above and below the text. For example, 3 lines at
                // a line height of 20 give a box 100 tall.
                int boxHeight = (lineCount + 2) * lineHeight;
                // Shift binds looser than minus, so this is half the spare width. At 480 wide with
                // a 360-wide box, the box starts at x 60.
                int boxX = screenWidth - boxWidth >> 1;
                int boxY = screenHeight - boxHeight >> 1;

                // With the layout config on, a darker rounded rectangle 2 px larger on every side
                // forms the border. Otherwise the fill gets a drawn outline in that colour.
                if (LayoutConfig.enabled) {
                    g.setColor(0x5B4307);
                    g.fillRoundRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4, 20, 20);
                    g.setColor(0xECB158);
                    g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 20, 20);
                } else {
                    g.setColor(0xECB158);
                    g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 20, 20);
                    g.setColor(0x5B4307);
                    g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 20, 20);
                }

                // Centres the text block vertically. With 3 lines of 20 in a box 100 tall, the
                // text starts 20 px below the box top.
                int textY = (boxHeight - lineCount * lineHeight >> 1);
                TileMapRenderer.drawWrappedText(GameSession.message, 4, (boxWidth >> 1) + boxX, textY + boxY,
                        17, boxWidth - 20, 0);
            } catch (Exception e) {
            }
        }
    }

    public static void dispatchEvent(GameScreen2 source) {
        // Hands the source screen to the platform services instance created for the running game.
        PlatformServices.getInstance(Gamelet.instance).setCurrentScreen(source);
    }

    public static boolean isInMenuState() {
        // True only on the AchievementMenu while it shows an overlay of styleType 4.
        return currentScreen instanceof AchievementMenu && currentState != null && currentState.styleType == 4;
    }
}
