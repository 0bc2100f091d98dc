/*
 * Static game engine that keeps one current TouchControl and routes the update, render and input
 * calls to it. initialize stores the session identifiers and, under the lock monitor, clears the
 * reentry flags and installs a DefaultGui as the current state. update and render each run behind
 * their own boolean guard (updating, painting), so a nested call made while one is in progress
 * returns at once. They forward work to the state only when the state reports itself pressed or
 * active. isActive is driven by timeoutState: a value of 0 expires 600 ms after timeoutStart.
 * getCurrentState lazily rebuilds a DefaultGui, so callers never get null.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;
import java.util.Random;

public class GameEngine2 {

	public static int sessionMode;
	public static int gameId = 0;
	static int providerId = 0;
	static int portId = 0;
	static String gameVersion = null;
	static String langId = null;
	private static boolean initialized = false;
	private static boolean running = false;
	private static boolean paused = false;
	static int modulusA = 2013265919;
	static int modulusB = 2013265919;
	/**
	 * The seed is the current time masked to a non-negative int; the object serves as the monitor
	 * for the state reset in initialize.
	 */
	static final MaskedInt lock = new MaskedInt((int) (System.currentTimeMillis() & 2147483647L));
	static int pendingState = -1;
	static long lastTickTime = 0L;
	private static boolean firstRun = true;
	private static final Hashtable keyCache = new Hashtable();
	private static final byte[] scratchBuffer = {};
	private static final String labelOne = new String(new byte[] { 49 });
	private static final String labelTwo = new String(new byte[] {});
	private static final String labelThree = new String(new byte[] {});
	static TouchControl currentState = null;
	static int cursorX = 0;
	static int cursorY = 0;
	static Thread gameThread = null;
	static final byte[] bufferA = {};
	static final byte[] bufferB = {};
	public static final String defaultTag = new String(new byte[] {});
	static long currentTime = System.currentTimeMillis();
	private static long previousTime = currentTime;
	private static boolean updating = false;
	private static boolean painting = false;
	/**
	 * -1 means inactive, 0 means a timeout window counted from timeoutStart, and any positive
	 * value keeps isActive true.
	 */
	private static byte timeoutState = -1;
	private static long timeoutStart = 0L;
	private static final Random random = new Random(System.currentTimeMillis());
	private static TouchControl drawState = null;
	private static final ScreenWrapper pendingEvents = new ScreenWrapper(null);

	public static final void initialize(int newGameId, int newProviderId, int newPortId, String newGameVersion, String newLangId, int newSessionMode) {
		if (GameConfig.debugMode) System.out.println("!!! HCLib " + "  init()");
		gameId = newGameId;
		providerId = newProviderId;
		portId = newPortId;
		gameVersion = newGameVersion;
		langId = newLangId;
		sessionMode = newSessionMode;

		// The flags, the new state and the tick time are set inside one monitor block, so another
		// thread synchronizing on lock sees them together.
		synchronized (lock) {
			updating = false;
			painting = false;
			setState(new DefaultGui(AppCtrl.midlet));
			lastTickTime = System.currentTimeMillis();
			gameThread = Thread.currentThread();
			initialized = true;
			running = true;
			paused = false;
		}
	}

	/**
	 * Returns the isActive result after a frame, or false when the engine is not initialized or an
	 * update is already running on this call path.
	 */
	public static final boolean update() {
		boolean result = false;
		gameThread = Thread.currentThread();

		// The updating flag blocks reentry while the state's update runs; finally clears it so an
		// exception does not stall later frames.
		if (isInitialized() && !updating) {
			try {
				updating = true;
				currentTime = System.currentTimeMillis();
				GameRes.refresh();
				// Math.abs keeps the elapsed time positive if the clock steps backwards; tick
				// ignores its argument and only refreshes GameRes again.
				tick(Math.abs(currentTime - previousTime));
				previousTime = currentTime;
				if (getCurrentState().isPressed()) {
					getCurrentState().update();
				}
				result = isActive();
			} finally {
				updating = false;
			}
		}
		return result;
	}

	private static final void tick(long elapsed) {
		GameRes.refresh();
	}

	/**
	 * The expiry check is repeated inside the monitor on random, so two threads cannot both act on
	 * a stale 0. Example: timeoutStart 1000 and currentTime 1700 gives 700 > 600, so the state
	 * drops to -1 and the method returns false.
	 */
	static boolean isActive() {
		if (timeoutState == 0) {
			synchronized (random) {
				if (timeoutState == 0 && currentTime - timeoutStart > 600L) {
					timeoutState = -1;
				}
			}
		}
		return timeoutState > -1;
	}

	public static final boolean isReady() {
		return isInitialized() && getCurrentState().isHovered();
	}

	/**
	 * Runs when a canvas is given, or with a null canvas when the state is not focused; with a
	 * canvas on a small screen it first clips to the screen size.
	 */
	public static final void render(AbstractGraphics canvas) {
		if (isInitialized() && (canvas != null || !getCurrentState().isFocused())) {
			if (!painting) {
				try {
					painting = true;
					if (canvas != null && !AppCtrl.largeScreen) {
						canvas.setClip(0, 0, AppCtrl.screenWidth, AppCtrl.screenHeight);
					}
					pendingEvents.setScene(canvas);
					drawState = getCurrentState();
					// Keeps the state's enabled flag in step with the engine's isActive result
					// before the state is asked to draw.
					if (drawState.isActive() != isActive()) {
						drawState.setEnabled(isActive());
					}
					if (drawState.isPressed() || drawState.isActive()) {
						drawState.setListener(pendingEvents);
					}
					// Clearing drawState means no reference to the state outlives this paint pass.
					drawState = null;
				} finally {
					painting = false;
				}
			}
		}
	}

	/**
	 * When the state is pressed, its hitTest result or the engine's active flag decides the
	 * answer; otherwise only isActive does.
	 */
	public static boolean handlePointerPress(int action, int x, int y) {
		return isInitialized() && (getCurrentState().isPressed() ? getCurrentState().hitTest(action, x, y) || isActive() : isActive());
	}

	public static boolean handleKey(int action, int keyCode) {
		// The raw key code is mapped through the midlet's mapKeyCode before the state's contains
		// check sees it.
		return isInitialized() && (getCurrentState().isPressed() ? getCurrentState().contains(action, AppCtrl.midlet.mapKeyCode(keyCode)) || isActive() : isActive());
	}

	/**
	 * Every state change also resets the cursor to the screen width and height.
	 */
	static final void setState(TouchControl state) {
		cursorX = AppCtrl.screenWidth;
		cursorY = AppCtrl.screenHeight;
		currentState = state;
	}

	public static final TouchControl getCurrentState() {
		if (currentState == null) {
			setState(new DefaultGui(AppCtrl.midlet));
		}
		return currentState;
	}

	static final boolean isInitialized() {
		return initialized;
	}

	static final String getBuildTag() {
		return Utils.fromUtfBytes(new byte[] {}, true) + gameId;
	}
}
