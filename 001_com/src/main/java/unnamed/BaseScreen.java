/*
 * Base for full screens, driven from outside. initialize runs onInit once and, while the loaded
 * flag is clear, onLoad plus platform and screen-lock setup. update runs the per-frame hooks only
 * while enabled. resume re-applies the screen-lock rules, calls onReset and replays input that was
 * queued while the screen was inactive. Subclasses override the empty hooks because update, resume
 * and initialize are final, and key navigation moves focus among the inherited items through
 * MathUtil.findNearestEntity.
 */
package unnamed;

import javax.microedition.midlet.AppCtrl;

public class BaseScreen extends MenuView {
  protected int[][] slotTable;
  /**
   * Gates update and resume; both do nothing while this is false.
   */
  public boolean enabled;
  /**
   * Set after the first onInit, so onInit runs once per object however often initialize is called.
   */
  public boolean initialized;
  /**
   * Cleared by resetLoaded so that the next initialize reruns onLoad and its setup.
   */
  protected boolean loaded;

  public BaseScreen() {
    // The fields are filled crosswise; SummaryScreen likewise uses height as the horizontal
    // extent, sized from text widths.
    width = MainCanvas.screenHeight;
    height = MainCanvas.screenWidth;
  }

  public void onInit() {
  }

  public void onLoad() {
  }

  public final void update() {
    if (enabled) {
      onShow();
      // The drawing hooks run only when MenuScreen.canLeave allows it, while onShow runs on every
      // enabled frame.
      if (MenuScreen.canLeave()) {
        onHide();
        drawAll();
        onTick();
      }
      // Main-menu particles in state 2 are drawn even on frames where the hooks above were
      // skipped.
      if (this instanceof MenuScreen) {
        MenuScreen mainMenu = GameMain.mainMenu;
        if (mainMenu.menuState == 2) {
          MenuScreen.spawnParticle(SpriteRenderer.graphics);
        }
      }
    }
  }

  public final void resume(boolean skipRestore) {
    MenuScreen mainMenu;
    if (enabled) {
      if (AppCtrl.a && this instanceof MenuScreen) {
        mainMenu = GameMain.mainMenu;
        if (mainMenu.menuState == 2) {
          if (MenuScreen.isSocialReady() && GameMain.inMenu) {
            AppBootstrap.setScreenLock(false, -1, -1);
          } else if (!MenuScreen.isSocialReady() && !GameMain.inMenu && MenuScreen.socialEnabled && !skipRestore) {
            AppBootstrap.setScreenLock(true, -1, MenuScreen.lockId);
          }
        }
      }
      onReset();
      if (!skipRestore) {
        // Replay input events that arrived while the screen was inactive.
        if (GameMain.fastPuzzleEnabled) {
          // Pointer events replay in press, drag, release order from their stored points, and each
          // flag is cleared so the event fires once.
          if (pressedFlag) {
            updateFocus(downPoint[0], downPoint[1]);
            pressedFlag = false;
          }
          if (draggedFlag) {
            onPointerDrag(dragPoint[0], dragPoint[1]);
            draggedFlag = false;
          }
          if (releasedFlag) {
            onPointerRelease(upPoint[0], upPoint[1]);
            releasedFlag = false;
          }
        } else {
          if (pinnedXSet) {
            setAnchorIndex(pinnedX);
            pinnedXSet = false;
          }
          if (pinnedYSet) {
            resetAnchorIndex(pinnedY);
            pinnedYSet = false;
          }
        }
      }
    }
  }

  public final void initialize() {
    if (!initialized) {
      onInit();
      initialized = true;
    }
    // Input state is cleared on every call, not only on the first load, so a stale press from an
    // earlier visit cannot fire.
    if (GameMain.fastPuzzleEnabled) {
      focusIndex = -1;
    }
    pressedIndex = -1;
    pressedFlag = false;
    draggedFlag = false;
    releasedFlag = false;
    if (!loaded) {
      onLoad();
      if (GameMain.ssadEnabled) {
        if (this instanceof MenuScreen) {
          MenuScreen mainMenu = GameMain.mainMenu;
          if (mainMenu.menuState == 2) {
            javax.microedition.c.q.a(0);
          }
        } else if (this instanceof PlayScreen || this instanceof PuzzleBoard) {
          javax.microedition.c.q.a(0, true);
        } else {
          javax.microedition.c.q.a(0, false);
        }
      }
      // The main menu takes the lock only when Resolver.count is 2 and social features are on but
      // not ready; UpgradeScreen always takes it with unlockId; every other screen releases it.
      if (AppCtrl.a) {
        if (this instanceof MenuScreen && Resolver.count == 2 && MenuScreen.socialEnabled && !MenuScreen.isSocialReady()) {
          AppBootstrap.setScreenLock(true, -1, MenuScreen.lockId);
        } else if (this instanceof UpgradeScreen) {
          AppBootstrap.setScreenLock(true, -1, MenuScreen.unlockId);
        } else {
          AppBootstrap.setScreenLock(false, -1, -1);
        }
      }
      System.gc();
    }
    loaded = true;
  }

  public final void resetLoaded() {
    loaded = false;
  }

  public final boolean isLoaded() {
    return loaded;
  }

  public final void enable() {
    enabled = true;
  }

  public final void disable() {
    enabled = false;
  }

  @Override
  public void setAnchorIndex(int keyCode) {
    super.setAnchorIndex(keyCode);
    if (itemCount > 0) {
      int action = resolveId(keyCode);
      // resolveId maps the key to an action: 4 activates the focused item, and 0 to 3 are
      // directions.
      if (action == 4 && focusIndex >= 0) {
        GameMain.vibrateIfEnabled();
        onItemActivated(items[focusIndex]);
      } else if (action == 1 || action == 0 || action == 2 || action == 3) {
        // Move focus in the pressed direction unless the focused item consumes the key.
        if (focusIndex < 0 || !items[focusIndex].active || !items[focusIndex].accepts(keyCode)) {
          // All four directions are allowed here; if no item lies in that direction, focus stays
          // put.
          focusIndex = MathUtil.findNearestEntity(focusIndex, action, items, itemCount, new int[]{1, 1, 1, 1});
        }
      }
      anchorIndex = 0;
    }
  }

  @Override
  public void resetAnchorIndex(int index) {
    super.resetAnchorIndex(index);
  }

  public void onChildEvent(Widget child, int event) {
  }

  public void onPrepare() {
  }
}
