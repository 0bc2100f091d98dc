package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All game state lives in static fields. The profile, slot and achievement records are read and
 * written here, and field orders must match between each save method and its loader.
 */
public final class GameSession {

	public static int counter;
	public static int goldCount;
	public static boolean vipSmsEnabled;
	public static boolean vipSmsAvailable;
	public static int stageCount;
	public static boolean gameReady;
	public static int offsetX;              // (nativeWidth - screenWidth) / 2
	public static int offsetY;
	public static int smallLayout;
	public static byte[] questData;         // serialized quest progress
	public static byte[] endlessData;       // serialized endless progress
	public static byte[] puzzleData;        // serialized puzzle progress
	public static int keyCount;
	public static int bonusCount;
	public static int emptyTileCount;
	public static int oneTileCount;
	public static int twoTileCount;
	public static int questLevelCount;
	public static int endlessBestLevel;
	public static int puzzleLevelCount;
	public static int hintCount;
	public static int elapsedSeconds;
	public static int deathCount;
	public static MontezumaMenuScreen mainMenu;
	public static AchievementMenu worldState;
	public static HighScoreTable playerProfile;
	public static MapScreen questGame;
	public static LevelScreen endlessGame;
	public static MapScreen puzzleGame;
	public static UpgradeScreen playerItems;
	public static UpgradeScreen savedItems;
	public static boolean fastPuzzleEnabled;


	public static long startTimeMs;
	public static long lastTimeMs;
	public static int lastErrorCode;
	public static int startLives;
	public static int maxEnergy;
	public static int languageCount;
	public static int setting74;

	public static int currentSlot;

	public static SaveRecord activeSave;

	public static SaveRecord[] saveSlots;

	public static boolean inMenu = false;
	public static boolean useCustomText = false;    // use custom character set for text rendering
	public static String glyphCharset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?,.:;@#$%^&*(){}[]_|-+=/\\ ";
	public static boolean ecapEnabled = false;
	public static boolean freeSmsEnabled = false;
	public static boolean scoreEnabled = false;
	public static boolean globalScoreEnabled = false;
	public static boolean freeVersion = false;
	public static byte saveVersion = 1;
	public static boolean bonusFlagA = false;
	public static boolean bonusFlagB = false;
	public static boolean bonusFlagC = false;
	public static boolean bonusFlagD = false;
	public static boolean minSmsEnabled = false;
	public static boolean podSmsEnabled = false;
	public static int podSmsCount = 0;
	public static boolean perSmsEnabled = false;
	public static int perSmsCount = 0;
	public static boolean nreSmsEnabled = false;
	public static int hintLevel = 0;
	public static int sessionCounter = 0;
	public static boolean loadedFromBackup = false;
	public static String suffix = null;
	public static boolean socialNetAvailable = false;
	public static boolean messagePending = false;
	public static int messageTimer = 0;
	public static String message = null;
	public static boolean[] achievements = null;
	public static boolean[] unlockFlags = new boolean[40];
	public static boolean saveOnExit = false;
	public static boolean litowEnabled = false;
	public static int tssLevel = 1;
	public static boolean vibrationEnabled = false;
	public static boolean pauseMenuOpen = false;
	public static boolean inTransition = false;
	public static boolean ssadEnabled = false;
	public static String pendingSms = null;
	public static boolean languageAutoSet = false;
	public static boolean menuDisabled = false;
	public static boolean useLocalizedText = true;
	public static BitmapFont[] stages = null;
	public static GameImage2[] images = null;
	public static int[] imageIds = null;
	public static GameImage2 backBuffer = null;
	public static AbstractGraphics backBufferCanvas = null;
	public static boolean feature76 = false;
	public static boolean feature75 = false;
	public static int activeGame = -1;           // active game type: 0 quest, 1 endless, 2 puzzle
	public static int[][] tileRules = {{-1, -1, 2, 3, 4, -1, -1}, {-1, 3, 4, -1, -1, -1, -1}, {-1, 3, 4, -1, -1, -1, -1},
			{-1, 3, 4, -1, -1, -1, -1}, {-1, 3, 5, -1, -1, -1, -1}, {-1, 3, 6, 7, -1, -1, -1},
			{-1, 3, 8, -1, -1, -1, -1}};
	public static int[][] tileRulesSmall = {{-1, 1, -1, -1, -1, -1, -1}};
	public static GameImage2 bgImage;              // background image
	public static GameImage2 menuBackImage = null;              // menu background image
	public static boolean cheatEnabled = false;
	public static boolean gameStateLoaded = false;
	public static boolean cheatPurchaseEnabled = false;
	public static boolean feature72 = false;
	public static boolean feature73 = false;
	public static boolean feature77 = false;
	public static boolean feature63 = false;
	public static boolean drawBoxEnabled = false;
	public static boolean defaultProfileCreated = false;
	/** Screen 5's back button opens DDMGU and ends the game when set; no copy sets it. */
	public static boolean moreGamesDirect = false;


	/**
	 * settings: [0] music on, [1] effects on, [2] vibration, [3] language index (-1 means not
	 * chosen), [4] music volume, [5] effects volume. It is stored whole at the start of each slot
	 * record.
	 */
	public static byte[] settings = new byte[]{1, 1, 1, -1, 50, 50};

	// =====================================================================
	// Audio

	public static int pendingSoundIndex = -1;

	public static int currentSoundIndex = -1;
	public static MainMenu helpScreen;
	public static MusicPlayer musicPlayer;
	public static SoundEffects sfxPlayer;
	private static int musicMode;
	private static AbstractGraphics display;

	// Music track paths
	private static String[] musicPaths = new String[]{"/m/0", "/m/1", "/m/2", "/m/3", "/m/4", "/m/5"};

	// Per-track volume levels
	private static int[] musicVolumes = new int[]{-1, -1, -1, -1, -1, -1};

	// Sound effect paths
	private static String[] sfxPaths = new String[]{
		"/s/0.ogg", "/s/1.ogg", "/s/2.ogg", "/s/3.ogg", "/s/4.ogg", "/s/5.ogg", "/s/6.ogg", "/s/7.ogg",
		"/s/8.ogg", "/s/9.ogg", "/s/10.ogg", "/s/11.ogg", "/s/12.ogg", "/s/13.ogg", "/s/14.ogg", "/s/15.ogg"
	};

	/**
	 * Entries pair by index with sfxPaths, so both arrays must keep the same length and order.
	 */
	private static int[] sfxDurations = new int[]{200, 1500, 3000, 4000, 3000, 600, 800, 100, 50, 200, 1200, 1500, 2200, 400, 400, 400};

	public static int[] stageOrder = new int[]{0, 0, 6, 6, 5, 2, 4, 0, 0, 1, 3, 4, 4, 4, 4, 4, 0, 2, 2, 2, 2, 2, 2};
	public static byte[] stageFlags = new byte[32];

	public static final int[] textIds = new int[]{297, 298, 299, 300, 301, 302, 303, 304, 306, 307, 305, 308, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 329, 330};
	public static boolean soundReleased = false;
	public static int soundTimer = 0;
	public static boolean soundResume = false;
	public static boolean soundOn = false;

	public static int sessionTimeout = 15 * 60 * 1000;  // 15 minutes in ms
	public static int cellSize = 0;
	public static boolean smsSetupDone = false;
	public static String[] productInfo = null;
	public static byte[] secretA = new byte[]{85, 77, 71, 68};
	public static final byte[] secretB = new byte[]{104, 101, 114, 111};
	public static String smsCode = "122139";
	public static boolean smsPurchased = false;
	public static long nextTimeout = 9999999L;
	public static String phoneNumber = null;
	public static String[] menuStrings = null;
	public static Hashtable propertyTable = null;
	public static long[] timers = null;
	public static String gameTag = "YUGUY";
	public static Object lastKey = null;
	public static int payloadVersion = 3;
	public static final long[] scoreCounters = new long[]{
		95, 34, -55, 39, 66, 454, 95, -54, 565, 454, 0, -546767
	};
	public static Object pendingPurchase = null;
	public static Object sessionKey = new byte[]{51, 52, 75, 75, 90};

	public static final byte[][] purchaseCodes = new byte[][]{new byte[]{0, 0}, new byte[]{0, 4, 65, 68, 83, 83}, new byte[]{0, 4, 65, 68, 83, 70}, new byte[]{0, 2, 79, 75}};

	static boolean threadStarted = false;
	public static final Vector purchases = new Vector();
	public static Resolver marketBilling = null;

	protected static final byte[] stageProductPrefix = new byte[]{0, 6, 108, 101, 118, 101, 108, 95};

	protected static final byte[] goodsProductPrefix = new byte[]{0, 6, 103, 111, 111, 100, 115, 95};

	public static boolean dimmed = false;

	private static byte[] propertyKeyBytes = new byte[]{
		119, 105, 114, 101, 108, 101, 115, 115, 46, 109, 101, 115, 115, 97, 103, 105, 110, 103,
		46, 115, 109, 115, 46, 115, 109, 115, 99
	};

	private static final byte[] statsUrlBytes = new byte[]{
		104, 116, 116, 112, 58, 47, 47, 103, 97, 109, 101, 115, 116, 97, 116, 115, 46,
		104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 103, 97, 109, 101, 95, 101, 118, 101, 110, 116, 47
	};

	public static void setDisplay(AbstractGraphics d) {
		display = d;
		// This keeps SpriteRenderer drawing to the same target.
		TileMapRenderer.gfx = d;
	}

	public static final AbstractGraphics getDisplay() {
		return display;
	}

	public static void initScreen() {
		// The back buffer is created once, at the screen size of the first call.
		if (backBuffer == null) {
			backBuffer = GameImage2.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
			backBufferCanvas = backBuffer.getGraphics();
		}
		setDisplay(backBufferCanvas);
	}

	public static void drawBackBuffer() {
		display.drawImage(backBuffer, 0, 0, 0);
	}

	public static final void onDisplayChanged(AbstractGraphics d) {
	}

