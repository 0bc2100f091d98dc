package com.jalrorel.game.montezuma2;

/**
 * Base class for game screens/menus.
 * Extends {@link ItemMenu} and implements lifecycle management
 * (activate/deactivate, start) and input handling.
 * Subclasses override lifecycle callbacks such as {@link #enter()}, {@link #exit()},
 * and {@link #onEvent(MenuItem2, int)} to respond to menu events.
 */
public class BaseScreen extends ItemMenu {
    public boolean active;
    public boolean initialized;
    protected boolean started;
    protected int[][] tiles;

    public BaseScreen() {
        this.width = GameCanvas.screenWidth;
        this.height = GameCanvas.screenHeight;
    }

    /**
     * One-time initialization.
     */
    public void init() {
    }

    /**
     * Called when the screen is entered.
     */
    public void enter() {
    }

    /**
     * Updates the screen when it is active.
     */
    public final void update() {
        // An inactive screen neither updates nor replays input.
        if (!active) {
            return;
        }
        onShow();
        // onHide, drawItems and onUpdate run only while canExitGame() holds. onShow runs every
        // time.
        if (MontezumaMenuScreen.canExitGame()) {
            onHide();
            drawItems();
            onUpdate();
        }
        if (this instanceof MontezumaMenuScreen && GameSession.mainMenu.count == 2) {
            MontezumaMenuScreen.paintAds(TileMapRenderer.gfx);
        }
    }

    /**
     * Paints the screen and replays pending input.
     * 
     * @param suspended true to skip replaying pending input
     */
    public final void restoreState(boolean suspended) {
        if (!active) {
            return;
        }
        // Ad visibility here is driven by the menu screen's count of 2, inMenu, adsBusy and
        // smsPending. Nothing is shown while suspended.
        if (AppCtrl.zeeReady && this instanceof MontezumaMenuScreen && GameSession.mainMenu.count == 2) {
            if (MontezumaMenuScreen.adsBusy() && GameSession.inMenu) {
                Bootstrap.setAdVisible(false, -1, -1);
            } else if (!MontezumaMenuScreen.adsBusy() && !GameSession.inMenu && MontezumaMenuScreen.smsPending && !suspended) {
                Bootstrap.setAdVisible(true, -1, MontezumaMenuScreen.listTop);
            }
        }
        onPaint();
        // Queued input is replayed after painting. Each flag is cleared once its event is handled.
        // When suspended, events stay queued for a later call.
        if (!suspended) {
            // fastPuzzleEnabled chooses between replaying the three position events and replaying
            // the queued focus changes.
            if (GameSession.fastPuzzleEnabled) {
                if (pressedFlag) {
                    onPressAt(pressedPos[0], pressedPos[1]);
                    pressedFlag = false;
                }
                if (draggedFlag) {
                    onMove(draggedPos[0], draggedPos[1]);
                    draggedFlag = false;
                }
                if (releasedFlag) {
                    onReleaseAt(releasedPos[0], releasedPos[1]);
                    releasedFlag = false;
                }
            } else {
                if (dragXSet) {
                    setFocus(dragX);
                    dragXSet = false;
                }
                if (dragYSet) {
                    clearFocus(dragY);
                    dragYSet = false;
                }
            }
        }
    }

    /**
     * Starts the screen, initializing if needed.
     */
    public final void start() {
        // init() runs once per instance. start() itself may be called many times.
        if (!initialized) {
            init();
            initialized = true;
        }
        if (GameSession.fastPuzzleEnabled) {
            selected = -1;
        }
        // Queued input is dropped on every start so that stale events are not replayed.
        hovered = -1;
        pressedFlag = false;
        releasedFlag = false;
        draggedFlag = false;
        // enter(), sound selection, ad setup and gc run only on the first start after construction
        // or clearStarted().
        if (!started) {
            enter();
            if (GameSession.ssadEnabled) {
                if (this instanceof MontezumaMenuScreen) {
                    if (GameSession.mainMenu.count == 2) {
                        GameRes.select(0);
                    }
                } else if (this instanceof LevelScreen || this instanceof PuzzleLevel) {
                    GameRes.select(0, true);
                } else {
                    GameRes.select(0, false);
                }
            }
            if (AppCtrl.zeeReady) {
                if (this instanceof MontezumaMenuScreen && MontezumaMenuScreen.count == 2 && MontezumaMenuScreen.smsPending && !MontezumaMenuScreen.adsBusy()) {
                    Bootstrap.setAdVisible(true, -1, MontezumaMenuScreen.listTop);
                } else if (this instanceof UpgradeScreen) {
                    Bootstrap.setAdVisible(true, -1, MontezumaMenuScreen.selectedColumn);
                } else {
                    Bootstrap.setAdVisible(false, -1, -1);
                }
            }
            System.gc();
        }
        started = true;
    }

    /**
     * Clears the started flag (resets state).
     */
    public final void clearStarted() {
        // The next start() will call enter() again.
        started = false;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void exit() {
    }

    /**
     * Handles a menu event; does nothing by default.
     * 
     * @param item the menu item that triggered the event
     * @param eventId event type identifier
     */
    public void onEvent(MenuItem2 item, int eventId) {
    }
    /**
     * Returns true if the screen has been started.
     */
    public final boolean isStarted() {
        return started;
    }

    /**
     * Activates the screen.
     */
    public final void activate() {
        active = true;
    }

    /**
     * Deactivates the screen.
     */
    public final void deactivate() {
        active = false;
    }

    @Override
    public void setFocus(int direction) {
        super.setFocus(direction);
        // With no items, only the base focus handling applies.
        if (itemCount <= 0) {
            return;
        }
        int action = getColor(direction);
        // Action 4 activates the selected item. Actions 0-3 move the selection only when nothing
        // usable is selected or the current item is not hit in that direction.
        if (action == 4 && selected >= 0) {
            GameSession.vibrateIfEnabled();
            onItemSelected(items[selected]);
        } else if ((action == 1 || action == 0 || action == 2 || action == 3)
                && (selected < 0 || !items[selected].visible || !items[selected].hitTest(direction))) {
            selected = MathUtil.findNearest(selected, action, items, itemCount, new int[]{1, 1, 1, 1});
        }
        // focus is reset after every call.
        focus = 0;
    }


    @Override
    public void clearFocus(int pos) {
        super.clearFocus(pos);
    }
}
