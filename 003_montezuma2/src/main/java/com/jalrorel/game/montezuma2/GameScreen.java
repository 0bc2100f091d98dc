/*
 * Screen base class sized to the whole display. show() runs onCreate once per instance, and runs
 * onEnter and the ad choice once per show cycle; hide() starts a new cycle. Input queued on the
 * inherited UiContainer fields is replayed by applyPendingInput: pointer events in hard mode, key
 * events otherwise. drawIfActive updates, draws the items and then calls onDraw, but only while
 * active is set.
 */
package com.jalrorel.game.montezuma2;

public class GameScreen extends UiContainer {
  private boolean created;
  private boolean started;
  protected int[][] cells;
  public boolean active;

  public GameScreen() {
    this.height = ScreenManager.screenHeight;
    this.width = ScreenManager.screenWidth;
  }

  public final void show() {
    if (!this.created) {
      this.onCreate();
      this.created = true;
    }

    if (Game.hardMode) {
      this.focusIndex = -1;
    }

    // Drops pointer events queued before this show, so a stale tap is never replayed on the new
    // screen; in hard mode focus is cleared too.
    this.hoverIndex = -1;
    this.hasPointerA = false;
    this.hasPointerB = false;
    this.hasPointerC = false;

    if (!this.started) {
      this.onEnter();
      if (Game.showAd) {
        // When showAd is set, GameScreen2 loads an ad whose status is -1. While the menu screen's
        // index is 2, it shows the ad if the ad is ready and the second count is zero or below,
        // and hides it if the ad is not ready. LevelScreen and GameLevel pause ads, and every
        // other screen shows them.
        if (this instanceof GameScreen2) {
          if (AdService.getStatus() == -1) {
            AdService.load();
          }

          if (Game.menuScreen.index == 2) {
            if (AdService.isReady()) {
              if (AdService.getCounts()[1] <= 0) {
                AdService.show();
              }
            } else {
              AdService.hide();
            }
          }
        } else if (!(this instanceof LevelScreen) && !(this instanceof GameLevel)) {
          AdService.show();
        } else {
          AdService.pause();
        }
      }

      System.gc();
    }

    this.started = true;
  }

  public final void hide() {
    this.started = false;
  }

  public final boolean isShown() {
    return this.started;
  }

  public final void drawIfActive() {
    if (this.active) {
      this.update();
      this.drawItems();
      this.onDraw();
    }
  }

  public void onCreate() {
  }

  public void onEnter() {
  }

  public void onAction(Widget widget, int state) {
  }

  public void onPause() {
  }

  @Override
  public void setPressState(int keyCode) {
    super.setPressState(keyCode);
    if (this.itemCount > 0) {
      int action = KeyMapper.instance.mapKeyCode(keyCode);
      int count;
      // Action 4 activates the focused item. Actions 0 to 3 move focus to the nearest item in that
      // direction, unless the focused item is enabled and consumes the key itself. pressState is
      // cleared only when the screen has items.
      if (action == 4 && this.focusIndex >= 0) {
        Game.vibrateIfEnabled();
        this.onItemAdded(this.items[this.focusIndex]);
      } else if (action == 1 || action == 0 || action == 2 || action == 3) {
        if (this.focusIndex < 0 || !this.items[this.focusIndex].enabled || !this.items[this.focusIndex].handlesKey(keyCode)) {
          count = this.itemCount;
          Button2[] buttons = this.items;
          int current = this.focusIndex;
          this.focusIndex = MathUtil.findNearestTarget(current, action, buttons, count, new int[]{1, 1, 1, 1});
        }
      }

      this.pressState = 0;
    }

  }

  @Override
  public final void resetPressState(int value) {
    super.resetPressState(value);
  }

  /**
   * onDeactivate runs even when cancel is true. Pointer events replay as press, drag, release, so
   * the release is compared against the focus the press set. Each flag is cleared so an event is
   * applied once. A pending selection goes through the navigating setPressState, and a pending
   * action only clears pressState.
   */
  public final void applyPendingInput(boolean cancel) {
    if (this.active) {
      this.onDeactivate();

      if (!cancel) {
        if (Game.hardMode) {
          if (this.hasPointerA) {
            this.selectAt(this.pointerA[0], this.pointerA[1]);
            this.hasPointerA = false;
          }

          if (this.hasPointerB) {
            this.onDrag(this.pointerB[0], this.pointerB[1]);
            this.hasPointerB = false;
          }

          if (this.hasPointerC) {
            this.onPointerRelease(this.pointerC[0], this.pointerC[1]);
            this.hasPointerC = false;
          }
        } else {
          if (this.hasPendingSelection) {
            this.setPressState(this.pendingSelection);
            this.hasPendingSelection = false;
          }

          if (this.hasPendingAction) {
            super.resetPressState(this.pendingAction);
            this.hasPendingAction = false;
          }
        }
      }

    }
  }
}