	public static void initStages() {
		LocalizedStrings.checkValues[2] = LocalizedStrings.resolveChecksum(LocalizedStrings.strings, new String(LocalizedStrings.thirdCode), cellSize);
		LocalizedStrings.checkValues[1] = BitmapFont.resolveSetting(Gamelet.instance, LocalizedStrings.strings, new String(LocalizedStrings.secondCode), cellSize);
		// stageCount must be at least 6, because slots 0-5 are filled by index.
		stages = new BitmapFont[stageCount];
		// The alternate-charset path needs the charset built before this method runs.
		if (LayoutConfig.enabled && useCustomText) {
			stages[0] = new BitmapFont();
			stages[0].textColor = BitmapFont.colorLight;
			stages[0].shadowColor = BitmapFont.colorClear;
			stages[0].loadFontAtlas("/f0/", true, BitmapFont.colorLight, BitmapFont.colorClear);
			stages[1] = new BitmapFont();
			stages[1].textColor = BitmapFont.colorLight;
			stages[1].shadowColor = BitmapFont.colorClear;
			stages[1].loadFontAtlas("/f1/", true, BitmapFont.colorLight, BitmapFont.colorClear);
			stages[2] = new BitmapFont();
			stages[2].systemFont = true;
			stages[2].loadFontAtlas("/f2/", false, 0, 0);
			stages[3] = new BitmapFont();
			stages[3].textColor = BitmapFont.colorDark;
			stages[3].shadowColor = BitmapFont.colorGold;
			stages[3].loadFontAtlas("/f3/", true, BitmapFont.colorDark, BitmapFont.colorGold);
			stages[4] = new BitmapFont();
			stages[4].textColor = BitmapFont.colorBlue;
			stages[4].shadowColor = BitmapFont.colorCream;
			stages[4].loadFontAtlas("/f4/", true, BitmapFont.colorBlue, BitmapFont.colorCream);
			stages[5] = new BitmapFont();
			stages[5].textColor = BitmapFont.colorWhite;
			stages[5].shadowColor = BitmapFont.colorGray;
			stages[5].loadFontAtlas("/f5/", true, BitmapFont.colorWhite, BitmapFont.colorGray);
		} else {
			for (int i = 0; i < stages.length; i++) {
				stages[i] = new BitmapFont();
				stages[i].loadFont("/f" + Integer.toString(i) + "/");
			}
			stages[0].textColor = BitmapFont.colorLight;
			stages[0].shadowColor = BitmapFont.colorClear;
			stages[1].textColor = BitmapFont.colorLight;
			stages[1].shadowColor = BitmapFont.colorClear;
			// Font 2: plain text, no outline
			stages[2].systemFont = true;
			stages[3].textColor = BitmapFont.colorDark;
			stages[3].shadowColor = BitmapFont.colorGold;
			stages[4].textColor = BitmapFont.colorBlue;
			stages[4].shadowColor = BitmapFont.colorCream;
			stages[5].textColor = BitmapFont.colorWhite;
			stages[5].shadowColor = BitmapFont.colorGray;
		}
	}

	public static void resetScoreCounters() {
		scoreCounters[0] = 0;
		scoreCounters[2] = 17;
		scoreCounters[9] = 10;
	}

