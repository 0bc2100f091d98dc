package com.jalrorel.game.montezuma2;

import javax.microedition.common.Resources;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.AppCtrl;
import javax.microedition.midlet.MIDlet;

public class Gamelet extends MIDlet {
  /**
   * Static, so setup runs once per process even if another Gamelet is constructed.
   */
  private static boolean needsInit = true;
  protected static Gamelet instance = null;
  public static MainCanvas game = null;
  public static String gameVersion;
  public static boolean skipInit = false;

  // ****************************
  // Main Gamelet Functions **
  // ****************************
  public Gamelet() {
    instance = this;
  }

  @Override
  public void startApp() {
    if (needsInit) {
      needsInit = false;

      gameVersion = getAppProperty("MIDlet-Version");
      if (gameVersion == null)
        gameVersion = "1.0";

      // Safe only once. After this line sessionKey holds a String, so a second run would fail the
      // byte[] cast. The needsInit guard prevents that.
      GameMain.sessionKey = new String((byte[])GameMain.sessionKey);
      AppBootstrap.initialize();
      game = new MainCanvas();
      GameMain.resetScoreCounters();
      GameStats.start();
      DisplayManager.getInstance(this).setCurrent(game);
    }

    // Runs on every start, including resume after a pause.
    GameMain.restartSound();
  }

  @Override
  public void pauseApp() {
    // No pause happens while the pause menu is open or a transition is running.
    if (!GameMain.pauseMenuOpen && !GameMain.inTransition) {
      GameMain.handlePause();
      notifyPaused();
    }
  }

  @Override
  public void destroyApp(boolean unconditional) {
    // pauseMenuOpen doubles as a guard, so teardown runs at most once. State is saved before the
    // final paint and before sound stops.
    if (!GameMain.pauseMenuOpen) {
      GameMain.pauseMenuOpen = true;
      GameStats.stop();
      ShareWidget.hide(true);
      Resources.releaseAll();
      AppCtrl.controller.engine.stop();
      if (MainCanvas.started) {
        if (GameMain.saveOnExit) {
          GameMain.puzzleGame.status.saveState();
        }
        GameMain.saveCurrentGame();
        MainCanvas.onPaint(null);
        GameMain.stopSound();
      }
      MainCanvas.running = false;
      if (GameMain.marketBilling != null)
        GameMain.marketBilling.release();
      System.gc();
    }
    // Exits through AppCtrl when isSafe holds, otherwise through notifyDestroyed.
    if (AppCtrl.isSafe())
      AppCtrl.reportExit();
    else
      notifyDestroyed();
  }

  public void exitGame() {
    MainCanvas.initialized = false;
    GameMain.stopSound();
    instance.destroyApp(true);
  }

  // **********************
  // Standard Stuff End **
  // **********************

  static final byte keyBytes[] = {
    75,
    69,
    89,
    95,
    48,
    48,
    48,
    48,
    48,
    48
  };

  static final byte urlBytes[] = {
    104,
    116,
    116,
    112,
    58,
    47,
    47,
    109,
    46,
    112,
    114,
    111,
    118,
    105,
    100,
    101,
    114,
    46,
    101,
    120,
    97,
    109,
    112,
    108,
    101,
    47,
    101,
    120,
    116,
    101,
    114,
    110,
    97,
    108,
    47,
    97,
    112,
    105,
    47,
    103,
    97,
    109,
    101,
    47,
    103,
    101,
    116,
    95,
    99,
    111,
    110,
    115,
    116,
    97,
    110,
    116,
    115,
    63,
    103,
    97,
    109,
    101,
    95,
    105,
    100,
    61,
    91,
    103,
    105,
    100,
    93,
    38,
    112,
    114,
    111,
    118,
    95,
    105,
    100,
    61,
    91,
    112,
    105,
    100,
    93
  };
}
