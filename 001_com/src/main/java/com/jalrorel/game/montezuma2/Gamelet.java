/*
 * Lifecycle entry point of the game. The first onStart does one-time setup: version lookup,
 * session key conversion, bootstrap, canvas creation, score reset and statistics, then hands the
 * canvas to the platform. Every onStart restarts sound. onResume runs the session's pause handling
 * unless the pause menu or a transition is active. setPaused saves and tears down the game, and
 * exitGame goes through it. Shared state lives in static fields of GameSession, GameCanvas and
 * this class.
 */
package com.jalrorel.game.montezuma2;

public class Gamelet extends GameBase {
  /**
   * Static, so the setup in onStart runs once per process rather than once per instance.
   */
  private static boolean needsInit = true;
  protected static Gamelet instance = null;
  public static GameCanvas game = null;
  public static String gameVersion;
  public static boolean skipInit = false;

  // ****************************
  // Main Gamelet Functions **
  // ****************************
  public Gamelet() {
    // Keeps the most recently constructed instance, which exitGame uses to call setPaused.
    instance = this;
  }

  @Override
  protected void onStart() {
    if (needsInit) {
      needsInit = false;

      gameVersion = getManifestValue("MIDlet-Version");
      // Falls back to "1.0" when the manifest has no version entry.
      if (gameVersion == null)
        gameVersion = "1.0";

      // Turns the session key from a byte array into a String; a second run would fail the byte[]
      // cast, which the needsInit guard prevents.
      GameSession.sessionKey = new String((byte[])GameSession.sessionKey);
      Bootstrap.startUp();
      game = new GameCanvas();
      GameSession.resetScoreCounters();
      Statistics.start();
      PlatformServices.getInstance(this).setCurrentScreen(game);
    }

    GameSession.restartSound();
  }

  @Override
  protected void onResume() {
    if (!GameSession.pauseMenuOpen && !GameSession.inTransition) {
      GameSession.handlePause();
      notifyPaused();
    }
  }

  @Override
  protected void setPaused(boolean unconditional) {
    // pauseMenuOpen doubles as a guard, so teardown runs at most once. State is saved before the
    // canvas is taken off the display and before sound stops.
    if (!GameSession.pauseMenuOpen) {
      GameSession.pauseMenuOpen = true;
      Statistics.stop();
      ShareMenu.unload(true);
      AppCtrl.instance.engine.flush();
      if (GameCanvas.started) {
        if (GameSession.saveOnExit) {
          GameSession.puzzleGame.levelScreen.saveState();
        }
        GameSession.saveCurrentGame();
        GameCanvas.dispatchEvent(null);
        GameSession.stopSound();
      }
      GameCanvas.running = false;
      if (GameSession.marketBilling != null)
        GameSession.marketBilling.reset();
      System.gc();
    }
    // Exits through AppCtrl when checkDemoFlag holds, otherwise through pauseAudio (J2ME
    // notifyDestroyed).
    if (AppCtrl.checkDemoFlag())
      AppCtrl.notifyTimeEnded();
    else
      pauseAudio();
  }

  public void exitGame() {
    GameCanvas.initialized = false;
    GameSession.stopSound();
    instance.setPaused(true);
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