	public static void loadGameConfig() {
		LayoutConfig.configureForScreen();

		try {
			LocalizedStrings.loadStrings("translate", true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Bootstrap.loadKeyString();
		if (!PlatformServices.getInstance(Gamelet.instance).equals(LocalizedStrings.strings)) {
			LocalizedStrings.put(new String(MainMenu.bufferQ), "" + -MainMenu.nextRandomOffset());
		}


		LocalizedStrings.put(new String(MainMenu.bufferQ), "" + -MainMenu.nextRandomOffset());
		GameCanvas.leftSoftKey = LocalizedStrings.getInt("LSK1", -6);
		// The second left and right key codes default to the first, so one configured key covers
		// both.
		GameCanvas.leftSoftKeyAlt = LocalizedStrings.getInt("LSK2", GameCanvas.leftSoftKey);
		GameCanvas.rightSoftKey = LocalizedStrings.getInt("RSK1", -7);
		GameCanvas.rightSoftKeyAlt = LocalizedStrings.getInt("RSK2", GameCanvas.rightSoftKey);
		vibrationEnabled = LocalizedStrings.getInt("VIBRA", 0) == 1;
		tssLevel = LocalizedStrings.getInt("TSS", 1);
		LocalizedStrings.vibrateOn = LocalizedStrings.getInt("USKOR", 0) == 1;
		ecapEnabled = LocalizedStrings.getInt("ECAP", 0) == 1;
		if (LocalizedStrings.vibrateOn) {
			GameSettings.valueA = 100;
			GameSettings.valueB = 100;
		}
		loadPurchases();
		// Example: a 240-pixel-wide screen gives 80. A positive property value divided by 3 takes
		// precedence.
		cellSize = GameCanvas.screenWidth / 3;
		String waKey = new String(new byte[]{87, 87, 51});
		if (LocalizedStrings.getInt(waKey, 0) > 0) {
			cellSize = LocalizedStrings.getInt(waKey, 0) / 3;
		}
		if (LocalizedStrings.get("WJ").equals("1")) {
			String dmguValue = LocalizedStrings.get("DMGU");
			// A DMGU that is not a link is treated as a setting name and resolved. A failed lookup
			// marks the download link as invalid.
			if (!dmguValue.startsWith("http://") && !dmguValue.startsWith("market://")) {
				try {
					LocalizedStrings.put("DMGU", Gamelet.instance.getManifestValue(dmguValue));
					LocalizedStrings.fullScreen = true;
				} catch (Exception ex) {
					LocalizedStrings.fullScreen = false;
				}
			} else {
				LocalizedStrings.fullScreen = true;
			}
			String durlValue = LocalizedStrings.get("DURL");
			if (durlValue != null && durlValue.length() > 0 && !"DURL".equals(durlValue)) {
				LocalizedStrings.soundOn = true;
			}
			if (AppCtrl.zeeReady) {
				LocalizedStrings.soundOn = false;
			}
		}
		// A stored language index is kept only when WJ is "1" and the index is positive; otherwise
		// it falls back to 0.
		LocalizedStrings.langIndex = LocalizedStrings.getInt("YCRT", 0);
		if (LocalizedStrings.get("WJ").equals("1") && LocalizedStrings.langIndex > 0) {
			LocalizedStrings.updateChecked = true;
		} else {
			LocalizedStrings.langIndex = 0;
		}
		LocalizedStrings.debugMode = LocalizedStrings.getInt("SE", 0) == 1;
		freeSmsEnabled = LocalizedStrings.getInt("IFREESMS_ENABLED", 0) == 1;
		scoreEnabled = LocalizedStrings.getInt("SCR_ENAB", 0) == 1;
		globalScoreEnabled = LocalizedStrings.getOrDefault("GLOB_SCR_URL", "").length() > 0;
		if (freeVersion) {
			// In the free version, index 2 (index 4 for the second table) gets costs
			// 120/180/300/450, and every other row gets 96/144/240/360.
			for (int i = 0; i < UpgradeScreen.firstGroupCosts.length; i++) {
				if (i == 2) {
					UpgradeScreen.firstGroupCosts[i][0] = 120;
					UpgradeScreen.firstGroupCosts[i][1] = 180;
					UpgradeScreen.firstGroupCosts[i][2] = 300;
					UpgradeScreen.firstGroupCosts[i][3] = 450;
				} else {
					UpgradeScreen.firstGroupCosts[i][0] = 96;
					UpgradeScreen.firstGroupCosts[i][1] = 144;
					UpgradeScreen.firstGroupCosts[i][2] = 240;
					UpgradeScreen.firstGroupCosts[i][3] = 360;
				}
			}
			for (int i = 0; i < UpgradeScreen.secondGroupCosts.length; i++) {
				if (i == 4) {
					UpgradeScreen.secondGroupCosts[i][0] = 120;
					UpgradeScreen.secondGroupCosts[i][1] = 180;
					UpgradeScreen.secondGroupCosts[i][2] = 300;
					UpgradeScreen.secondGroupCosts[i][3] = 450;
				} else {
					UpgradeScreen.secondGroupCosts[i][0] = 96;
					UpgradeScreen.secondGroupCosts[i][1] = 144;
					UpgradeScreen.secondGroupCosts[i][2] = 240;
					UpgradeScreen.secondGroupCosts[i][3] = 360;
				}
			}
			for (int i = 0; i < UpgradeScreen.thirdGroupCosts.length; i++) {
				if (i == 2) {
					UpgradeScreen.thirdGroupCosts[i][0] = 120;
					UpgradeScreen.thirdGroupCosts[i][1] = 180;
					UpgradeScreen.thirdGroupCosts[i][2] = 300;
					UpgradeScreen.thirdGroupCosts[i][3] = 450;
				} else {
					UpgradeScreen.thirdGroupCosts[i][0] = 96;
					UpgradeScreen.thirdGroupCosts[i][1] = 144;
					UpgradeScreen.thirdGroupCosts[i][2] = 240;
					UpgradeScreen.thirdGroupCosts[i][3] = 360;
				}
			}
		}

		// stage.d holds an int count followed by that many ints. The table must be set before any
		// getTableValue call below.
		byte[] stageData = TileMapRenderer.readResource("stage.d");
		DataBuffer stageStream = new DataBuffer(stageData);
		int stageTotal = stageStream.readInt();
		int[] stageIds = new int[stageTotal];
		for (int i = 0; i < stageTotal; i++) {
			stageIds[i] = stageStream.readInt();
		}
		LayoutConfig.setTable(stageIds);
		stageCount = 6;
		startLives = 3;
		if (!LayoutConfig.enabled) {
			maxEnergy = 30;
		} else {
			maxEnergy = 100;
		}
		fastPuzzleEnabled = (LayoutConfig.getTableValue(70) == 1);
		gameReady = true;
		feature72 = (LayoutConfig.getTableValue(72) == 1);
		feature73 = (LayoutConfig.getTableValue(73) == 1);
		setting74 = LayoutConfig.getTableValue(74);
		feature75 = (LayoutConfig.getTableValue(75) == 1);
		feature76 = (LayoutConfig.getTableValue(76) == 1);
		feature77 = (LayoutConfig.getTableValue(77) == 1);
		MenuItem2.transitionEnabled = (LayoutConfig.getTableValue(78) == 1);
		musicMode = LayoutConfig.getTableValue(79);
		feature63 = (LayoutConfig.getTableValue(63) == 1);
		// The DRABO property takes effect only on the column layouts 17, 11 and 16.
		drawBoxEnabled = (LocalizedStrings.getInt("DRABO", 0) == 1) && (LayoutConfig.margin == 17 || LayoutConfig.margin == 11 || LayoutConfig.margin == 16);
		cheatEnabled = (LocalizedStrings.getInt("CHEAT", 0) == 1);
		cheatPurchaseEnabled = (LocalizedStrings.getInt("CHEPU", 0) == 1);
		litowEnabled = (LocalizedStrings.getInt("LITOW", 0) == 1);

		// native display dimensions and centering offsets
		try {
			GameCanvas.baseWidth = LayoutConfig.getTableValue(68);
			GameCanvas.baseHeight = LayoutConfig.getTableValue(69);
			// Example: a native width of 480 and a screen width of 360 give offsetX 60. offsetY
			// uses the opposite sign and is applied only when table entry 1 is 0.
			offsetX = (GameCanvas.baseWidth - GameCanvas.screenWidth) / 2;
			if (LayoutConfig.getTableValue(1) == 0) {
				offsetY = (GameCanvas.screenHeight - GameCanvas.baseHeight) / 2;
			} else {
				offsetY = 0;
			}
			smallLayout = 1;
			// && binds tighter than ||, so each height or width test applies only to the column
			// value next to it.
			if (LayoutConfig.margin == 10 && GameCanvas.screenHeight == 360
					|| LayoutConfig.margin == 2 || LayoutConfig.margin == 3
					|| LayoutConfig.margin == 4 || LayoutConfig.margin == 5 && GameCanvas.screenHeight != 320
					|| LayoutConfig.margin == 6 && GameCanvas.screenWidth == 400
					|| LayoutConfig.margin == 7 || LayoutConfig.margin == 8
					|| LayoutConfig.margin == 9 || LayoutConfig.margin == 12
					|| LayoutConfig.margin == 14 || LayoutConfig.margin == 17
					|| LayoutConfig.margin == 11 && GameCanvas.screenWidth == 854) {
				smallLayout = 0;
			}
			if (LayoutConfig.margin == 16 && (GameCanvas.screenWidth < 1280 || GameCanvas.screenHeight == 720)) {
				// This changes the shared static table, so the changed entry remains for the rest
				// of the run.
				tileRules[5][2] = 9;
				if (GameCanvas.screenWidth < 1280) smallLayout = 0;
			}
			if (LayoutConfig.margin == 12 && GameCanvas.screenHeight < 600) {
				tileRules[5][2] = 9;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (AchievementMenu.serverKeys == null) {
			AchievementMenu.serverKeys = new String[]{
				new String(MainMenu.bufferB),
				new String(MainMenu.bufferE),
				new String(MainMenu.bufferH),
				new String(MainMenu.bufferI),
				new String(MainMenu.bufferK),
				new String(MainMenu.bufferQ)
			};
		}

		try {
			// Order matters here. achievements must exist before loadGame, because creating a
			// default slot resets state, and that applies achievements. loadGame must also run
			// before loadSaveSlot, because it builds saveSlots and currentSlot.
			loadAchievements();
			loadGame();
			loadSaveSlot(currentSlot);
			if (LayoutConfig.getTableValue(108) == 1) {
				bgImage = GameImage2.createImage("/img/bg.png");
			}

			if (LayoutConfig.enabled) {
				menuBackImage = GameImage2.createImage("/img/menuback.png");
			}

			if (LayoutConfig.margin == 12 && GameCanvas.screenHeight < 600) {
				try {
					bgImage = GameImage2.createRGBImage(MathUtil.scaleImage(GameImage2.createImage("/s16/img/bg.png"), GameCanvas.screenWidth, GameCanvas.screenHeight), GameCanvas.screenWidth, GameCanvas.screenHeight, false);
				} catch (Throwable t) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (AppCtrl.checkDemoFlag()) {
			LocalizedStrings.debugMode = false;
			LocalizedStrings.langIndex = 0;
		}
		ShareMenu.setAvailable(LocalizedStrings.getInt("SOCIALNET_ENABLED", 0) != 0, LocalizedStrings.get("SOCIALNET_URL_ACH"), LocalizedStrings.get("SOCIALNET_URL_HS"));
		MontezumaMenuScreen.reloadAdsFlag();

		if (SMSHandler.isSupported() && LocalizedStrings.getInt("SMS", 0) != 0) {
			LocalizedStrings.cheatsOn = true;
		}

		String friendsText = LocalizedStrings.get("FRNDT");
		// Fullscreen needs debug mode and a real FRNDT value, and any enabled share widget turns
		// it back off.
		if (LocalizedStrings.cheatsOn && friendsText != null && friendsText.length() > 0 && !"FRNDT".equals(friendsText)) {
			LocalizedStrings.musicOn = true;
		}
		if (ShareMenu.isAvailable()) {
			LocalizedStrings.musicOn = false;
		}

		if (ShareMenu.isAvailable()) {
			socialNetAvailable = true;
		}

		phoneNumber = getPhoneNumber();
		if (phoneNumber != null && phoneNumber.startsWith("+")) {
			phoneNumber = phoneNumber.substring(1);
		}

		try {
			// This must follow the phoneNumber lookup, because parseProducts matches prefixes
			// against it. A failure leaves productInfo null.
			productInfo = parseProducts(LocalizedStrings.get(new String(new byte[]{89, 65, 89})));
		} catch (Exception ex) {
		}

		String suffixText = Gamelet.instance.getManifestValue("HC-MP-suffix");
		String smsSuffix;
		if (suffixText != null) {
			smsSuffix = " " + suffixText;
		} else {
			smsSuffix = "";
		}
		// When billing is available, the whole SMS price setup below is skipped.
		if (marketBilling != null) {
			vipSmsAvailable = true;
		}

		// SMS price configurations
		if (!vipSmsAvailable) {
			// setupSms empties the number key when no price matches, so the length checks that
			// follow turn the offer off.
			setupSms("VIP_SMS_NUM", "VIP_SMS_MSG", "VIP_SMS_PR", smsSuffix);
			if (LocalizedStrings.cheatsOn && SMSHandler.isSupported() && LocalizedStrings.getOrDefault("VIP_SMS_NUM", "").length() > 0) {
				vipSmsAvailable = true;
			} else {
				vipSmsAvailable = false;
			}
			if (freeVersion) {
				setupSms("MIN_SMS_NUM", "MIN_SMS_MSG", "MIN_SMS_PR", smsSuffix);
				if (LocalizedStrings.cheatsOn && SMSHandler.isSupported() && LocalizedStrings.getOrDefault("MIN_SMS_NUM", "").length() > 0) {
					minSmsEnabled = true;
				}
				podSmsCount = LocalizedStrings.getInt("POD_SMS_KOL", 0);
				if (podSmsCount > 0) {
					setupSms("POD_SMS_NUM", "POD_SMS_MSG", "POD_SMS_PR", smsSuffix);
					if (LocalizedStrings.cheatsOn && SMSHandler.isSupported() && LocalizedStrings.getOrDefault("POD_SMS_NUM", "").length() > 0) {
						podSmsEnabled = true;
					}
				}
				perSmsCount = LocalizedStrings.getInt("PER_SMS_KOL", 0);
				if (perSmsCount > 0) {
					setupSms("PER_SMS_NUM", "PER_SMS_MSG", "PER_SMS_PR", smsSuffix);
					if (LocalizedStrings.cheatsOn && SMSHandler.isSupported() && LocalizedStrings.getOrDefault("PER_SMS_NUM", "").length() > 0) {
						perSmsEnabled = true;
					}
				}
				setupSms("NRE_SMS_NUM", "NRE_SMS_MSG", "NRE_SMS_PR", smsSuffix);
				if (LocalizedStrings.cheatsOn && SMSHandler.isSupported() && LocalizedStrings.getOrDefault("NRE_SMS_NUM", "").length() > 0) {
					nreSmsEnabled = true;
				}
			}
			if (scoreEnabled) {
				setupSms("SCR_SMS_NUM", "SCR_SMS_PREF", "SCR_SMS_PR", smsSuffix);
				if (!LocalizedStrings.cheatsOn || !SMSHandler.isSupported() || LocalizedStrings.getOrDefault("SCR_SMS_NUM", "").length() <= 0) {
					scoreEnabled = false;
					globalScoreEnabled = false;
				}
			}
		}
		vipSmsEnabled = vipSmsAvailable;

		suffix = Bootstrap.getPreference("suffix", null);

		mainMenu = new MontezumaMenuScreen();
		GameCanvas.setNextScreen(mainMenu);
		String langList = LocalizedStrings.get("LANGUAGES");
		// A missing key comes back as the key itself, as the checks in this method assume.
		if (langList.equals("LANGUAGES")) {
			// Single language: no LANGUAGES property
			languageCount = 1;
			if (settings[3] == -1) {
				settings[3] = 0;
			}
			applyLocalization(-1);
		} else {
			LocalizedStrings.languageCodes = LocalizedStrings.split(langList, ',');
			languageCount = LocalizedStrings.languageCodes.length;
			LocalizedStrings.languageNames = new String[languageCount];
			LocalizedStrings.languageIds = new int[languageCount];
			for (int i = 0; i < languageCount; i++) {
				LocalizedStrings.languageNames[i] = LocalizedStrings.get("LANG_" + LocalizedStrings.languageCodes[i]);
				LocalizedStrings.languageIds[i] = LocalizedStrings.getInt("ILANG_" + LocalizedStrings.languageCodes[i], 0);
			}
			// no language chosen yet: default to English if available
			if (settings[3] == -1) {
				languageAutoSet = true;
				for (int i = 0; i < languageCount; i++) {
					if (LocalizedStrings.languageCodes[i].equals("en")) {
						settings[3] = (byte) i;
						break;
					}
				}
				if (settings[3] == -1) {
					settings[3] = 0;
				}
				writeSaveSlot(currentSlot);
			}
			applyLocalization(settings[3]);
		}
		ssadEnabled = LocalizedStrings.getBoolean("SSAD", false);
		GameEngine2.initialize(LocalizedStrings.getInt("GAME_ID", 0), LocalizedStrings.getInt("PROV_ID", 0), LocalizedStrings.getInt("PORT_ID", 0), Gamelet.gameVersion, LocalizedStrings.get("langID"), 232);
		AppCtrl.instance.engine.init(
				LocalizedStrings.getBoolean("ENABLE_PROP", false),
				LocalizedStrings.get("WJ").equals("1"),
				LocalizedStrings.getOrDefault("URL_PROP", new String(statsUrlBytes)));

		if (ssadEnabled) {
			GameRes.init(0, 0, 2, 0, 0);
		}
		ValueCallback callback = new ValueCallback();
		if (LocalizedStrings.getBoolean("SSAD1", false)) {
			GameRes.schedule(1, 2, 2, 300L, 1L, 50, 10, false, false, 0, 0, callback);
		}
		// add glyphs of languages with ILANG 9 to the charset
		useCustomText = false;
		if (LayoutConfig.enabled) {
			if (languageCount == 1 && LocalizedStrings.getInt("ILANG", 0) == 9) {
				glyphCharset += LocalizedStrings.collectCharsExcluding("t0", glyphCharset, null);
				useCustomText = true;
			} else if (languageCount > 1) {
				for (int i = 0; i < languageCount; i++) {
					if (LocalizedStrings.languageIds[i] == 9) {
						glyphCharset += LocalizedStrings.collectCharsExcluding("t0", glyphCharset, LocalizedStrings.languageCodes[i]);
						useCustomText = true;
					}
				}
			}
		}

		initStages();

		menuStrings = AchievementMenu.serverKeys;
		payloadVersion = 10;
		lastKey = "34KKZ";

		propertyTable = LocalizedStrings.strings;

		gameTag = new String(MainMenu.bufferQ);

		LocalizedStrings.checkValues[3] = NameInputScreen.verifyCounter();
		LocalizedStrings.checkValues[0] = MainMenu.checkAppProperty(Gamelet.instance, LocalizedStrings.strings, new String(LocalizedStrings.firstCode), cellSize);

		// Example: after resetScoreCounters the values 0, 17 and 10 become 1, 7 and 11, and TRLPL
		// then adds to entry 2. TRLPL is capped at 10 but not floored at 0.
		scoreCounters[0] += 1;
		scoreCounters[2] -= scoreCounters[9];
		scoreCounters[9] += scoreCounters[0];
		int trlValue = LocalizedStrings.getInt("TRLPL", 0);
		if (trlValue > 10) trlValue = 10;
		scoreCounters[2] += trlValue;
	}

	/**
	 * Load achievements from the "montpok4" record store.
	 * Missing or short records create a default (all false) set.
	 */
	private static void loadAchievements() {
		byte[] data = readRecord("montpok4");
		// Records shorter than 5 bytes are treated as missing and replaced by 16 cleared flags.
		if (data != null && data.length >= 5) {
			achievements = new DataBuffer(data).readBooleanArray();
		} else {
			achievements = new boolean[16];
			saveAchievements();
		}
	}

	public static void saveAchievements() {
		DataBuffer stream = new DataBuffer(200);
		stream.writeBooleanArray(achievements);
		writeRecord("montpok4", stream.toByteArray());
	}

	public static void applyAchievements() {
		if (achievements == null) return;
		for (int i = 0; i < achievements.length; i++) {
			// Achievements 0-6 raise the first levels, 7-12 the second levels, and 13 onward the
			// third levels, each to 4. totalLevels grows by the levels added, so it stays equal to
			// their sum. Example: level 1 adds 3.
			if (!achievements[i]) continue;
			if (i < 7) {
				// slots 0-6 -> firstLevels
				if (playerItems.levelsA[i] < 4) {
					int oldLevel = playerItems.levelsA[i];
					playerItems.levelsA[i] = 4;
					playerItems.totalPurchases += (4 - oldLevel);
				}
			} else if (i < 13) {
				// slots 7-12 -> secondLevels
				if (playerItems.levelsB[i - 7] < 4) {
					int oldLevel = playerItems.levelsB[i - 7];
					playerItems.levelsB[i - 7] = 4;
					playerItems.totalPurchases += (4 - oldLevel);
				}
			} else {
				// remaining slots -> thirdLevels
				if (playerItems.levelsC[i - 13] < 4) {
					int oldLevel = playerItems.levelsC[i - 13];
					playerItems.levelsC[i - 13] = 4;
					playerItems.totalPurchases += (4 - oldLevel);
				}
			}
		}
	}

	private static void resetGameState() {
		questData = null;
		endlessData = null;
		puzzleData = null;
		goldCount = 0;
		keyCount = 0;
		bonusCount = 0;
		emptyTileCount = 0;
		oneTileCount = 0;
		twoTileCount = 0;
		questLevelCount = 0;
		endlessBestLevel = 0;
		puzzleLevelCount = 0;
		hintCount = 0;
		elapsedSeconds = 0;
		deathCount = 0;
		questGame = null;
		endlessGame = null;
		worldState = new AchievementMenu();
		puzzleGame = null;
		playerItems = new UpgradeScreen();
		// This must follow the creation of playerItems, because it writes into it.
		applyAchievements();
		savedItems = new UpgradeScreen();
		stageFlags = new byte[32];
	}

	public static void startNewGame() {
		resetGameState();
		gameStateLoaded = true;
		activeSave.stars = 2;
	}

	// =====================================================================
	// Persistence
	// =====================================================================

	/**
	 * Save the profile and the save slot list.
	 */
	public static void saveGame() {
		DataBuffer stream = new DataBuffer(4249);

		// The header order must stay in step with loadGame. finishIntro relies on saveVersion
		// being persisted here.
		if (freeVersion) {
			stream.writeByte(saveVersion);
			stream.writeInt(hintLevel);
			stream.writeInt(sessionCounter);
			stream.writeBoolean(bonusFlagA);
			stream.writeBoolean(bonusFlagB);
			stream.writeBoolean(bonusFlagC);
			stream.writeBoolean(bonusFlagD);
		}
		stream.writeInt(Account2.seed);
		stream.writeBooleanArray(unlockFlags);
		stream.writeByteArray(playerProfile.toBytes());

		int length = saveSlots.length;
		// The count and index are stored as single bytes and read back unsigned, so more than 255
		// slots would not load back correctly.
		stream.writeByte((byte) length);
		for (int i = 0; i < length; i++) {
			stream.writeByteArray(saveSlots[i].toBytes());
		}
		stream.writeByte((byte) currentSlot);

		byte[] data = stream.toByteArray();
		if (freeVersion) {
			writeRecord("montezumafree", data);
		} else {
			writeRecord("montezuma022", data);
		}
	}

	public static void addSaveSlot(String name, int value) {
		int i;
		if (saveSlots == null) {
			// The first slot seeds Account2.seed from the clock, masked to stay non-negative.
			Account2.seed = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
			saveSlots = new SaveRecord[1];
			saveSlots[0] = new SaveRecord(name, value);
			currentSlot = 0;
		} else {
			int length = saveSlots.length;
			SaveRecord[] slots = new SaveRecord[length + 1];
			for (i = 0; i < length; i++) {
				slots[i] = saveSlots[i];
			}
			slots[length] = new SaveRecord(name, value);
			saveSlots = slots;
			// The current slot is written under its own index before currentSlot moves, so its
			// progress is kept.
			writeSaveSlot(currentSlot);
			currentSlot = length;
		}
		// The new slot starts from reset state. saveGame stores the grown list, and the write
		// after it stores the slot's data.
		resetGameState();
		activeSave = saveSlots[currentSlot];
		saveGame();
		writeSaveSlot(currentSlot);
	}

	public static void deleteSaveSlot(int slotIndex) {
		int length = saveSlots.length;
		// The last slot cannot be deleted. slotIndex must be a valid index, or the copy overruns
		// the shorter array.
		if (length < 2) return;
		SaveRecord[] slots = new SaveRecord[length - 1];
		int src = 0;
		int dst = 0;
		while (src < length) {
			if (src != slotIndex) {
				slots[dst++] = saveSlots[src];
			}
			src++;
		}
		saveSlots = slots;
		// After a delete, slot 0 is always made current and loaded.
		activeSave = saveSlots[0];
		currentSlot = 0;
		saveGame();
		loadSaveSlot(currentSlot);
	}

	public static void loadSaveSlot(int slotIndex) {
		loadedFromBackup = false;
		byte[] data = readRecord(saveSlots[slotIndex].sessionKey);
		// For a missing or short record, reset state is written under currentSlot. Callers pass
		// currentSlot.
		if (data == null || data.length < 2) {
			resetGameState();
			writeSaveSlot(currentSlot);
			activeSave = saveSlots[currentSlot];
			System.gc();
			return;
		}

		DataBuffer stream = new DataBuffer(data);
		// The previous mode and language are kept so that sound and translation are reapplied only
		// when the loaded values differ.
		byte prevLanguage = settings[3];
		byte prevMode = settings[0];
		// The read order must match writeSaveSlot exactly.
		settings = stream.readByteArray();
		worldState = new AchievementMenu(stream.readByteArray());
		questGame = null;
		endlessGame = null;
		puzzleGame = null;
		questData = stream.readByteArray();
		endlessData = stream.readByteArray();
		puzzleData = stream.readByteArray();
		byte[] itemsData = stream.readByteArray();
		playerItems = new UpgradeScreen(itemsData);
		applyAchievements();
		byte[] savedData = stream.readByteArray();
		savedItems = new UpgradeScreen(savedData);
		goldCount = stream.readInt();
		keyCount = stream.readInt();
		bonusCount = stream.readInt();
		emptyTileCount = stream.readInt();
		oneTileCount = stream.readInt();
		twoTileCount = stream.readInt();
		questLevelCount = stream.readInt();
		endlessBestLevel = stream.readInt();
		puzzleLevelCount = stream.readInt();
		hintCount = stream.readInt();
		elapsedSeconds = stream.readInt();
		deathCount = stream.readInt();
		stageFlags = stream.readByteArray();
		activeSave = saveSlots[currentSlot];
		if (prevMode != settings[0]) {
			applySettings(settings[0] == 1, settings[1] == 1, settings[4], settings[5]);
		}
		if (prevLanguage != settings[3] && languageCount > 1) {
			applyLocalization(settings[3]);
		}
		System.gc();
	}

	public static void writeSaveSlot(int i) {
		DataBuffer stream = new DataBuffer(8204);
		stream.writeByteArray(settings);
		stream.writeByteArray(worldState != null ? worldState.serialize() : null);
		stream.writeByteArray(questData);
		stream.writeByteArray(endlessData);
		stream.writeByteArray(puzzleData);
		stream.writeByteArray(playerItems != null ? playerItems.save() : null);
		stream.writeByteArray(savedItems != null ? savedItems.save() : null);
		stream.writeInt(goldCount);
		stream.writeInt(keyCount);
		stream.writeInt(bonusCount);
		stream.writeInt(emptyTileCount);
		stream.writeInt(oneTileCount);
		stream.writeInt(twoTileCount);
		stream.writeInt(questLevelCount);
		stream.writeInt(endlessBestLevel);
		stream.writeInt(puzzleLevelCount);
		stream.writeInt(hintCount);
		stream.writeInt(elapsedSeconds);
		stream.writeInt(deathCount);
		stream.writeByteArray(stageFlags);
		writeRecord(saveSlots[i].sessionKey, stream.toByteArray());
		System.gc();
	}

	public static void writeSaveSlotFromState(int i) {
		DataBuffer stream = new DataBuffer(8204);
		stream.writeByteArray(settings);
		stream.writeByteArray(worldState != null ? worldState.serialize() : null);

		// Quest and puzzle bytes are taken from the live screens here. Endless data is written as
		// last stored.
		if (questGame != null) {
			questData = questGame.saveState();
		}
		stream.writeByteArray(questData);
		stream.writeByteArray(endlessData);

		if (puzzleGame != null) {
			puzzleData = puzzleGame.saveState();
		}
		stream.writeByteArray(puzzleData);
		stream.writeByteArray(playerItems != null ? playerItems.save() : null);
		stream.writeByteArray(savedItems != null ? savedItems.save() : null);

		stream.writeInt(goldCount);
		stream.writeInt(keyCount);
		stream.writeInt(bonusCount);
		stream.writeInt(emptyTileCount);
		stream.writeInt(oneTileCount);
		stream.writeInt(twoTileCount);
		stream.writeInt(questLevelCount);
		stream.writeInt(endlessBestLevel);
		stream.writeInt(puzzleLevelCount);
		stream.writeInt(hintCount);
		stream.writeInt(elapsedSeconds);
		stream.writeInt(deathCount);
		stream.writeByteArray(stageFlags);
		writeRecord(saveSlots[i].sessionKey, stream.toByteArray());
		System.gc();
	}

	// ----- Record store helpers -----

	public static void writeRecord(String name, byte[] data) {
		try {
			RecordStore record = RecordStore.open(name, true);
			try {
				// Errors while writing are swallowed, so the caller cannot tell whether the data
				// was stored.
				if (record.getNumRecords() == 0) {
					record.addRecord(data, 0, data.length);
				} else {
					record.setRecord(1, data, 0, data.length);
				}
			} catch (Exception ex) {
			}
			record.close();
		} catch (Exception ex) {
		}
		System.gc();
	}

	/**
	 * Returns null when the store cannot be opened or read, and callers treat null like an empty
	 * record.
	 */
	public static byte[] readRecord(String name) {
		byte[] data = null;
		try {
			RecordStore record = RecordStore.open(name, true);
			try {
				data = record.readRecord(1);
			} catch (Exception ex) {
			}
			record.close();
		} catch (Exception ex) {
		}
		return data;
	}

	/**
	 * Open a game by type (0 quest, 1 endless, 2 puzzle): loads its level data,
	 * creates the screen from saved or fresh data, and displays it.
	 */
	public static void openGame(int gameType) {
		// An existing screen is reused, and stored bytes are parsed only when no screen exists.
		loadedFromBackup = true;
		activeGame = gameType;

		if (gameType == 0) {
			LevelDataLoader.load("quest.dat");
			if (questGame == null) {
				if (questData != null) {
					questGame = new MapScreen(questData);
				} else {
					questGame = new MapScreen(gameType);
				}
			}
			GameCanvas.setNextScreen(questGame);
		} else if (gameType == 1) {
			LevelDataLoader.load("endless.dat");
			if (endlessGame == null) {
				if (endlessData != null) {
					endlessGame = new LevelScreen(savedItems, endlessData);
				} else {
					// No saved endless data: reset items and create fresh
					savedItems = null;
					savedItems = new UpgradeScreen();
					endlessGame = new LevelScreen(savedItems, 0);
				}
			}
			GameCanvas.setNextScreen(endlessGame);
		} else if (gameType == 2) {
			LevelDataLoader.load("puzzle.dat");
			// Override quest stats for puzzle mode
			LevelDataLoader.levels[10][14] = 6;
			LevelDataLoader.levels[11][14] = 7;
			LevelDataLoader.levels[14][14] = 6;
			LevelDataLoader.levels[15][14] = 6;
			LevelDataLoader.levels[20][14] = fastPuzzleEnabled ? 4 : 7;
			LevelDataLoader.levels[22][14] = 9;
			LevelDataLoader.levels[24][14] = 5;
			LevelDataLoader.levels[25][14] = 10;
			LevelDataLoader.levels[26][14] = 8;
			LevelDataLoader.levels[27][14] = 10;
			LevelDataLoader.levels[30][14] = 10;

			if (puzzleGame == null) {
				if (puzzleData != null) {
					puzzleGame = new MapScreen(puzzleData);
				} else {
					puzzleGame = new MapScreen(gameType);
				}
			}
			GameCanvas.setNextScreen(puzzleGame);
		}
	}

	/**
	 * Resume a paused game.
	 */
	public static void resumeGame() {
		int type = activeGame;
		if (type == 0) {
			GameCanvas.setNextScreen(questGame);
		} else if (type == 1) {
			// Endless is not resumed. It is saved and dropped, and the next openGame rebuilds it
			// from endlessData.
			saveCurrentGame();
			endlessGame = null;
			GameCanvas.setNextScreen(mainMenu);
		} else if (type == 2) {
			GameCanvas.setNextScreen(puzzleGame);
		}
	}

	/**
	 * Store the active game's state, then write the slot and the profile.
	 */
	public static void saveCurrentGame() {
		if (activeGame >= 0) {
			if (activeGame == 0 && questGame != null) {
				// When AppCtrl.checkDemoFlag() holds and the level is above 6, the quest's level
				// screen is dropped before serializing.
				if (AppCtrl.checkDemoFlag() && questGame.currentLevel > 6) {
					questGame.levelScreen = null;
				}
				questData = questGame.saveState();
			} else if (activeGame == 1 && endlessGame != null) {
				elapsedSeconds = endlessGame.totalMinutes;
				endlessData = endlessGame.saveState();
			} else if (activeGame == 2 && puzzleGame != null) {
				puzzleData = puzzleGame.saveState();
			}
		}

		// The slot is written before the profile, so the slot list on disk always refers to slot
		// data that has been written.
		writeSaveSlot(currentSlot);
		saveGame();
	}

	/**
	 * Initialize the sound system according to the music mode.
	 */
	public static void initSound() {
		MusicPlayer.enabled = true;
		SoundEffects.muted = true;
		MusicPlayer.vibrationEnabled = true;

		// Only modes 0 and 2 create a music player, and only mode 2 creates an effects player.
		// With any other mode, playback calls do nothing because the players are null.
		if (musicMode == 0 || musicMode == 2) {
			pendingSoundIndex = -1;
			currentSoundIndex = -1;

			if (musicMode == 2) {
				musicPlayer = new MusicPlayer(Gamelet.instance, null, musicPaths, LocalizedStrings.getInt("SMTYPE", 0), false);
			}

			if (musicMode == 0) {
				musicPlayer = new MusicPlayer(Gamelet.instance, null, musicPaths, LocalizedStrings.getInt("SMTYPE", 0), false);
				musicPlayer.onLoadName(LocalizedStrings.get("SOUND_PRIORITY"));
			}
		}

		if (musicMode == 2) {
			sfxPlayer = new SoundEffects(sfxPaths, sfxDurations);
			sfxPlayer.load();
		}

		// This pushes the stored on/off states and volumes to the new players.
		applySettings(settings[0] == 1, settings[1] == 1, settings[4], settings[5]);
	}

	/**
	 * Play a sound effect if effects are enabled.
	 */
	public static void playSound(int soundIndex) {
		// Indexes above 15 are ignored, since sfxPaths and sfxDurations hold 16 entries.
		if (settings[1] != 0 && soundIndex <= 15 && sfxPlayer != null) {
			sfxPlayer.play(soundIndex);
		}
	}

	public static void stopSound() {
		if (musicPlayer != null) {
			try {
				musicPlayer.release();
			} catch (Exception ex) {
			}
		}
		if (sfxPlayer != null) {
			try {
				sfxPlayer.release();
			} catch (Exception ex) {
			}
		}
		// After this, playback calls do nothing until initSound creates new players.
		musicPlayer = null;
		sfxPlayer = null;
		System.gc();
	}

	/**
	 * Store the vibration flag in the settings byte array.
	 */
	public static void setVibrationEnabled(boolean flag) {
		settings[2] = (byte) (flag ? 1 : 0);
	}

	/**
	 * Vibrate the device if vibration is enabled.
	 */
	public static void vibrateIfEnabled() {
		// Vibration needs both the VIBRA property and the stored setting.
		if (vibrationEnabled && settings[2] != 0) {
			MusicPlayer.vibrate(100);
		}
	}

	/**
	 * Load the profile and save slot list.
	 * Older "montezuma021" / "montezuma020" records are migrated when present;
	 * otherwise a default profile is created.
	 */
	public static void loadGame() {
		byte[] data;
		if (freeVersion) {
			data = readRecord("montezumafree");
		} else {
			data = readRecord("montezuma022");
		}
		// An absent or too-short record counts as no save. The free version never looks for older
		// records.
		if (data == null || data.length < 2) {
			if (freeVersion) {
				currentSlot = 0;
				playerProfile = new HighScoreTable();
				addSaveSlot("PLAYER", 0);
				defaultProfileCreated = true;
			} else {
				data = readRecord("montezuma021");
				if (data == null) {
					data = readRecord("montezuma020");
					if (data == null) {
						currentSlot = 0;
						playerProfile = new HighScoreTable();
						addSaveSlot("PLAYER", 0);
						defaultProfileCreated = true;
					} else {
						try {
							DataBuffer stream = new DataBuffer(data);
							Account2.seed = stream.readInt();
							byte[] profileData = stream.readByteArray();
							playerProfile = new HighScoreTable(profileData, true);
							// Old profiles have no unlockFlags block, so unlockFlags keeps its
							// current value here.
							int slotCount = stream.readUnsignedByte();
							saveSlots = new SaveRecord[slotCount];
							for (int j = 0; j < slotCount; j++) {
								saveSlots[j] = new SaveRecord(stream.readByteArray());
							}
							currentSlot = stream.readUnsignedByte();
							activeSave = saveSlots[currentSlot];

							try {
								RecordStore.deleteStore("montezuma020");
							} catch (Exception ex) {
							}

							// Each slot is loaded into the globals and written straight back in
							// the current format. The loop leaves the globals holding the last
							// slot, and loadSaveSlot reloads the chosen one afterwards.
							for (int j = 0; j < slotCount; j++) {
								boolean ok;
								// Records under this name are converted with small set to false,
								// which inserts two bytes. The newer record below uses small set
								// to true, which inserts one.
								try { ok = loadSlot(j, false); } catch (Exception ex) { ok = false; }
								if (ok) {
									writeSaveSlot(j);
								} else {
									resetGameState();
									writeSaveSlot(j);
								}
							}
							saveGame();
							System.gc();
						} catch (Exception ex) {
							try {
								RecordStore.deleteStore("montezuma020");
							} catch (Exception ex2) {
							}
							saveSlots = null;
							currentSlot = 0;
							playerProfile = new HighScoreTable();
							addSaveSlot("PLAYER", 0);
							defaultProfileCreated = true;
							saveGame();
						}
					}
				} else {
					try {
						DataBuffer stream = new DataBuffer(data);
						Account2.seed = stream.readInt();
						byte[] profileData = stream.readByteArray();
						playerProfile = new HighScoreTable(profileData, true);
						int slotCount = stream.readUnsignedByte();
						saveSlots = new SaveRecord[slotCount];
						for (int j = 0; j < slotCount; j++) {
							saveSlots[j] = new SaveRecord(stream.readByteArray());
						}
						currentSlot = stream.readUnsignedByte();
						activeSave = saveSlots[currentSlot];

						try {
							RecordStore.deleteStore("montezuma021");
						} catch (Exception ex) {
						}

						for (int j = 0; j < slotCount; j++) {
							boolean ok;
							try { ok = loadSlot(j, true); } catch (Exception ex) { ok = false; }
							if (ok) {
								writeSaveSlot(j);
							} else {
								resetGameState();
								writeSaveSlot(j);
							}
						}
						saveGame();
						System.gc();
					} catch (Exception ex) {
						try {
							RecordStore.deleteStore("montezuma021");
						} catch (Exception ex2) {
						}
						saveSlots = null;
						currentSlot = 0;
						playerProfile = new HighScoreTable();
						addSaveSlot("PLAYER", 0);
						defaultProfileCreated = true;
						saveGame();
					}
				}
			}
		} else {
			// The field order must match saveGame exactly, including the extra header written only
			// in the free version.
			DataBuffer stream = new DataBuffer(data);
			if (freeVersion) {
				saveVersion = stream.readByte();
				hintLevel = stream.readInt();
				sessionCounter = stream.readInt();
				bonusFlagA = stream.readBoolean();
				bonusFlagB = stream.readBoolean();
				bonusFlagC = stream.readBoolean();
				bonusFlagD = stream.readBoolean();
			}
			Account2.seed = stream.readInt();
			unlockFlags = stream.readBooleanArray();
			byte[] profileData = stream.readByteArray();
			playerProfile = new HighScoreTable(profileData);
			int slotCount = stream.readUnsignedByte();
			saveSlots = new SaveRecord[slotCount];
			for (int j = 0; j < slotCount; j++) {
				saveSlots[j] = new SaveRecord(stream.readByteArray());
			}
			// The slot count and current slot are bytes read unsigned, so at most 255 slots
			// round-trip.
			currentSlot = stream.readUnsignedByte();
			activeSave = saveSlots[currentSlot];
		}
	}

	/**
	 * Load an old-format slot record, converting the quest, endless and puzzle
	 * data to the current layout and recomputing the slot statistics.
	 */
	public static boolean loadSlot(int slotIndex, boolean small) {
		try {
			byte[] data = readRecord(saveSlots[slotIndex].sessionKey);
			if (data == null || data.length < 2) return false;

			DataBuffer stream = new DataBuffer(data);
			settings = stream.readByteArray();
			worldState = new AchievementMenu(stream.readByteArray());
			questGame = null;
			endlessGame = null;
			puzzleGame = null;
			questData = stream.readByteArray();

			// Grow quest data by one or two bytes inserted at offset 508
			if (questData != null) {
				// The 16-bit little-endian count at bytes 506-507 must be read first; the record
				// is converted only when it is non-zero. hi holds the whole value, not just the
				// high byte. The array must be at least 508 bytes long, or the index error is
				// caught below and the slot is reported as not loaded.
				int lo = questData[506] & 0xFF;
				int hi = ((questData[507] & 0xFF) << 8) | lo;
				if (hi != 0) {
					int oldLength = questData.length;
					// This inserts one byte (small) or two bytes at offset 508 and raises the
					// count by the same amount. Example: a count of 258 with small false becomes
					// 260, bytes 508-509 become 0 and 2, and old byte 508 moves to 510.
					byte[] grown = new byte[oldLength + (small ? 1 : 2)];
					for (int j = 0; j < 506; j++) grown[j] = questData[j];
					int newValue = hi + (small ? 1 : 2);
					grown[506] = (byte) (newValue & 0xFF);
					grown[507] = (byte) ((newValue >> 8) & 0xFF);
					grown[508] = 0;
					if (!small) {
						grown[509] = 2;
					}
					int shift = small ? 1 : 2;
					for (int pos = 508; pos < oldLength; pos++) {
						grown[pos + shift] = questData[pos];
					}
					questData = grown;
				}
			}

			endlessData = stream.readByteArray();
			if (endlessData != null) {
				// Prefix endless data with one or two bytes
				int oldLength = endlessData.length;
				// Old endless data gets a prefix of 0, or of 0 and 2 when not small. Every old
				// byte shifts right by that many places.
				byte[] grown = new byte[oldLength + (small ? 1 : 2)];
				grown[0] = 0;
				if (!small) {
					grown[1] = 2;
				}
				int shift = small ? 1 : 2;
				for (int j = 0; j < oldLength; j++) {
					grown[j + shift] = endlessData[j];
				}
				endlessData = grown;
			}

			puzzleData = stream.readByteArray();
			if (puzzleData != null) {
				// Grow puzzle data the same way as quest data
				int lo = puzzleData[506] & 0xFF;
				int hi = ((puzzleData[507] & 0xFF) << 8) | lo;
				if (hi != 0) {
					int oldLength = puzzleData.length;
					byte[] grown = new byte[oldLength + (small ? 1 : 2)];
					for (int j = 0; j < 506; j++) grown[j] = puzzleData[j];
					int newValue = hi + (small ? 1 : 2);
					grown[506] = (byte) (newValue & 0xFF);
					grown[507] = (byte) ((newValue >> 8) & 0xFF);
					grown[508] = 0;
					if (!small) grown[509] = 2;
					int shift = small ? 1 : 2;
					for (int pos = 508; pos < oldLength; pos++) {
						grown[pos + shift] = puzzleData[pos];
					}
					puzzleData = grown;
				}
			}

			byte[] itemsData = stream.readByteArray();
			playerItems = new UpgradeScreen(itemsData);

			byte[] savedData = stream.readByteArray();
			if (savedData == null) {
				savedItems = null;
				savedItems = new UpgradeScreen();
			} else {
				savedItems = new UpgradeScreen(savedData);
			}

			// Old slots store gold, hints, an unused int, keys, bonus and deaths in that order.
			// The three tile counts are not stored and are rebuilt from the quest node states
			// below.
			goldCount = stream.readInt();
			hintCount = stream.readInt();
			stream.readInt();                                       // discarded
			keyCount = stream.readInt();
			bonusCount = stream.readInt();
			deathCount = stream.readInt();
			twoTileCount = 0;
			oneTileCount = 0;

			emptyTileCount = 0;
			if (questData != null) {
				questGame = new MapScreen(questData);
				questLevelCount = questGame.progress;
				int length = questGame.nodeStatus.length;
				// Only node states 0, 1 and 2 are counted; any other state adds to no tile count.
				for (int j = 0; j < length; j++) {
					if (questGame.nodeStatus[j] == 0) emptyTileCount++;
					else if (questGame.nodeStatus[j] == 1) oneTileCount++;
					else if (questGame.nodeStatus[j] == 2) twoTileCount++;
				}
				questGame = null;
			}
			if (endlessData != null) {
				// These reads must follow the converted endless layout field by field: a flag, a
				// byte, the best level stored one lower, a short, two arrays, then minutes and
				// seconds.
				DataBuffer stream2 = new DataBuffer(endlessData);
				stream2.readBoolean();
				stream2.readUnsignedByte();
				endlessBestLevel = stream2.readUnsignedByte() + 1;
				stream2.readShort();
				stream2.readByteArray();
				stream2.readByteArray();

				short minutes = stream2.readShort();
				// Example: 3 minutes and a seconds byte of 15 give 195. The seconds byte is read
				// signed.
				elapsedSeconds = stream2.readByte() + minutes * 60;
			}

			if (puzzleData != null) {
				puzzleGame = new MapScreen(puzzleData);
				puzzleLevelCount = puzzleGame.progress;
				puzzleGame = null;
			}

			// Any failure above returns false, and the caller then writes a freshly reset slot in
			// its place.
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Show the help screen.
	 */
	public static void showHelp() {
		if (helpScreen == null) {
			helpScreen = new MainMenu();
		}
		GameCanvas.setNextScreen(helpScreen);
	}

	/**
	 * Set the menu start screen and route to the main menu.
	 */
	public static void setMenuMode(int mode) {
		// A negative mode selects start screen 2.
		if (mode < 0) {
			MontezumaMenuScreen.count = 2;
		} else {
			MontezumaMenuScreen.count = mode;
		}
		GameCanvas.setNextScreen(mainMenu);
	}

	/**
	 * Load the translation for the given language and fill in SMS prices in texts.
	 */
	public static void applyLocalization(int lang) {
		try {
			// With one language and no explicit choice, settings[3] is not touched and nothing is
			// saved.
			if (lang == -1 && languageCount == 1) {
				LocalizedStrings.loadStrings("t0", true);
			} else if (languageCount == 1) {
				settings[3] = 0;
				saveGame();
				LocalizedStrings.loadStrings("t0", true);
			} else {
				if (lang == -1) {
					settings[3] = 0;
				}
				// Any index from languageCount up falls back to 0.
				if (settings[3] >= languageCount) {
					settings[3] = 0;
				}
				LocalizedStrings.loadLanguageStrings("t0", settings[3], true);
			}
			LocalizedStrings.put("T238", LocalizedStrings.get("T238") + " " + Gamelet.gameVersion + " (" + LocalizedStrings.get("PROV_ID") + ")");

			// substitute %pp% with SMS prices
			if (vipSmsAvailable) {
				String text = LocalizedStrings.get("VIP");
				// Only the first %pp% is replaced. Example: "Buy for %pp%" with price "1$" gives
				// "Buy for 1$".
				int ppIndex = text.indexOf("%pp%");
				LocalizedStrings.put("T287", ppIndex != -1 ? text.substring(0, ppIndex) + LocalizedStrings.get("VIP_SMS_PR")

						+ text.substring(ppIndex + "%pp%".length()) : text);
			}

			if (vipSmsEnabled) {
				String text = LocalizedStrings.get("T527");
				int ppIndex = text.indexOf("%pp%");
				LocalizedStrings.put("T528", ppIndex != -1 ? text.substring(0, ppIndex) + LocalizedStrings.get("VIP_SMS_PR")

						+ text.substring(ppIndex + "%pp%".length()) : text);
			}
			if (freeVersion) {
				if (minSmsEnabled) {
					String text = LocalizedStrings.get("T535");
					int ppIndex = text.indexOf("%pp%");
					LocalizedStrings.put("T535", ppIndex != -1 ? text.substring(0, ppIndex) + LocalizedStrings.get("MIN_SMS_PR")

							+ text.substring(ppIndex + "%pp%".length()) : text);
				}
				if (podSmsEnabled) {
					// %pp% -> price, %nn% -> count
					String text = LocalizedStrings.get("T536");
					int ppIndex = text.indexOf("%pp%");
					if (ppIndex != -1) {
						text = text.substring(0, ppIndex) + LocalizedStrings.get("POD_SMS_PR")

								+ text.substring(ppIndex + "%pp%".length());
					}
					int nnIndex = text.indexOf("%nn%");
					// Both markers are four characters long, so the %pp% length also skips past
					// %nn%.
					LocalizedStrings.put("T536", nnIndex != -1 ? text.substring(0, nnIndex) + podSmsCount
							+

							text.substring(nnIndex + "%pp%".length()) : text);
				}
				if (perSmsEnabled) {
					String text = LocalizedStrings.get("T537");
					int ppIndex = text.indexOf("%pp%");
					if (ppIndex != -1) {
						text = text.substring(0, ppIndex) + LocalizedStrings.get("PER_SMS_PR")

								+ text.substring(ppIndex + "%pp%".length());
					}
					int nnIndex = text.indexOf("%nn%");
					LocalizedStrings.put("T537", nnIndex != -1 ? text.substring(0, nnIndex) + perSmsCount
							+

							text.substring(nnIndex + "%pp%".length()) : text);
				}
				if (nreSmsEnabled) {
					String text = LocalizedStrings.get("T540");
					int ppIndex = text.indexOf("%pp%");
					LocalizedStrings.put("T540", ppIndex != -1 ? text.substring(0, ppIndex) + LocalizedStrings.get("NRE_SMS_PR")

							+ text.substring(ppIndex + "%pp%".length()) : text);
					String text2 = LocalizedStrings.get("T541");
					int ppIndex2 = text2.indexOf("%pp%");
					LocalizedStrings.put("T541", ppIndex2 != -1 ? text2.substring(0, ppIndex2) + LocalizedStrings.get("NRE_SMS_PR")

							+ text2.substring(ppIndex2 + "%pp%".length()) : text2);
				}
			}

			// ILANG 9 turns localized text off, and on layout 5 it also turns feature63 on.
			useLocalizedText = (LocalizedStrings.getInt("ILANG", 0) != 9);
			if (!useLocalizedText && LayoutConfig.margin == 5) {
				feature63 = true;
			}

			initSocial();
		} catch (Exception ex) {
		}
	}

	/**
	 * Select the SMS number, message and price for the current SMS center.
	 * @param numKey   resource key for phone numbers
	 * @param msgKey   resource key for message templates
	 * @param prKey    resource key for prices
	 * @param suffix   text appended to the message
	 */

	private static void setupSms(String numKey, String msgKey, String prKey, String suffix) {
		// Without SMSC only the suffix is added to the message. With SMSC, the lists for number,
		// message and price are split on '|' and used in step with the SMSC list.
		String smsCenter = LocalizedStrings.getOrDefault("SMSC", null);
		if (smsCenter == null) {
			String msg = LocalizedStrings.getOrDefault(msgKey, null);
			if (msg != null) {
				LocalizedStrings.strings.put(msgKey, msg + suffix);
			}
		} else {
			String phone = null;
			try {
				phone = Bootstrap.getCarrier();
			} catch (Throwable t) {}
			// If there is neither an operator nor SMSDC, the offer is disabled by emptying the
			// number key.
			if (phone == null) {
				phone = LocalizedStrings.getOrDefault("SMSDC", null);
				if (phone == null) {
					LocalizedStrings.strings.put(numKey, "");
					return;
				}
			}
			// Strip leading "+"
			if (phone.startsWith("+")) {
				phone = phone.substring(1);
			}

			// An empty number list leaves all three keys as they are.
			if (LocalizedStrings.getOrDefault(numKey, "").length() == 0) return;

			String[] nums = LocalizedStrings.split(LocalizedStrings.getOrDefault(numKey, ""), '|');
			String[] msgs = LocalizedStrings.split(LocalizedStrings.getOrDefault(msgKey, ""), '|');
			String[] centers = LocalizedStrings.split(smsCenter, '|');
			String[] prices = LocalizedStrings.split(LocalizedStrings.getOrDefault(prKey, ""), '|');

			boolean matched = false;
			int i = 0;
			while (i < centers.length) {
				// Example: SMSC "250|255" and operator "25501" match index 1, so nums[1], msgs[1]
				// and prices[1] are used. Each list must be at least as long as SMSC.
				if (phone.startsWith(centers[i])) {
					matched = true;
					break;
				}
				i++;
			}

			if (!matched) {
				// Fall back to SMSDC
				String doorCenter = LocalizedStrings.getOrDefault("SMSDC", null);
				if (doorCenter != null) {
					int j = 0;
					while (j < centers.length) {
						if (doorCenter.startsWith(centers[j])) {
							matched = true;
							i = j;
							break;
						}
						j++;
					}
				}
			}

			if (matched) {
				LocalizedStrings.strings.put(numKey, nums[i]);
				LocalizedStrings.strings.put(msgKey, msgs[i] + suffix);
				LocalizedStrings.strings.put(prKey, prices[i]);
			} else {
				LocalizedStrings.strings.put(numKey, "");
			}
		}
	}

	public static void restartSound() {
		soundReleased = false;
		// Sets the countdown used by the resume handling after a pause.
		soundTimer = 5;
		soundResume = true;
		if (sfxPlayer != null) {
			sfxPlayer.load();
		}
		System.gc();
	}

	public static void handlePause() {
		// The soundReleased guard makes this run once per pause, until restartSound clears it.
		if (!GameCanvas.started || pauseMenuOpen || inTransition || soundReleased) return;
		soundReleased = true;
		if (sfxPlayer != null) {
			sfxPlayer.release();
		}
		if (GameCanvas.started) {
			if (mainMenu == null) return;
			stopMusic();
			MusicPlayer.enabled = false;
			int stateKind = GameCanvas.getScreenType();
			if (MontezumaMenuScreen.count >= 2 && !menuDisabled &&
					stateKind != 0) {
				// State kind 2 is saved and sent to the main menu. Any other non-zero kind opens
				// the game's own menu, while kind 0 only stops the sound.
				if (stateKind == 2) {
					saveCurrentGame();
					MontezumaMenuScreen.count = 2;
					GameCanvas.setNextScreen(mainMenu);
				} else {
					if (!saveOnExit) {
						saveCurrentGame();
					}
					if (activeGame == 0) {
						if (questGame.levelScreen != null) {
							questGame.levelScreen.showMenu();
						} else {
							GameCanvas.setNextScreen(mainMenu);
						}
					} else if (activeGame == 2) {
						if (puzzleGame.levelScreen != null) {
							puzzleGame.levelScreen.showMenu();
						} else {
							GameCanvas.setNextScreen(mainMenu);
						}
					} else {
						endlessGame.showMenu();
					}
				}
			}
		}
	}

	/**
	 * Open the menu screen at the specified mode.
	 */
	public static void openMenuAt(int mode) {
		// The active game is saved first unless saveOnExit is set.
		if (!saveOnExit) {
			saveCurrentGame();
		}
		if (mode < 0) {
			MontezumaMenuScreen.count = 2;
		} else {
			MontezumaMenuScreen.count = mode;
		}
		GameCanvas.setNextScreen(mainMenu);
	}

	public static void openMainMenu() {
		openMenuAt(-1);
	}

	/**
	 * Set sound options
	 */
	public static void applySettings(boolean musicOn, boolean sfxOn, int musicVol, int sfxVol) {
		settings[4] = (byte) musicVol;
		settings[5] = (byte) sfxVol;

		if (musicMode == 2) {
			if (musicPlayer != null) {
				musicPlayer.setVolume(musicVol);
			}
			if (sfxPlayer != null) {
				sfxPlayer.setVolume(sfxVol);
			}
		}

		if (musicOn) {
			// settings[0] is checked before it is overwritten below, so the pending track is
			// restarted only when music goes from off to on.
			if (settings[0] == 0) {
				settings[0] = 1;
				if (pendingSoundIndex >= 0) {
					playMusic(pendingSoundIndex);
				}
			}
		} else {
			stopMusic();
		}

		if (sfxOn && settings[1] == 0) {
			settings[1] = 1;
		}

		settings[0] = (byte) (musicOn ? 1 : 0);
		settings[1] = (byte) (sfxOn ? 1 : 0);
		soundOn = (settings[0] == 1);
	}

	/**
	 * Play music track by index.
	 *
	 * @param soundIndex  sound track index
	 */
	public static void playMusic(int soundIndex) {
		pendingSoundIndex = soundIndex;

		// ZVUK1 forces music index 0
		if (LocalizedStrings.getInt("ZVUK1", 0) == 1) {
			pendingSoundIndex = 0;
		}

		if (settings[0] != 0 && musicPlayer != null) {
			// The player is restarted only when the track changes. stopMusic clears
			// currentSoundIndex, so after a stop the same track plays again.
			if (pendingSoundIndex != currentSoundIndex) {
				stopMusic();
				try {
					Thread.sleep(50);
				} catch (Exception ex) {
				}
				// soundIndex must be 0-5 to index musicVolumes.
				musicPlayer.play(pendingSoundIndex, musicVolumes[pendingSoundIndex]);
			}
			currentSoundIndex = pendingSoundIndex;
		}
	}

	/**
	 * Stop music / sound playback
	 */
	public static void stopMusic() {
		currentSoundIndex = -1;
		if (musicPlayer != null) {
			musicPlayer.stopAll();
		}
		if (sfxPlayer != null) {
			sfxPlayer.stopAll();
		}
	}

	/**
	 * Map tile 14 to tile 1; other tiles are unchanged.
	 */
	public static int normalizeTile(int tile) {
		if (tile == 14) {
			return 1;
		}
		return tile;
	}

	/**
	 * Decode the product descriptor and, when it lists per-prefix entries,
	 * pick the one matching the stored SMS center number.
	 */

	static String[] parseProducts(String text) {
		String[] products = null;
		byte[] data = Base64Codec.decode(text, Hasher.key, true);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);
		String body;
		try {
			body = dataIn.readUTF();
		} catch (Exception ex) {
			// A body that cannot be decoded returns null.
			return products;
		} finally {
			try {
				dataIn.close();
				byteIn.close();
			} catch (Exception ex) {
			}
		}

		String[] fields = LocalizedStrings.split(body, '|');
		// The body needs more than 7 '|' fields. Debug mode takes fields 5 and 6, and otherwise
		// field 7.
		if (fields.length > 7) {
			products = new String[6];
			products[0] = fields[0];
			products[1] = fields[1];
			if (LocalizedStrings.cheatsOn) {
				products[4] = fields[5];
				products[5] = fields[6];
			} else {
				products[4] = fields[7];
			}

			// With exactly 10 fields, fields 3, 4, 8 and 9 are ';' lists in step with each other.
			// The first prefix matching phoneNumber fills entries 2 and 3. No phone or no match
			// returns null.
			if (fields.length == 10) {
				String phoneValue = phoneNumber;
				if (phoneValue == null) return null;

				if (phoneValue.startsWith("+")) {
					phoneValue = phoneValue.substring(1);
				}

				String[] labels = LocalizedStrings.split(fields[3], ';');
				String[] codes = LocalizedStrings.split(fields[4], ';');
				String[] prefixes = LocalizedStrings.split(fields[8], ';');
				String[] notes = LocalizedStrings.split(fields[9], ';');

				for (int i = 0; i < prefixes.length; i++) {
					if (phoneValue.startsWith(prefixes[i])) {
						products[1] = products[1] + labels[i] + " (" + notes[i] + ").";
						if (LocalizedStrings.cheatsOn) {
							products[1] = products[1] + " " + fields[2];
						}
						products[2] = labels[i];
						products[3] = codes[i];
						return products;
					}
				}
				return null;
			}

			if (LocalizedStrings.cheatsOn) {
				products[1] = products[1] + " " + fields[2];
				products[2] = fields[3];
				products[3] = fields[4];
			}
		}
		return products;
	}

	public static String getPhoneNumber() {
		String value = null;
		try {
			// Returns null when the property is absent or reading it throws.
			value = System.getProperty(new String(propertyKeyBytes));
		} catch (Throwable t) {
		}
		return value;
	}

	/**
	 * Build a signature string: "a" followed by 1 or 0 per lookup key,
	 * depending on whether its setting is positive.
	 */
	public static String buildSignature() {
		String result = "a";
		for (int i = 0; i < AchievementMenu.serverKeys.length; i++) {
			// A missing key defaults to i + 3, which is positive, so it counts as 1. Example: six
			// keys that are all missing or positive give "a111111".
			result = result + (LocalizedStrings.getInt(AchievementMenu.serverKeys[i], i + 3) > 0 ? 1 : 0);
		}
		return result;
	}

	/**
	 * Record a purchase. When persisting, the name is stored in the purchase list;
	 * otherwise a confirmation message is built from the product number.
	 */
	public static final boolean addPurchase(String name, String priceKey, String extraKey, boolean persist) {
		synchronized (purchases) {
			if (persist) {
				purchases.addElement(name);
				return savePurchaseRecords();
			} else {
				try {
					int i;
					// The number is the trailing run of digits. A name without one throws, is
					// caught, and still returns true.
					for (i = name.length() - 1; i >= 0; i--) {
						char ch = name.charAt(i);
						if (ch < '0' || ch > '9') break;
					}
					i++;
					int parseInt = Integer.parseInt(name.substring(i, name.length()));
					if (name.startsWith(Base64Codec.decode(stageProductPrefix, true))) {
						parseInt += 100;
					}
					messagePending = true;
					messageTimer = 200;
					if (name.startsWith(Base64Codec.decode(stageProductPrefix, true))) {
						message = LocalizedStrings.get("T2") + "^" + LocalizedStrings.get("T524") + " " + ((parseInt >> 3) + 1) + "-" + Integer.toString((parseInt & 7) + 1) + ".^" + LocalizedStrings.get("T530");
					} else if (freeVersion) {
						// Example: product 3 uses text T35.
						message = LocalizedStrings.get("T" + (parseInt * 5 + 20)) + " ^" + LocalizedStrings.get("T530");
					} else {
						message = LocalizedStrings.get("T" + (parseInt * 5 + 20)) + " " + LocalizedStrings.get("T110") + " 4 ^" + LocalizedStrings.get("T530");
					}
					return true;
				} catch (Exception ex) {
					System.out.println("ERROR addAMPurchase");
					return true;
				}
			}
		}
	}

	/**
	 * Pass localized labels and the social network list to the share widget.
	 */
	private static void initSocial() {
		ShareMenu.setShareParams(
				LocalizedStrings.get("langID"),
				LocalizedStrings.getOrDefault("FRNDT", ""),
				LocalizedStrings.get("T316"),
				LocalizedStrings.get("T511"),
				LocalizedStrings.get("T104"),
				LocalizedStrings.get("T105"),
				LocalizedStrings.get("sms_fail"),
				LocalizedStrings.get("sms_ok")
		);
		ShareMenu.shareSelected(LocalizedStrings.get("SOCIALNET_LIST"), "/social_networks", true);
	}

	/**
	 * In the free version, clear the flag once, save, and stop the ad worker if it runs.
	 */
	public static void finishIntro() {
		// This runs only once, because saveVersion 0 is persisted and checked here.
		if (freeVersion && saveVersion == 1) {
			saveVersion = 0;
			saveGame();

			if (ssadEnabled) {
				GameRes.stop();

				ssadEnabled = false;
			}
		}
	}

	/**
	 * Append the device name and a hash of the result to the text.
	 */
	public static String signString(String text) {
		String withSpace = text + " ";
		String signed = withSpace + Bootstrap.getDeviceName();
		// The hash covers the text, a space and the device name.
		return signed + Hasher.hash(signed);
	}

	public static String[] vectorToArray(Vector vector) {
		int size = vector.size();
		String[] result = new String[size];
		for (int i = 0; i < size; i++) {
			// Every element must be a String, or the cast throws.
			result[i] = (String) vector.elementAt(i);
		}
		return result;
	}

	/**
	 * Load purchase records from "AM_RS_NAME".
	 * Record 1: [int count][UTF entry]...
	 */
	private static final void readPurchaseRecords() {
		synchronized (purchases) {
			RecordStore record = null;
			try {
				record = RecordStore.open("AM_RS_NAME", false);
				byte[] bytes = record.readRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
				// Record 1 holds an int count followed by that many UTF strings. Entries are
				// appended to the list already held, and a missing store leaves it unchanged.
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					purchases.addElement(in.readUTF());
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
			} finally {
				if (record != null) {
					try {
						record.close();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	static final boolean savePurchaseRecords() {
		synchronized (purchases) {
			RecordStore record = null;
			try {
				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(bytesOut);
				// The whole list is rewritten each time. Returns false if building or storing
				// fails.
				int size = purchases.size();
				dataOut.writeInt(size);
				for (int i = 0; i < size; i++) {
					dataOut.writeUTF((String) purchases.elementAt(i));
				}
				byte[] bytes = bytesOut.toByteArray();
				if (dataOut != null) {
					try {
						dataOut.close();
					} catch (Exception ex) {
					}
				}
				try {
					RecordStore.deleteStore("AM_RS_NAME");
				} catch (Exception ex) {
				}
				record = RecordStore.open("AM_RS_NAME", true);
				record.addRecord(bytes, 0, bytes.length);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} finally {
				if (record != null) {
					try {
						record.close();
					} catch (Exception ex) {
					}
				}
			}
			return true;
		}
	}

	public static final void startWorker() {
		// Only one worker is started per run.
		if (threadStarted) return;
		threadStarted = true;
		new Thread(new PurchaseProcessor()).start();
		Thread.yield();
	}

	/**
	 * Request a purchase from the market billing and build the result message.
	 */

	protected static final void purchaseItem(int itemId) {
		if (marketBilling == null) return;
		boolean handled = false;

		int code;
		if (itemId >= 100) {
			// Items from 100 upward are stages. The stage part is itemId - 100, and the request
			// tag is "MO" followed by itemId + 1000.
			String productId = Base64Codec.decode(stageProductPrefix, true) + (itemId - 100);
			code = marketBilling.compare(productId, "MO" + (itemId + 1000));
		} else {
			String productId = Base64Codec.decode(goodsProductPrefix, true) + itemId;
			code = marketBilling.compare(productId, "MO" + (itemId + 1000));
		}

		switch (code) {
			// Codes 0 and 7 give the success text. Codes 2-6 and 8 give the failure text with the
			// code in place of %pp%, and other codes give no message.
			case 0:
			case 7: {
				if (itemId >= 100) {
					int idx = itemId - 100;
					// Example: itemId 113 gives index 13, shown as "2-6" (13 >> 3 plus 1, and 13 &
					// 7 plus 1).
					message = LocalizedStrings.get("T2") + "^" + LocalizedStrings.get("T524") + " " + ((idx >> 3) + 1) + "-" + Integer.toString((idx & 7) + 1) + ".^" + LocalizedStrings.get("T533");
				} else if (freeVersion) {
					message = LocalizedStrings.get("T" + (itemId * 5 + 20)) + " ^" + LocalizedStrings.get("T533");
				} else {
					message = LocalizedStrings.get("T" + (itemId * 5 + 20)) + " " + LocalizedStrings.get("T110") + " 4^" + LocalizedStrings.get("T533");
				}
				handled = true;
				break;
			}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8: {
				if (itemId >= 100) {
					int idx = itemId - 100;
					message = LocalizedStrings.get("T2") + "^" + LocalizedStrings.get("T524") + " " + ((idx >> 3) + 1) + "-" + Integer.toString((idx & 7) + 1) + ".^" + LocalizedStrings.get("T531");
				} else if (freeVersion) {
					message = LocalizedStrings.get("T" + (itemId * 5 + 20)) + " ^" + LocalizedStrings.get("T531");
				} else {
					message = LocalizedStrings.get("T" + (itemId * 5 + 20)) + " " + LocalizedStrings.get("T110") + " 4^" + LocalizedStrings.get("T531");
				}
				// %pp% is replaced with the response code
				int ppIndex = message.indexOf("%pp%");
				if (ppIndex != -1) {
					message = message.substring(0, ppIndex) + code + message.substring(ppIndex + "%pp%".length());
				}
				handled = true;
				break;
			}
		}

		try { Thread.sleep(500); } catch (Exception ex) {}

		if (handled) {
			messagePending = true;
			messageTimer = 200;
		}
	}

	private static final void loadPurchases() {
		readPurchaseRecords();
		marketBilling = Bootstrap.createLoader();
	}

	/**
	 * ValueCallback, the listener of the SSAD1 interstitial, calls this with whether the ad
	 * manager answered GameRes.YES.
	 */
	static void setDimmed(boolean dim) {
		// Application builds dim on the 0-15 level scale, and other builds on the 0-255 scale with
		// a fade step.
		if (dim) {
			if (LayoutConfig.enabled) {
				GameCanvas.fadeLevel = 15;
				GameCanvas.fadeTarget = 3;
			} else {
				GameCanvas.fadeLevel = 255;
				GameCanvas.fadeTarget = 85;
				GameCanvas.fadeStep = 25;
			}
			dimmed = true;
			GameRes.select(0, true);
			Bootstrap.setAdVisible(false, -1, -1);
		} else {
			if (LayoutConfig.enabled) {
				GameCanvas.fadeTarget = 15;
				GameCanvas.fadeLevel = 3;
			} else {
				GameCanvas.fadeTarget = 255;
				GameCanvas.fadeStep = 30;
			}
			dimmed = false;
			if (ssadEnabled) {
				GameRes.select(0);
			}
			if (!inMenu && MontezumaMenuScreen.smsPending) {
				Bootstrap.setAdVisible(true, -1, MontezumaMenuScreen.listTop);
			}
		}
	}
}
