/*
 * Holds the program's shared state in static fields and moves it between record stores, screens
 * and the sound objects. At start-up initGame reads configuration and strings, then loadGame reads
 * the list of saved entries, migrating older record layouts if needed, and loadLevelData copies
 * the selected entry's record into the statics. Screens change those statics while playing.
 * commitLevel copies live screen state back into byte arrays before saveLevel and saveGame write
 * them out. The field order in saveLevel must match loadLevelData, and the order in saveGame must
 * match the newest branch of loadGame.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class Game {

   public static boolean  setupDone;
   public static boolean  hardMode;
   public static long     timeMark;
   public static long     frameTime;
   public static int      lastEvent;
   public static int      lives;
   public static int      timeLimit;
   public static int      languageCount;
   public static int      levelOption;
   public static int      currentIndex;
   /**
    * Kept equal to levels[currentIndex] by every method here that changes the array or the index.
    */
   public static ScoreEntry currentLevel;
   /**
    * Each entry's key names a separate record that holds that entry's data, written by saveLevel.
    * The array is replaced, never resized, by addLevel and removeLevel, and the whole list is
    * written by saveGame.
    */
   public static ScoreEntry levels[];
   public static SoundPlayer soundPlayer;
   public static int      offsetX;
   public static int      offsetY;
   public static int      scaleMode;
   /**
    * Serialized screen states, kept while the matching screen objects are null. startLevelType
    * rebuilds screens from these, and commitLevel refreshes them from live screens.
    */
   public static byte     questBytes[];
   public static byte     endlessBytes[];
   public static byte     puzzleBytes[];
   public static int      score;
   public static int      coins;
   public static int      hints;
   /**
    * These three counts are filled in loadLevel from the quest levelStars entries equal to 0, 1
    * and 2, and are stored as plain ints in the newer record layout.
    */
   public static int      emptyCells;
   public static int      wallCells;
   public static int      exitCells;
   public static int      stageWidth;
   public static int      levelCount;
   public static int      puzzleCount;
   public static int      moves;
   public static int      timeBonus;
   public static int      stars;
   public static GameScreen2 menuScreen;
   public static AchievementScreen progress;
   public static HighScores playerData;
   public static MapScreen questLevels;
   public static LevelScreen endlessLevels;
   public static MapScreen puzzleLevels;
   public static UpgradeMenu inventory;
   public static MenuScreen splashScreen;
   /**
    * Set to 6 in initGame before loadMenus runs. loadMenus configures menus[0] to menus[5]
    * directly, so the value must be at least 6.
    */
   private static int     menuCount;
   private static Canvas2 canvas;
   private static UpgradeMenu startInventory;
   /**
    * Read from layout entry 79. Modes 0 and 2 create a SoundPlayer. Only mode 2 also creates the
    * SoundBank and applies volume changes live.
    */
   private static int     soundMode;
   private static SoundBank soundBank;
   public static int      resourceParam;
   public static boolean  smsEnabled;
   public static boolean  vipEnabled;

   public static boolean  levelActive = false;
   public static boolean  hasFriends = false;
   public static boolean  messagePending = false;
   public static int      messageTimer = 0;
   public static String   messageText = null;
   public static boolean  achievements[] = null;
   /**
    * Written as one boolean array near the start of the newest list record, and read back only
    * from that layout.
    */
   public static boolean  flags[] = new boolean[40];
   /**
    * When false, openScreen and pauseGame save the current state with commitLevel before switching
    * screens.
    */
   public static boolean  dataLoaded = false;
   public static boolean  lowTextures = false;
   public static int      touchMode = 1;
   private static int     orientation = 0;
   private static boolean reverseOrient = false;
   public static boolean  vibrate = false;
   public static boolean  paused = false;
   public static boolean  pendingRestore = false;
   public static boolean  showAd = false;
   public static String   lastMsisdn = null;
   public static boolean  forceLocale = false;
   public static boolean  stopped = false;
   public static boolean  translated = true;

   public static BitmapFont menus[] = null;
   public static GameImage images[] = null;
   public static int      scoreTable[] = null;

   private static GameImage backImage = null;
   private static Canvas2 backCanvas = null;
   public static boolean  puzzleBonus = false;
   public static boolean  tutorialDone = false;
   public static int      levelType = -1;
   public static int      transitionTable[][] = {
         { -1, -1, 2, 3, 4, -1, -1 }, { -1, 3, 4, -1, -1, -1, -1 },
         { -1, 3, 4, -1, -1, -1, -1 }, { -1, 3, 4, -1, -1, -1, -1 },
         { -1, 3, 5, -1, -1, -1, -1 }, { -1, 3, 6, 7, -1, -1, -1 },
         { -1, 3, 8, -1, -1, -1, -1 } };
   public static int      defaultTable[][] = { { -1, 1, -1, -1, -1, -1, -1 } };

   public static GameImage logoImage = null;
   public static boolean  cheatEnabled = false;
   public static boolean  gameOver = false;
   public static boolean  cheatPurchase = false;
   public static boolean  fastMode = false;
   public static boolean  bigScreen = false;
   public static boolean  extraOption = false;
   public static boolean  tutorialOnly = false;
   public static boolean  drawBorder = false;
   public static boolean  freshStart = false;

   /**
    * Per-entry settings, replaced as a whole when an entry's record is loaded. Index 0 gates
    * playMusic, index 1 gates playEffect, index 2 gates vibration, index 3 is the language index
    * (-1 until one is chosen), and indexes 4 and 5 hold the two volumes.
    */
   public static byte     settings[] = { 1, 1, 1, -1, 50, 50 };
   /**
    * Both are -1 when nothing is selected. pendingSound is remembered even while sound is off, so
    * that applySettings can start it when sound is turned back on.
    */
   private static int     pendingSound = -1;
   private static int     currentSound = -1;
   private static String  menuSounds[] = { "/m/0", "/m/1", "/m/2", "/m/3",
         "/m/4", "/m/5" };
   /**
    * Indexed by track number in playMusic, so track numbers must fall within the six entries of
    * menuSounds.
    */
   private static int     soundPriority[] = { -1, -1, -1, -1, -1, -1 };

   /**
    * Parallel to soundDurations, with 16 entries each. This is why playEffect refuses ids above
    * 15.
    */
   private static String  soundFiles[] = { "/s/0.ogg", "/s/1.ogg",
         "/s/2.ogg", "/s/3.ogg", "/s/4.ogg", "/s/5.ogg", "/s/6.ogg",
         "/s/7.ogg", "/s/8.ogg", "/s/9.ogg", "/s/10.ogg", "/s/11.ogg",
         "/s/12.ogg", "/s/13.ogg", "/s/14.ogg", "/s/15.ogg" };
   private static int     soundDurations[] = { 200, 1500, 3000, 4000, 3000,
         600, 800, 100, 50, 200, 1200, 1500, 2200, 400, 400, 400 };
   public static int      lookupTable[] = { 0, 0, 6, 6, 5, 2, 4, 0, 0, 1, 3,
         4, 4, 4, 4, 4, 0, 2, 2, 2, 2, 2, 2 };

   public static byte     bonusBits[] = new byte[32];
   public static final int resourceIds[] = { 297, 298, 299, 300, 301, 302,
         303, 304, 306, 307, 305, 308, 319, 320, 321, 322, 323, 324, 325,
         326, 327, 328, 329, 330 };
   public static boolean  pausedFlag = false;
   public static int      fadeFrames = 0;
   public static boolean  fadeRequested = false;
   public static boolean  soundOn = false;

   public static int      lockTimeout = 900000;
   public static int      screenSlack = 0;
   public static boolean  hintsOn = false;
   public static String   vipParts[] = null;
   public static final byte headerTag[];

   private static String  vcfKey;
   public static boolean  debugMode;
   public static long     debugLimit;

   private static String  phoneNumber;
   private static byte    propertyKeyBytes[];
   public static String   productCodes[];
   public static Hashtable settingsMap;
   public static long     timerValues[];

   public static String   platformTag;
   public static Object   token;
   /**
    * initGame and resetCounters adjust indexes 0, 2 and 9, and putCounter increments index 10 on
    * every call.
    */
   public static final long counters[];
   private static Object  firstKey;
   public static Object   tokenBytes;

   public static final byte headerTable[][];
   private static final int seedA;
   /**
    * Both entries start equal to seedA. isTampered compares them, and putCounter increments
    * seeds[1] when its table is empty.
    */
   private static final int seeds[];
   static boolean         threadStarted;

   /**
    * Purchase names that are shared with other threads, so every access synchronizes on the vector
    * itself. It is persisted in the record "AM_RS_NAME".
    */
   public static final Vector amPurchases;
   public static Billing  billing;

   /**
    * Stored encoded and decoded through StringCipher.decode where used. The decoded text prefixes
    * the purchase names that checkPurchase queries and that addAmPurchase recognizes.
    */
   protected static final byte levelKeyPrefix[];
   private static byte    itemKeyPrefix[];

   static {
      byte text0[] = new byte[] { 85, 77, 71, 68 };
      headerTag = new byte[] { 104, 101, 114, 111 };
      vcfKey = "122139";
      debugMode = false;
      debugLimit = 9999999L;
      phoneNumber = null;
      propertyKeyBytes = new byte[] { 119, 105, 114, 101, 108, 101, 115,
            115, 46, 109, 101, 115, 115, 97, 103, 105, 110, 103, 46, 115,
            109, 115, 46, 115, 109, 115, 99 };
      productCodes = null;
      settingsMap = null;
      timerValues = null;
      platformTag = "YUGUY";
      token = null;
      counters = new long[] { 95, 34, -55, 39, 66, 454, 95, -54, 565, 454,
            0, -546767 };
      firstKey = null;
      tokenBytes = new byte[] { 51, 52, 75, 75, 90 };
      headerTable = new byte[][] { { 0, 0 }, { 0, 4, 65, 68, 83, 83 },
            { 0, 4, 65, 68, 83, 70 }, { 0, 2, 79, 75 } };
      // Taken once at class load and copied into both seeds slots, so isTampered stays false until
      // one of the slots changes.
      seedA = MenuScreen.randomToken();
      seeds = new int[] { seedA, seedA };
      threadStarted = false;
      amPurchases = new Vector();
      billing = null;
      levelKeyPrefix = new byte[] { 8, 23, 72, 111, 74, 95, 8, 33 };
      itemKeyPrefix = new byte[] { 14, 119, 59, 102, 4, 4, 55, 20 };
   }

   public static final Canvas2 getCanvas() {
      return canvas;
   }

   /**
    * Rebuilds the array without index id, keeping the order of the others. For example, three
    * entries with id 1 leave the old entries 0 and 2. With fewer than two entries nothing happens.
    * id must be a valid index, otherwise the copy runs past the shorter array and throws.
    */
   public static void removeLevel(int id) {
      int count = levels.length;
      if (count >= 2) {
         ScoreEntry newLevels[] = new ScoreEntry[count - 1];
         int idx = 0;
         for (int i = 0; i < count; i++) {
            if (i != id) {
               newLevels[idx++] = levels[i];
            }
         }
         levels = newLevels;
         // Selection falls back to the first entry. The new list is saved before that entry's
         // record is loaded into the statics.
         currentLevel = levels[0];
         currentIndex = 0;
         saveGame();
         loadLevelData(currentIndex);
      }
   }

   /**
    * Also hands the canvas to MapRenderer, so both draw to the same target.
    */
   public static void setCanvas(Canvas2 c) {
      canvas = c;
      MapRenderer.canvas = canvas;
   }

   /**
    * The first call seeds Config.seed from the clock, masked to a non-negative int, and creates a
    * one-entry list. Later calls append a new entry and make it current.
    */
   public static void addLevel(String name, int index) {
      if (levels == null) {
         Config.seed = (int) (System.currentTimeMillis() & 0x7fffffffL);
         levels = new ScoreEntry[1];
         levels[0] = new ScoreEntry(name, 0);
         currentIndex = 0;
      } else {
         int count = levels.length;
         ScoreEntry newLevels[] = new ScoreEntry[count + 1];
         for (int i = 0; i < count; i++) {
            newLevels[i] = levels[i];
         }
         newLevels[count] = new ScoreEntry(name, 0);
         levels = newLevels;
         // Writes the outgoing entry's state under its own key before currentIndex moves and
         // resetLevelData clears the statics. Without this step, unsaved progress of that entry
         // would be lost.
         saveLevel(currentIndex);
         currentIndex = count;
      }
      // The new entry starts from blank state. Both the list and the new entry's record are then
      // written, so a restart finds them.
      resetLevelData();
      currentLevel = levels[currentIndex];
      saveGame();
      saveLevel(currentIndex);
   }

   /**
    * Reads the entry list from the newest record layout if present. Otherwise it migrates one of
    * two older layouts, or creates a single "PLAYER" entry. The newest layout is seed, flags,
    * player data, a byte count, one byte array per entry, and a byte index. The older two have no
    * flags array and use the one-argument HighScores constructor.
    */
   private static void loadGame() {
      byte data[] = readRecord("montezuma022");
      // This branch has no catch of its own, so a corrupt newest record throws up to the caller.
      if (data != null && data.length >= 2) {
         DataBuffer buf = new DataBuffer(data);
         Config.seed = buf.readInt();
         flags = buf.readBooleanArray();
         byte b_playerData[] = buf.readBytes();
         playerData = new HighScores(b_playerData, (byte) 0);
         int levelCount = buf.readByte();
         levels = new ScoreEntry[levelCount];
         for (int i = 0; i < levelCount; i++) {
            byte b_level[] = buf.readBytes();
            levels[i] = new ScoreEntry(b_level);
         }
         // Count and index are stored as single bytes, so they must fit a byte.
         currentIndex = buf.readByte();
         currentLevel = levels[currentIndex];
      } else {
         data = readRecord("montezuma021");
         if (data == null) {
            data = readRecord("montezuma020");
            if (data == null) {
               currentIndex = 0;
               playerData = new HighScores();
               // No record of any layout exists, so the program starts fresh. freshStart tells
               // other code that this happened.
               addLevel("PLAYER", 0);
               freshStart = true;
            } else {
               try {
                  DataBuffer buf = new DataBuffer(data);
                  Config.seed = buf.readInt();
                  byte b_playerData[] = buf.readBytes();
                  playerData = new HighScores(b_playerData);
                  int levelCount = buf.readByte();
                  levels = new ScoreEntry[levelCount];
                  for (int i = 0; i < levelCount; i++) {
                     byte b_level[] = buf.readBytes();
                     levels[i] = new ScoreEntry(b_level);
                  }
                  currentIndex = buf.readByte();
                  currentLevel = levels[currentIndex];
                  // The old record is deleted before each entry is converted, so a failure later
                  // in the conversion cannot run the migration again.
                  try {
                     DatRecordStore.delete("montezuma020");
                  } catch (Exception ex) {
                  }
                  // Each entry is loaded with loadLevel in the oldest layout, which inserts two
                  // bytes, then saved again in the current layout. An entry that fails to load is
                  // reset and saved blank. Afterwards the statics hold the last converted entry,
                  // and initGame reloads the selected one.
                  for (int i = 0; i < levelCount; i++) {
                     boolean flag = false;
                     try {
                        flag = loadLevel(i, false);
                     } catch (Exception ex) {
                     }
                     if (flag) {
                        saveLevel(i);
                     } else {
                        resetLevelData();
                        saveLevel(i);
                     }
                  }
                  saveGame();
                  System.gc();
               } catch (Exception ex) {
                  try {
                     DatRecordStore.delete("montezuma020");
                  } catch (Exception ex1) {
                  }
                  // Any failure drops the partly read data and starts over with one blank entry,
                  // saved in the newest layout at once.
                  levels = null;
                  currentIndex = 0;
                  playerData = new HighScores();
                  addLevel("PLAYER", 0);
                  freshStart = true;
                  saveGame();
               }
            }
         } else {
            try {
               DataBuffer buf = new DataBuffer(data);
               Config.seed = buf.readInt();
               byte b_playerData[] = buf.readBytes();
               playerData = new HighScores(b_playerData);
               int levelCount = buf.readByte();
               levels = new ScoreEntry[levelCount];
               for (int i = 0; i < levelCount; i++) {
                  byte b_level[] = buf.readBytes();
                  levels[i] = new ScoreEntry(b_level);
               }
               currentIndex = buf.readByte();
               currentLevel = levels[currentIndex];
               try {
                  DatRecordStore.delete("montezuma021");
               } catch (Exception ex) {
               }
               // Same conversion as the oldest layout, except that loadLevel is told the layout is
               // the newer legacy one and inserts only one byte.
               for (int i = 0; i < levelCount; i++) {
                  boolean flag = false;
                  try {
                     flag = loadLevel(i, true);
                  } catch (Exception ex) {
                  }
                  if (flag) {
                     saveLevel(i);
                  } else {
                     resetLevelData();
                     saveLevel(i);
                  }
               }
               saveGame();
               System.gc();
            } catch (Exception ex) {
               try {
                  DatRecordStore.delete("montezuma021");
               } catch (Exception ex1) {
               }
               levels = null;
               currentIndex = 0;
               playerData = new HighScores();
               addLevel("PLAYER", 0);
               freshStart = true;
               saveGame();
            }
         }
      }
   }

   /**
    * Returns null when the property is absent or reading it throws. The property name is kept as
    * bytes and built into a String here.
    */
   private static String getPhoneProperty() {
      String value = null;
      try {
         value = System.getProperty(new String(propertyKeyBytes));
      } catch (Throwable th) {
      }
      return value;
   }

   /**
    * Without an "SMSC" string, only the bonus text is appended to the message. Otherwise the
    * operator name, or the "SMSDC" string as a fallback, is matched against the '|' separated SMSC
    * prefixes. The matching position then selects the number, the message and the price from their
    * own '|' lists. When nothing matches, the number is blanked.
    */
   private static void setupSms(String numKey, String msgKey, String prKey,
         String bonus) {
      String smsc = Strings.getOrDefault("SMSC", null);
      if (smsc == null) {
         String msg = Strings.getOrDefault(msgKey, null);
         if (msg != null) {
            Strings.strings.put(msgKey, msg + bonus);
         }
      } else {
         String imsi = null;
         try {
            imsi = GameUtils.getOperatorName();
         } catch (Throwable th) {
         }
         if (imsi == null) {
            if ((imsi = Strings.getOrDefault("SMSDC", null)) == null) {
               Strings.strings.put(numKey, "");
               return;
            }
         }

         // A leading '+' is dropped so the prefixes compare with the digits only.
         if (imsi.startsWith("+")) {
            imsi = imsi.substring(1);
         }
         if (Strings.getOrDefault(numKey, "").length() != 0) {
            String smsArr[] = Strings.split(Strings.getOrDefault(numKey, ""),
                  '|');
            String msgArr[] = Strings.split(Strings.getOrDefault(msgKey, ""),
                  '|');
            String smscArr[] = Strings.split(smsc, '|');
            String prArr[] = Strings.split(Strings.getOrDefault(prKey, ""), '|');
            boolean found = false;
            int idx;
            // The first prefix that matches wins. For example, SMSC "250|7" with an operator name
            // of "25001" selects position 0. If this loop finds nothing, idx ends at
            // smscArr.length and the fallback loop starts it again from 0.
            for (idx = 0; idx < smscArr.length; idx++) {
               if (imsi.startsWith(smscArr[idx])) {
                  found = true;
                  break;
               }
            }
            if (!found) {
               String smsdc = Strings.getOrDefault("SMSDC", null);
               if (smsdc != null) {
                  for (idx = 0; idx < smscArr.length; idx++) {
                     if (smsdc.startsWith(smscArr[idx])) {
                        found = true;
                        break;
                     }
                  }
               }
            }

            // The number, message and price lists must each have an element at idx, otherwise the
            // lookup throws.
            if (found) {
               Strings.strings.put(numKey, smsArr[idx]);
               Strings.strings.put(msgKey, msgArr[idx] + bonus);
               Strings.strings.put(prKey, prArr[idx]);
            } else {
               Strings.strings.put(numKey, "");
            }
         }
      }
   }

   /**
    * Keeps exactly one record in the store, appending it if the store is empty and overwriting
    * record 1 otherwise. Failures are ignored, so a failed write silently leaves the previous data
    * in place.
    */
   private static void saveRecord(String key, byte data[]) {
      try {
         DatRecordStore rec = DatRecordStore.open(key, true);
         if (rec.getCount() == 0) {
            rec.append(data, 0, data.length);
         } else {
            rec.overwriteFirst(1, data, 0, data.length);
         }
      } catch (Exception ex) {
      }
      System.gc();
   }

   public static void setVibration(boolean b) {
      settings[2] = (byte) (b ? 1 : 0);
   }

   /**
    * Volumes are stored every time, but they reach the player and the bank only in sound mode 2.
    */
   public static void applySettings(boolean soundFlag, boolean musicFlag,
         int sfxVol, int musicVol) {
      settings[4] = (byte) sfxVol;
      settings[5] = (byte) musicVol;
      if (Game.soundMode == 2) {
         if (soundPlayer != null) {
            soundPlayer.setVolume2(sfxVol);
         }
         if (soundBank != null) {
            soundBank.setVolume(musicVol);
         }
      }
      // Turning sound on from off replays the remembered track. Turning it off stops all playback
      // at once.
      if (soundFlag) {
         if (settings[0] == 0) {
            settings[0] = 1;
            if (pendingSound >= 0) {
               playMusic(pendingSound);
            }
         }
      } else {
         stopAllSound();
      }
      if (musicFlag && settings[1] == 0) {
         settings[1] = 1;
      }
      settings[0] = (byte) (soundFlag ? 1 : 0);
      settings[1] = (byte) (musicFlag ? 1 : 0);
      // soundOn mirrors settings[0] after the flags are written.
      soundOn = settings[0] == 1;
   }

   /**
    * Reads an entry record in an older layout and updates the same statics that loadLevelData
    * fills. legacy selects a one-byte insertion, true, or a two-byte insertion, false. Returns
    * true only when the record has at least two bytes and the whole parse completes. Any exception
    * is swallowed and gives false, and statics assigned before the failure keep their new values.
    */
   private static boolean loadLevel(int level, boolean legacy) {
      boolean result = false;
      try {
         byte data[] = readRecord(levels[level].key);
         if (data != null && data.length >= 2) {
            DataBuffer buf = new DataBuffer(data);
            settings = buf.readBytes();
            byte progressData[] = buf.readBytes();
            progress = new AchievementScreen(progressData);
            questLevels = null;
            endlessLevels = null;
            puzzleLevels = null;

            // older records get one or two extra bytes inserted at offset 508
            questBytes = buf.readBytes();
            if (questBytes != null) {
               // Little-endian value at offsets 506 and 507. When it is 0 the array is kept
               // unchanged. Otherwise the value is raised by the number of inserted bytes. For
               // example, 528 becomes 530 when legacy is false, and bytes 508 and 509 become 0 and
               // 2.
               int statePos = questBytes[506] & 255 | (questBytes[507] & 255) << 8;
               if (statePos != 0) {
                  int oldLen = questBytes.length;
                  byte newQB[] = new byte[oldLen + (legacy ? 1 : 2)];
                  for (int i = 0; i < 506; i++) {
                     newQB[i] = questBytes[i];
                  }
                  statePos += legacy ? 1 : 2;
                  newQB[506] = (byte) statePos;
                  newQB[507] = (byte) (statePos >> 8);
                  newQB[508] = 0;
                  if (!legacy) {
                     newQB[509] = 2;
                  }
                  int shift = legacy ? 1 : 2;
                  for (int i = 508; i < oldLen; i++) {
                     newQB[i + shift] = questBytes[i];
                  }
                  questBytes = newQB;
               }
            }

            // The endless state always gets the prefix, inserted at offset 0: a 0 byte, followed
            // by 2 when legacy is false.
            endlessBytes = buf.readBytes();
            if (endlessBytes != null) {
               int oldLen = endlessBytes.length;
               byte newEL[] = new byte[oldLen + (legacy ? 1 : 2)];
               newEL[0] = 0;
               if (!legacy) {
                  newEL[1] = 2;
               }
               int shift = legacy ? 1 : 2;
               for (int i = 0; i < oldLen; i++) {
                  newEL[i + shift] = endlessBytes[i];
               }
               endlessBytes = newEL;
            }

            puzzleBytes = buf.readBytes();
            if (puzzleBytes != null) {
               int statePos = puzzleBytes[506] & 255
                     | (puzzleBytes[507] & 255) << 8;
               if (statePos != 0) {
                  int oldLen = puzzleBytes.length;
                  byte newPB[] = new byte[oldLen + (legacy ? 1 : 2)];
                  for (int i = 0; i < 506; i++) {
                     newPB[i] = puzzleBytes[i];
                  }
                  statePos += legacy ? 1 : 2;
                  newPB[506] = (byte) statePos;
                  newPB[507] = (byte) (statePos >> 8);
                  newPB[508] = 0;
                  if (!legacy) {
                     newPB[509] = 2;
                  }
                  int shift = legacy ? 1 : 2;
                  for (int i = 508; i < oldLen; i++) {
                     newPB[i + shift] = puzzleBytes[i];
                  }
                  puzzleBytes = newPB;
               }
            }

            byte upgData[] = buf.readBytes();
            inventory = new UpgradeMenu(upgData);
            upgData = buf.readBytes();
            if (upgData == null) {
               startInventory = null;
               startInventory = new UpgradeMenu();
            } else {
               startInventory = new UpgradeMenu(upgData);
            }

            // In this layout the third int is skipped, and the cell counts are not stored but
            // rebuilt below.
            score = buf.readInt();
            moves = buf.readInt();
            buf.readInt();
            coins = buf.readInt();
            hints = buf.readInt();
            stars = buf.readInt();

            exitCells = 0;
            wallCells = 0;
            emptyCells = 0;

            if (questBytes != null) {
               // The map screen is built only to read its unlocked count and star array. It is
               // then dropped so startLevelType rebuilds it from questBytes.
               questLevels = new MapScreen(questBytes);
               stageWidth = questLevels.maxUnlocked;
               int arrLen = questLevels.levelStars.length;
               for (int i = 0; i < arrLen; i++) {
                  if (questLevels.levelStars[i] == 0) {
                     emptyCells++;
                  } else if (questLevels.levelStars[i] == 1) {
                     wallCells++;
                  } else if (questLevels.levelStars[i] == 2) {
                     exitCells++;
                  }
               }
               questLevels = null;
            }

            if (endlessBytes != null) {
               // The fields are parsed from the already migrated array, so the reads begin at the
               // inserted prefix. The level count is the stored byte plus 1. timeBonus is the last
               // byte plus 60 times the preceding short: a short of 2 and a byte of 15 give 135.
               DataBuffer elBuf = new DataBuffer(endlessBytes);
               elBuf.readBoolean();
               elBuf.readByte();
               levelCount = elBuf.readByte() + 1;
               elBuf.readShort();
               elBuf.readBytes();
               elBuf.readBytes();
               short half = elBuf.readShort();
               timeBonus = (byte) elBuf.readByte() + half * 60;
            }
            if (puzzleBytes != null) {
               puzzleLevels = new MapScreen(puzzleBytes);
               puzzleCount = puzzleLevels.maxUnlocked;
               puzzleLevels = null;
            }
            result = true;
         } else {
            result = false;
         }
      } catch (Exception ex) {
      }
      return result;
   }

   /**
    * target must be a Hashtable. The first call caches the table's first element as the key. An
    * empty table throws a RuntimeException and increments seeds[1], which makes isTampered true
    * from then on. Each call stores ++counters[10] under that key. Any call that returns gives
    * false, since a null target throws on the cast use.
    */
   public static boolean putCounter(Object target) {
      if (firstKey == null) {
         try {
            firstKey = ((Hashtable) target).elements().nextElement();
         } catch (NoSuchElementException nsee) {
            throw new RuntimeException(nsee + " " + seeds[1]++);
         }
         // Waits in 40 ms steps until Strings.strings has been created, and blocks indefinitely if
         // it never is.
         for (; Strings.strings == null;) {
            try {
               Thread.sleep(40L);
            } catch (Exception ex2) {
            }
         }
      }
      ((Hashtable) target).put(firstKey, new Long(++counters[10]));
      return target == null && firstKey == null;
   }

   /**
    * With flag true, the name is recorded and the result of savePurchaseNames is returned.
    * Otherwise only the run of trailing digits of s is parsed as an id, which becomes a
    * confirmation message shown for 200 timer ticks, and true is returned. For example, an item
    * name ending in 3 gives id 3 and text key "T35". With no trailing digits, parsing the empty
    * string throws before any message field is set.
    */
   public static final boolean addAmPurchase(String s, boolean flag) {
      synchronized (amPurchases) {
         if (flag) {
            amPurchases.addElement(s);
            return savePurchaseNames();
         }
         try {
            int id = s.length() - 1;
            while (id >= 0) {
               char c = s.charAt(id);
               if (c < '0' || c > '9') {
                  break;
               }
               id--;
            }
            id++;
            int iap_id = Integer.parseInt(s.substring(id, s.length()));
            // Names with the decoded level prefix are offset by 100, the same split between level
            // and item ids that checkPurchase uses.
            if (s.startsWith(StringCipher.decode(levelKeyPrefix, true))) {
               iap_id += 100;
            }
            messagePending = true;
            messageTimer = 200;
            if (s.startsWith(StringCipher.decode(levelKeyPrefix, true))) {
               messageText = Strings.get("T2")
                     + "^"
                     + Strings.get("T524")
                     + " "
                     + ((iap_id >> 3) + 1)
                     + "-"
                     + Integer.toString((iap_id & 7) + 1)
                     + ".^"
                     + Strings.get("T530");
            } else {
               messageText = Strings.get("T" + (iap_id * 5 + 20))
                     + " " + Strings.get("T110") + " 4 ^" + Strings.get("T530");
            }
         } catch (Exception ex) {
            System.out.println("ERROR addAMPurchase");
         }
         return true;
      }
   }

   /**
    * Layout: an int count followed by one UTF string per name. The store is deleted and recreated
    * so it holds exactly this one record. Returns false if the write fails.
    */
   static final boolean savePurchaseNames() {
      synchronized (amPurchases) {
         DatRecordStore store = null;
         try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int count = amPurchases.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
               dos.writeUTF((String) amPurchases.elementAt(i));
            }
            byte data[] = baos.toByteArray();
            try {
               dos.close();
            } catch (Exception ex1) {
            }
            try {
               DatRecordStore.delete("AM_RS_NAME");
            } catch (Exception ex1) {
            }
            store = DatRecordStore.open("AM_RS_NAME", true);
            store.append(data, 0, data.length);
            return true;
         } catch (Exception e) {
            e.printStackTrace();
         }
         return false;
      }
   }

   /**
    * Appends the stored names to whatever the vector already holds. When the store does not exist,
    * opening it without create throws and the vector is left unchanged.
    */
   private static final void loadPurchaseNames() {
      synchronized (amPurchases) {
         DatRecordStore store = null;
         try {
            store = DatRecordStore.open("AM_RS_NAME", false);
            byte data[] = store.readFirst(1);
            DataInputStream dis = new DataInputStream(
                  new ByteArrayInputStream(data));
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
               amPurchases.addElement(dis.readUTF());
            }
            try {
               dis.close();
            } catch (Exception ex2) {
            }
         } catch (Exception ex1) {
         }
      }
   }

   /**
    * Opens with create set, so a missing store is created empty. Any failure, including an empty
    * store, gives null.
    */
   private static byte[] readRecord(String name) {
      byte data[] = null;
      try {
         data = DatRecordStore.open(name, true).readFirst(1);
      } catch (Exception ex) {
      }
      return data;
   }

   /**
    * Every element must be a String, otherwise the cast throws.
    */
   public static String[] vectorToArray(Vector vec) {
      int count = vec.size();
      String result[] = new String[count];
      for (int i = 0; i < count; i++) {
         result[i] = (String) vec.elementAt(i);
      }
      return result;
   }

   /**
    * The off-screen image is created once, at the screen size current at that moment, and reused
    * afterwards. Drawing is redirected to it.
    */
   public static void initBackground() {
      if (backImage == null) {
         backImage = GameImage.create(ScreenManager.screenWidth,
               ScreenManager.screenHeight);
         backCanvas = backImage.toCanvas();
      }
      setCanvas(backCanvas);
   }

   /**
    * Loads an entry record in the current layout, the exact reverse of saveLevel's write order.
    * Callers pass currentIndex, and when the record is missing or shorter than two bytes the blank
    * state is saved under currentIndex.
    */
   public static void loadLevelData(int level) {
      levelActive = false;
      byte data[] = readRecord(levels[level].key);
      if (data == null || data.length < 2) {
         resetLevelData();
         saveLevel(currentIndex);
         currentLevel = levels[currentIndex];
         System.gc();
      } else {
         DataBuffer buf = new DataBuffer(data);
         // The old language and sound flag are kept because settings is about to be replaced. They
         // are compared below so settings are reapplied only when the loaded entry differs.
         byte lang = settings[3];
         byte sound = settings[0];
         settings = buf.readBytes();
         byte prog[] = buf.readBytes();
         progress = new AchievementScreen(prog);
         questLevels = null;
         endlessLevels = null;
         puzzleLevels = null;
         questBytes = buf.readBytes();
         endlessBytes = buf.readBytes();
         puzzleBytes = buf.readBytes();
         prog = buf.readBytes();
         inventory = new UpgradeMenu(prog);
         // Must follow the inventory construction, because applyUnlocks writes into that
         // inventory.
         applyUnlocks();
         prog = buf.readBytes();
         startInventory = new UpgradeMenu(prog);
         score = buf.readInt();
         coins = buf.readInt();
         hints = buf.readInt();
         emptyCells = buf.readInt();
         wallCells = buf.readInt();
         exitCells = buf.readInt();
         stageWidth = buf.readInt();
         levelCount = buf.readInt();
         puzzleCount = buf.readInt();
         moves = buf.readInt();
         timeBonus = buf.readInt();
         stars = buf.readInt();
         bonusBits = buf.readBytes();
         currentLevel = levels[currentIndex];
         if (sound != settings[0]) {
            applySettings(settings[0] == 1, settings[1] == 1, settings[4],
                  settings[5]);
         }
         // With a single language there is nothing to switch, so setLanguage is skipped.
         if (lang != settings[3]) {
            if (languageCount > 1) {
               setLanguage(settings[3]);
            }
         }
         System.gc();
      }
   }

   /**
    * Debug overlay showing one digit per label key, 1 when the key's integer value (defaulting to
    * 1) is positive and 0 otherwise, followed by debugLimit in thousands. The default 9999999
    * shows as 9999. The box is sized from the font so the text sits on a black background.
    */
   public static final void drawLevelInfo(Canvas2 c) {
      if (debugMode && AchievementScreen.labelKeys != null) {
         String s = "";
         for (int i = 0; i < AchievementScreen.labelKeys.length; i++) {
            s += Strings.getInt(AchievementScreen.labelKeys[i], 1) <= 0 ? 0
                  : 1;
         }
         s += " / " + (debugLimit / 1000L);
         int lineHeight = GameFont.instance().getHeight();
         int infoWidth = GameFont.instance().stringWidth(s) + 4;
         c.setColor(0);
         c.fillRect(5, 5, infoWidth, lineHeight);
         c.setColor(0xffffff);
         c.drawString(s, 7, 7, 20);
      }
   }

   /**
    * Clears threadStarted so that startWorker can launch a new thread. Always returns false.
    */
   static boolean access$1400(boolean flag) {
      threadStarted = false;
      return false;
   }

   /**
    * Decodes s with CipherKey.key and reads one UTF string split on '|'. Eight or more parts are
    * needed, otherwise the result is null. Slots 0 and 1 come from parts 0 and 1. Slots 4 and 5
    * come from parts 5 and 6 when langLoaded is set, otherwise only slot 4 is filled, from part 7.
    */
   private static String[] parseVipInfo(String s) {
      String ret[] = null;
      byte b_s[] = StringCipher.decode(s, CipherKey.key, true);
      ByteArrayInputStream bais = new ByteArrayInputStream(b_s);
      DataInputStream dis = new DataInputStream(bais);
      try {
         s = dis.readUTF();
      } catch (Exception ex) {
         return null;
      } finally {
         try {
            dis.close();
            bais.close();
         } catch (Exception ex1) {
         }
      }
      String parts[] = Strings.split(s, '|');
      if (parts.length > 7) {
         ret = new String[6];
         ret[0] = parts[0];
         ret[1] = parts[1];
         if (Strings.langLoaded) {
            ret[4] = parts[5];
            ret[5] = parts[6];
         } else {
            ret[4] = parts[7];
         }
         // With exactly ten parts, parts 3, 4, 8 and 9 are ';' lists. The first prefix in part 8
         // that starts the phone number selects the SMS number, the price and the provider name at
         // that position. For example, part 8 "7;8" and a number starting with 7 select position
         // 0. No phone number or no match gives null.
         if (parts.length == 10) {
            String phoneNumber = Game.phoneNumber;
            if (phoneNumber != null) {
               if (phoneNumber.startsWith("+")) {
                  phoneNumber = phoneNumber.substring(1);
               }
               String smsArr[] = Strings.split(parts[3], ';');
               String prArr[] = Strings.split(parts[4], ';');
               String providerArr[] = Strings.split(parts[8], ';');
               String providerNameArr[] = Strings.split(parts[9], ';');
               for (int i = 0; i < providerArr.length; i++) {
                  if (phoneNumber.startsWith(providerArr[i])) {
                     ret[1] = ret[1] + smsArr[i] + " ("
                           + providerNameArr[i] + ").";
                     if (Strings.langLoaded) {
                        ret[1] = ret[1] + " " + parts[2];
                     }
                     ret[2] = smsArr[i];
                     ret[3] = prArr[i];
                     return ret;
                  }
               }
               ret = null;
            } else {
               ret = null;
            }
         } else if (Strings.langLoaded) {
            ret[1] = ret[1] + " " + parts[2];
            ret[2] = parts[3];
            ret[3] = parts[4];
         }
      }
      return ret;
   }

   /**
    * Requires initBackground to have created backImage first. Copies the stored image onto the
    * current canvas.
    */
   public static void commitPlaceholderCancel() {
      canvas.drawImage(backImage, 0, 0, 0);
   }

   /**
    * Writes the current statics as the record of levels[level], in the order loadLevelData reads
    * them. Only the stored byte arrays are written, not live screens, so callers that have screens
    * open use commitLevel or saveLevelFull to capture them first.
    */
   public static void saveLevel(int level) {
      DataBuffer buf = new DataBuffer(8204);
      buf.writeBytes(settings);
      if (progress != null) {
         buf.writeBytes(AchievementScreen.serialize());
      } else {
         buf.writeBytes(null);
      }
      buf.writeBytes(questBytes);
      buf.writeBytes(endlessBytes);
      buf.writeBytes(puzzleBytes);
      if (inventory != null) {
         buf.writeBytes(inventory.saveState());
      } else {
         buf.writeBytes(null);
      }
      if (startInventory != null) {
         buf.writeBytes(startInventory.saveState());
      } else {
         buf.writeBytes(null);
      }
      buf.writeInt(score);
      buf.writeInt(coins);
      buf.writeInt(hints);
      buf.writeInt(emptyCells);
      buf.writeInt(wallCells);
      buf.writeInt(exitCells);
      buf.writeInt(stageWidth);
      buf.writeInt(levelCount);
      buf.writeInt(puzzleCount);
      buf.writeInt(moves);
      buf.writeInt(timeBonus);
      buf.writeInt(stars);
      buf.writeBytes(bonusBits);
      saveRecord(levels[level].key, buf.toByteArray());
      System.gc();
   }

   /**
    * Together with the updates at the end of initGame, this gives counters[0] = 1, counters[2] = 7
    * and counters[9] = 11, if this method runs before initGame.
    */
   public static void resetCounters() {
      counters[0] = 0L;
      counters[2] = 17L;
      counters[9] = 10L;
   }

   /**
    * Same layout as saveLevel, but the quest and puzzle arrays are refreshed from live screens
    * first. The endless state is written as last stored.
    */
   public static void saveLevelFull(int level) {
      DataBuffer buf = new DataBuffer(8204);
      buf.writeBytes(settings);
      if (progress != null) {
         buf.writeBytes(AchievementScreen.serialize());
      } else {
         buf.writeBytes(null);
      }
      if (questLevels != null) {
         questBytes = questLevels.saveState();
      }
      buf.writeBytes(questBytes);
      buf.writeBytes(endlessBytes);
      if (puzzleLevels != null) {
         puzzleBytes = puzzleLevels.saveState();
      }
      buf.writeBytes(puzzleBytes);
      if (inventory != null) {
         buf.writeBytes(inventory.saveState());
      } else {
         buf.writeBytes(null);
      }
      if (startInventory != null) {
         buf.writeBytes(startInventory.saveState());
      } else {
         buf.writeBytes(null);
      }
      buf.writeInt(score);
      buf.writeInt(coins);
      buf.writeInt(hints);
      buf.writeInt(emptyCells);
      buf.writeInt(wallCells);
      buf.writeInt(exitCells);
      buf.writeInt(stageWidth);
      buf.writeInt(levelCount);
      buf.writeInt(puzzleCount);
      buf.writeInt(moves);
      buf.writeInt(timeBonus);
      buf.writeInt(stars);
      buf.writeBytes(bonusBits);
      saveRecord(levels[level].key, buf.toByteArray());
      System.gc();
   }

   private static void loadMenus() {
      // License entries 1 and 2 are filled before the fonts load, both derived from the string
      // table and screenSlack.
      Strings.licenseKeys[2] = Strings.resolveInt(Strings.strings,
            new String(Strings.keyBytesO), screenSlack);
      Strings.licenseKeys[1] = BitmapFont.resolveKey(KeyMapper.bridge,
            Strings.strings, new String(Strings.keyBytesN), screenSlack);
      menus = new BitmapFont[menuCount];
      for (int i = 0; i < menus.length; i++) {
         menus[i] = new BitmapFont();
         // Fonts load from the folders "/f0/", "/f1/" and onward. The colour setup below then
         // assumes at least six fonts exist.
         menus[i].loadFont("/f" + Integer.toString(i) + "/", false);
      }
      menus[0].shadowColor = BitmapFont.colorTitle;
      menus[0].textColor = 0;
      menus[1].shadowColor = BitmapFont.colorTitle;
      menus[1].textColor = 0;
      menus[2].useFallback = true;
      menus[3].shadowColor = BitmapFont.colorShadow;
      menus[3].textColor = BitmapFont.colorYellow;
      menus[4].shadowColor = BitmapFont.colorBlue;
      menus[4].textColor = BitmapFont.colorPink;
      menus[5].shadowColor = BitmapFont.colorWhite;
      menus[5].textColor = BitmapFont.colorGray;
   }

   /**
    * Start-up sequence in which each step feeds the next. Strings come first, then input keys and
    * orientation, purchases and billing, layout entries, fonts, achievements, the saved entries,
    * SMS and VIP setup, the menu screen, and finally the language.
    */
   public static void initGame() {
      LayoutConfig.applyScreenLayout();
      try {
         Strings.loadProperties("translate", true);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // When the current locale info does not equal the loaded string table, an entry is stored
      // under the rating key with the negated random token.
      if (!LocaleInfo.current().equals(Strings.strings)) {
         Strings.put(new String(MenuScreen.ratingCodes),
               "" + -MenuScreen.randomToken());
      }

      ScreenManager.leftSoftKey = Strings.getInt("LSK1", -6);
      ScreenManager.rightSoftKey = Strings.getInt("LSK2",
            ScreenManager.leftSoftKey);
      ScreenManager.fireKey = Strings.getInt("RSK1", -7);
      ScreenManager.actionKey = Strings.getInt("RSK2", ScreenManager.fireKey);
      orientation = Strings.getInt("ORIENT", 0);
      vibrate = Strings.getInt("VIBRA", 0) == 1;
      touchMode = Strings.getInt("TSS", 1);
      Strings.debugMode = Strings.getInt("USKOR", 0) == 1;
      if (Strings.debugMode) {
         Viewport.baseWidth = 100;
         Viewport.baseHeight = 100;
      }
      // reverseOrient is set when orientation 1 meets a screen that is wider than it is tall, or
      // orientation 2 meets one that is taller than it is wide. In that case neither the menu
      // screen nor the ad service is started below.
      if (orientation == 1
            && ScreenManager.screenWidth > ScreenManager.screenHeight
            || orientation == 2
            && ScreenManager.screenWidth < ScreenManager.screenHeight) {
         reverseOrient = true;
      }
      loadPurchaseNames();
      billing = GameUtils.createDialogs();

      // Defaults to a third of the screen width, for example 80 for a width of 240. A positive
      // configured value replaces the width as the base.
      screenSlack = ScreenManager.screenWidth / 3;
      String firstName = new String(new byte[] { 87, 87, 51 });
      if (Strings.getInt(firstName, 0) > 0) {
         screenSlack = Strings.getInt(firstName, 0) / 3;
      }

      debugMode = Strings.getBoolean("DBGDFNC", false);

      // The download link is accepted as is when it starts with an http or market scheme.
      // Otherwise it is looked up through the bridge, and musicOn is set only if that lookup does
      // not throw.
      if (Strings.get("WJ").equals("1")) {
         String dmgu = Strings.get("DMGU");
         if (dmgu.startsWith("http://") || dmgu.startsWith("market://")) {
            Strings.musicOn = true;
         } else {
            try {
               Strings.put("DMGU", KeyMapper.bridge.lookup(dmgu));
               Strings.musicOn = true;
            } catch (Exception ex2) {
               Strings.musicOn = false;
            }
         }
         String dburl = Strings.get("DURL");
         if (dburl != null && dburl.length() > 0 && !"DURL".equals(dburl)) {
            Strings.fullscreen = true;
         }
      }

      Strings.langIndex = Strings.getInt("YCRT", 0);
      // A positive index survives only when the "WJ" switch is "1".
      if (!Strings.get("WJ").equals("1") || Strings.langIndex <= 0) {
         Strings.langIndex = 0;
      }
      Strings.soundOn = Strings.getInt("SE", 0) == 1;
      // stage.d holds an int count followed by that many ints. These become the layout entries
      // that every getEntry call below reads, so this must come first.
      byte data[] = MapRenderer.readFileBytes("stage.d");
      DataBuffer buf = new DataBuffer(data);
      int wi[] = new int[buf.readInt()];
      for (int i = 0; i < wi.length; i++) {
         wi[i] = buf.readInt();
      }
      LayoutConfig.setEntries(wi);
      menuCount = 6;
      lives = 3;
      timeLimit = 30;
      Game.hardMode = LayoutConfig.getEntry(70) == 1;
      setupDone = true;
      Game.fastMode = LayoutConfig.getEntry(72) == 1;
      Game.bigScreen = LayoutConfig.getEntry(73) == 1;
      Game.levelOption = LayoutConfig.getEntry(74);
      Game.tutorialDone = LayoutConfig.getEntry(75) == 1;
      Game.puzzleBonus = LayoutConfig.getEntry(76) == 1;
      Game.extraOption = LayoutConfig.getEntry(77) == 1;
      Widget.animating = LayoutConfig.getEntry(78) == 1;
      Game.soundMode = LayoutConfig.getEntry(79);
      Game.tutorialOnly = LayoutConfig.getEntry(63) == 1;

      // The border is drawn only when "DRABO" is set and the layout cell count is 11, 16 or 17.
      Game.drawBorder = Strings.getInt("DRABO", 0) == 1
            && (LayoutConfig.cellCount == 17 || LayoutConfig.cellCount == 11
                  || LayoutConfig.cellCount == 16);

      Game.cheatEnabled = Strings.getInt("CHEAT", 0) == 1;
      Game.cheatPurchase = Strings.getInt("CHEPU", 0) == 1;
      lowTextures = Strings.getInt("LITOW", 0) == 1;
      try {
         ScreenManager.viewWidth = LayoutConfig.getEntry(68);
         ScreenManager.viewHeight = LayoutConfig.getEntry(69);
         // offsetX centres the screen in the view: a view 480 wide on a 360-wide screen gives 60.
         // offsetY is centred only when layout entry 1 is 0.
         offsetX = (ScreenManager.viewWidth - ScreenManager.screenWidth) / 2;
         if (LayoutConfig.getEntry(1) == 0) {
            offsetY = (ScreenManager.screenHeight - ScreenManager.viewHeight) / 2;
         } else {
            offsetY = 0;
         }
         scaleMode = 1;
         // scaleMode drops to 0 for the listed layout cell counts, some of them only at particular
         // screen sizes, and stays 1 otherwise.
         if (LayoutConfig.cellCount == 10 && ScreenManager.screenHeight == 360
               || LayoutConfig.cellCount == 2 || LayoutConfig.cellCount == 3
               || LayoutConfig.cellCount == 4
               || LayoutConfig.cellCount == 5 && ScreenManager.screenHeight != 320
               || LayoutConfig.cellCount == 6 && ScreenManager.screenWidth == 400
               || LayoutConfig.cellCount == 7 || LayoutConfig.cellCount == 8
               || LayoutConfig.cellCount == 9 || LayoutConfig.cellCount == 12
               || LayoutConfig.cellCount == 14 || LayoutConfig.cellCount == 16
               || LayoutConfig.cellCount == 17
               || LayoutConfig.cellCount == 11 && ScreenManager.screenWidth == 854) {
            scaleMode = 0;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      loadMenus();

      if (AchievementScreen.labelKeys == null) {
         AchievementScreen.labelKeys = new String[] { new String(MenuScreen.vendorHeaderKey),
               new String(MenuScreen.platformKey),
               new String(MenuScreen.jarSizeKey),
               new String(MenuScreen.jarUrlKey), new String(MenuScreen.codeTable),
               new String(MenuScreen.ratingCodes) };
      }
      // Achievements are read before loadGame because loadLevelData applies unlocks from them. A
      // record shorter than five bytes counts as missing, and 16 cleared flags are saved in its
      // place.
      try {
         data = readRecord("montpok4");
         if (data == null || data.length < 5) {
            achievements = new boolean[16];
            saveAchievements();
         } else {
            buf = new DataBuffer(data);
            achievements = buf.readBooleanArray();
         }
         loadGame();
         loadLevelData(currentIndex);
         if (LayoutConfig.getEntry(108) == 1) {
            logoImage = GameImage.load("/img/bg.png");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // If isTampered reports true, the two features just read from the string table are switched
      // off again.
      if (isTampered()) {
         Strings.soundOn = false;
         Strings.langIndex = 0;
      }

      showAd = Strings.getBoolean("SSAD", false);
      if (!reverseOrient && showAd) {
         AdService.start(
               Strings.getOrDefault("SSADURL", null),
               "yumsad",
               ScreenManager.screenWidth,
               ScreenManager.screenHeight,
               Integer.parseInt(Strings.get("PORT_ID")),
               Integer.parseInt(Strings.get("PROD_ID")),
               0, 0);
      }
      AchievementManager.setupSocial(
            Strings.getInt("SOCIALNET_ENABLED", 0) != 0,
            Strings.get("SOCIALNET_URL_ACH"),
            Strings.get("SOCIALNET_URL_HS"));
      if (Strings.getInt("SMS", 0) != 0) {
         Strings.langLoaded = true;
      }

      // vibrateOn needs langLoaded and a real "FRNDT" value, meaning the lookup did not just
      // return its own key. An enabled AchievementManager clears it again and sets hasFriends.
      String firstNamet = Strings.get("FRNDT");
      if (Strings.langLoaded && (firstNamet != null)
            && (firstNamet.length() > 0) && !"FRNDT".equals(firstNamet)) {
         Strings.vibrateOn = true;
      }
      if (AchievementManager.isEnabled()) {
         Strings.vibrateOn = false;
      }
      if (AchievementManager.isEnabled()) {
         hasFriends = true;
      }
      phoneNumber = getPhoneProperty();
      if (phoneNumber != null && phoneNumber.startsWith("+")) {
         phoneNumber = phoneNumber.substring(1);
      }

      try {
         vipParts = parseVipInfo(Strings.get(new String(new byte[] { 89, 65,
               89 })));
      } catch (Exception ex2) {
      }

      // The suffix gets a leading space so it can be appended directly to an SMS message.
      String mp = KeyMapper.bridge.lookup("HC-MP-suffix");
      if (mp != null) {
         mp = " " + mp;
      } else {
         mp = "";
      }
      // A billing object turns VIP on by itself. Otherwise it depends on setupSms leaving a
      // non-empty VIP number while langLoaded is set. smsEnabled follows the same result.
      if (billing != null) {
         vipEnabled = true;
      }
      if (!vipEnabled) {
         setupSms("VIP_SMS_NUM", "VIP_SMS_MSG", "VIP_SMS_PR", mp);
         if (Strings.langLoaded
               && Strings.getOrDefault("VIP_SMS_NUM", "").length() > 0) {
            vipEnabled = true;
         } else {
            vipEnabled = false;
         }
      }
      smsEnabled = vipEnabled;

      if (!reverseOrient) {
         menuScreen = new GameScreen2();
         ScreenManager.setScreen((ScreenView) menuScreen);
      }

      String langStr = Strings.get("LANGUAGES");
      // Get returning its own key means no language list exists. In that case the single built-in
      // table loads and an unset choice becomes 0.
      if (langStr.equals("LANGUAGES")) {
         languageCount = 1;
         if (settings[3] == -1) {
            settings[3] = 0;
         }
         setLanguage(-1);
      } else {
         Strings.langCodes = Strings.split(langStr, ',');
         languageCount = Strings.langCodes.length;
         Strings.langNames = new String[languageCount];
         Strings.langIndices = new int[languageCount];
         for (int i = 0; i < languageCount; i++) {
            Strings.langNames[i] = Strings.get("LANG_" + Strings.langCodes[i]);
            Strings.langIndices[i] = Strings.getInt("ILANG_"
                  + Strings.langCodes[i], 0);
         }
         // With no language chosen yet, the entry with code "en" is preferred, then index 0. The
         // choice is saved to the current profile at once.
         if (settings[3] == -1) {
            forceLocale = true;
            for (int i = 0; i < languageCount; i++) {
               if (Strings.langCodes[i].equals("en")) {
                  settings[3] = (byte) i;
                  break;
               }
            }
            if (settings[3] == -1) {
               settings[3] = 0;
            }
            saveLevel(currentIndex);
         }
         setLanguage(settings[3]);
      }
      productCodes = AchievementScreen.labelKeys;
      token = "34KKZ";
      settingsMap = Strings.strings;
      platformTag = new String(MenuScreen.ratingCodes);
      // License entries 3 and 0 are filled last, after the string table and screenSlack have their
      // final values.
      Strings.licenseKeys[3] = CodeEntryScreen.checkStoredCount();
      Strings.licenseKeys[0] = MenuScreen.fillDeviceHeaders(KeyMapper.bridge,
            Strings.strings, new String(Strings.keyBytesM), screenSlack);
      // Each start adds 1 to counters[0], subtracts counters[9] from counters[2], then adds the
      // new counters[0] to counters[9].
      counters[0]++;
      counters[2] -= counters[9];
      counters[9] += counters[0];
   }

   /**
    * Types 0, 1 and 2 load their data file and show their screen. Any other value only marks a
    * level as active. An existing screen object is reused. Otherwise it is rebuilt from the stored
    * bytes, or created fresh when there are none.
    */
   public static void startLevelType(int type) {
      levelActive = true;
      levelType = type;
      if (type == 0) {
         LevelDataLoader.load("quest.dat");
         if (questLevels == null) {
            if (questBytes != null) {
               questLevels = new MapScreen(questBytes);
            } else {
               questLevels = new MapScreen(type);
            }
         }
         ScreenManager.setScreen(questLevels);
      } else if (type == 1) {
         LevelDataLoader.load("endless.dat");
         if (endlessLevels == null) {
            if (endlessBytes != null) {
               endlessLevels = new LevelScreen(startInventory, endlessBytes);
            } else {
               // A fresh endless run gets a new starting inventory, which is then passed to the
               // level screen.
               startInventory = null;
               startInventory = new UpgradeMenu();
               endlessLevels = new LevelScreen(startInventory, 0);
            }
         }
         ScreenManager.setScreen(endlessLevels);
      } else if (type == 2) {
         LevelDataLoader.load("puzzle.dat");
         // These cells are set after the load call, so they take precedence over whatever it put
         // there. Row 20 uses 4 in hard mode and 7 otherwise.
         LevelDataLoader.objectTable[10][14] = 6;
         LevelDataLoader.objectTable[11][14] = 7;
         LevelDataLoader.objectTable[14][14] = 6;
         LevelDataLoader.objectTable[15][14] = 6;
         LevelDataLoader.objectTable[20][14] = Game.hardMode ? 4 : 7;
         LevelDataLoader.objectTable[22][14] = 9;
         LevelDataLoader.objectTable[24][14] = 5;
         LevelDataLoader.objectTable[25][14] = 10;
         LevelDataLoader.objectTable[26][14] = 8;
         LevelDataLoader.objectTable[27][14] = 10;
         LevelDataLoader.objectTable[30][14] = 10;
         if (puzzleLevels == null) {
            if (puzzleBytes != null) {
               puzzleLevels = new MapScreen(puzzleBytes);
            } else {
               puzzleLevels = new MapScreen(type);
            }
         }
         ScreenManager.setScreen(puzzleLevels);
      }
   }

   /**
    * Stored in "montpok4", which initGame reads before the entry list.
    */
   public static void saveAchievements() {
      DataBuffer buf = new DataBuffer(200);
      buf.writeBooleanArray(achievements);
      saveRecord("montpok4", buf.toByteArray());
   }

   /**
    * Plays only while settings[1] is on and a SoundBank exists, which is sound mode 2.
    */
   public static void playEffect(int id) {
      if (settings[1] != 0 && id <= 15) {
         if (soundBank != null) {
            soundBank.play(id);
         }
      }
   }

   /**
    * Each set achievement raises its matching upgrade to 4 and adds the difference to
    * upgradePoints. For example, a level of 1 becomes 4 and adds 3 points. Indexes 0 to 6 map to
    * levelsA, 7 to 12 to levelsB, and 13 onward to levelsC. inventory must already exist.
    */
   public static void applyUnlocks() {
      if (achievements != null) {
         for (int i = 0; i < achievements.length; i++) {
            if (achievements[i]) {
               if (i < 7) {
                  if (inventory.levelsA[i] < 4) {
                     int prev = inventory.levelsA[i];
                     inventory.levelsA[i] = 4;
                     inventory.upgradePoints = 4 - prev + inventory.upgradePoints;
                  }
               } else if (i < 13) {
                  if (inventory.levelsB[i - 7] < 4) {
                     int prev = inventory.levelsB[i - 7];
                     inventory.levelsB[i - 7] = 4;
                     inventory.upgradePoints = 4 - prev + inventory.upgradePoints;
                  }
               } else if (inventory.levelsC[i - 13] < 4) {
                  int prev = inventory.levelsC[i - 13];
                  inventory.levelsC[i - 13] = 4;
                  inventory.upgradePoints = 4 - prev + inventory.upgradePoints;
               }
            }
         }
      }
   }

   /**
    * Negative ids select menu 2.
    */
   public static void showMenu(int i) {
      if (i < 0) {
         menuScreen.menuId = 2;
      } else {
         menuScreen.menuId = i;
      }
      ScreenManager.setScreen((ScreenView) menuScreen);
   }

   public static void setGameOver() {
      resetLevelData();
      gameOver = true;
      currentLevel.level = 2;
   }

   /**
    * When several languages exist, the index is read from settings[3], not from lang. lang only
    * matters as -1, which resets the index to 0, and an index past the list is also reset to 0.
    * Callers store the wanted index in settings[3] before calling. All failures are swallowed.
    */
   public static void setLanguage(int lang) {
      try {
         if (lang == -1 && languageCount == 1) {
            Strings.loadProperties("t0", true);
         } else if (languageCount == 1) {
            settings[3] = 0;
            saveGame();
            Strings.loadProperties("t0", true);
         } else {
            if (lang == -1) {
               settings[3] = 0;
            }
            if (settings[3] >= languageCount) {
               settings[3] = 0;
            }
            Strings.loadLanguage("t0", settings[3], true);
         }

         Strings.put("T238", Strings.get("T238") + " " + KeyMapper.operatorName
               + " (" + Strings.get("PROV_ID") + ")");

         if (vipEnabled) {
            String vip = Strings.get("VIP");
            String pp = "%pp%";
            // Replaces the first "%pp%" with the VIP price. For example, "Price %pp%" with a price
            // of "30" becomes "Price 30".
            int pos = vip.indexOf(pp);
            if (pos != -1) {
               vip = vip.substring(0, pos)
                     + Strings.get("VIP_SMS_PR")
                     + vip.substring(pos + pp.length());
            }
            Strings.put("T287", vip);
         }

         if (smsEnabled) {
            String t27 = Strings.get("T527");
            String pp = "%pp%";
            int pos = t27.indexOf(pp);
            if (pos != -1) {
               t27 = t27.substring(0, pos)
                     + Strings.get("VIP_SMS_PR")
                     + t27.substring(pos + pp.length());
            }
            Strings.put("T528", t27);
         }

         // translated is false only when the loaded table's "ILANG" is 9. For layout cell count 5
         // that also sets tutorialOnly.
         translated = Strings.getInt("ILANG", 0) != 9;
         if (!translated && LayoutConfig.cellCount == 5) {
            tutorialOnly = true;
         }

         AchievementManager.setupStrings(Strings.get("langID"),
               Strings.getOrDefault("FRNDT", ""),
               Strings.get("T316"),
               Strings.get("T511"), Strings.get("T104"), Strings.get("T105"),
               Strings.get("sms_fail"), Strings.get("sms_ok"));

         AchievementManager.loadList(Strings.get("SOCIALNET_LIST"),
               "/social_networks", true);
      } catch (Exception ex1) {
      }
   }

   /**
    * Writes the entry list in the layout that loadGame reads first. Each entry is packed into its
    * own byte array. Score, level, count and index are cast to bytes, so only their low 8 bits are
    * kept.
    */
   public static void saveGame() {
      DataBuffer buf = new DataBuffer(4248);
      buf.writeInt(Config.seed);
      buf.writeBooleanArray(flags);
      byte playerData[] = HighScores.toBytes();
      buf.writeBytes(playerData);
      int levelCount = levels.length;
      buf.writeByte((byte) levelCount);
      for (int i = 0; i < levelCount; i++) {
         ScoreEntry lev = levels[i];
         DataBuffer temp = new DataBuffer(318);
         temp.writeString(lev.playerName);
         temp.writeString(lev.key);
         temp.writeByte((byte) lev.score);
         temp.writeByte((byte) lev.level);
         temp.writeString(lev.dateText);
         temp.writeString(lev.extra);
         temp.writeBoolean(lev.flagged);
         temp.writeBoolean(lev.synced);
         temp.writeInt(lev.rank);
         temp.writeInt(lev.moves);
         temp.writeInt(lev.time);
         buf.writeBytes(temp.toByteArray());
      }
      buf.writeByte((byte) currentIndex);
      saveRecord("montezuma022", buf.toByteArray());
   }

   /**
    * Unless the data is marked as loaded, the current state is saved first. Negative ids select
    * menu 2.
    */
   public static void openScreen(int id) {
      if (!dataLoaded) {
         commitLevel();
      }
      if (id < 0) {
         menuScreen.menuId = 2;
      } else {
         menuScreen.menuId = id;
      }
      ScreenManager.setScreen((ScreenView) menuScreen);
   }

   /**
    * Quest and puzzle return to their own screen. The endless screen is saved and dropped instead,
    * and the menu is shown.
    */
   public static void resumeLevel() {
      if (levelType == 0) {
         if (questLevels.selectedLevel > 5) {
            GameScreen2.markSaveData();
         }
         ScreenManager.setScreen(questLevels);
      } else if (levelType == 1) {
         commitLevel();
         endlessLevels = null;
         ScreenManager.setScreen((ScreenView) menuScreen);
      } else if (levelType == 2) {
         ScreenManager.setScreen(puzzleLevels);
      }
   }

   /**
    * The "ZVUK1" switch forces track 0. Playback restarts only when the track differs from the
    * current one, with a 50 ms pause after stopping. currentSound changes only when sound is on
    * and a player exists.
    */
   public static void playMusic(int track) {
      pendingSound = track;
      if (Strings.getInt("ZVUK1", 0) == 1) {
         pendingSound = 0;
      }
      if (settings[0] != 0 && soundPlayer != null) {
         if (pendingSound != currentSound) {
            stopAllSound();
            try {
               Thread.sleep(50L);
            } catch (Exception ex) {
            }
            soundPlayer.play(pendingSound, soundPriority[pendingSound]);
         }
         currentSound = pendingSound;
      }
   }

   /**
    * Key 14 maps to 1 and also stores vcfKey under the code table key. Other keys pass through
    * unchanged.
    */
   public static int mapLocaleKey(int k) {
      if (k == 14) {
         k = 1;
         Strings.strings.put(new String(MenuScreen.codeTable), vcfKey);
      }
      return k;
   }

   /**
    * Copies the active screen's state into its byte array, then saves the entry and the list. The
    * endless time is copied into timeBonus first so it is saved with the entry.
    */
   public static void commitLevel() {
      if (levelType >= 0) {
         if (levelType == 0 && questLevels != null) {
            // When isTampered reports true past quest level 6, the running level is cleared before
            // its state is saved.
            if (isTampered() && questLevels.selectedLevel > 6) {
               questLevels.currentLevel = null;
            }
            questBytes = questLevels.saveState();
         } else {
            if (levelType == 1 && endlessLevels != null) {
               timeBonus = endlessLevels.timeMinutes;
               endlessBytes = endlessLevels.saveState();
            } else {
               if (levelType == 2 && puzzleLevels != null) {
                  puzzleBytes = puzzleLevels.saveState();
               }
            }
         }
      }
      saveLevel(currentIndex);
      saveGame();
   }

   /**
    * Modes 0 and 2 build the same SoundPlayer, and only mode 2 adds the SoundBank. In any other
    * mode both stay null, so playMusic and playEffect do nothing. The saved flags and volumes are
    * applied at the end.
    */
   public static void initSound() {
      SoundPlayer.soundEnabled = true;
      SoundPlayer.musicEnabled = true;
      if (soundMode == 0 || soundMode == 2) {
         pendingSound = -1;
         currentSound = -1;
         if (soundMode == 2) {
            Strings.getInt("SMTYPE", 0);
            soundPlayer = new SoundPlayer(menuSounds);
         }
         if (soundMode == 0) {
            Strings.getInt("SMTYPE", 0);
            soundPlayer = new SoundPlayer(menuSounds);
            Strings.get("SOUND_PRIORITY");
         }
      }
      if (soundMode == 2) {
         soundBank = new SoundBank(soundFiles, soundDurations);
         soundBank.start();
      }
      applySettings(settings[0] == 1, settings[1] == 1, settings[4], settings[5]);
   }

   /**
    * Ids of 100 or more query a level purchase numbered id - 100. Lower ids query an item. The
    * external id is "MO" followed by id + 1000, so 105 gives "MO1105", and level 5 appears as
    * (5>>3)+1 "-" (5&7)+1, which is "1-6".
    */
   protected static final void checkPurchase(int i_id) {
      if (billing != null) {
         String pp = "%pp%";
         int rc = 0;
         if (i_id >= 100) {
            String level = StringCipher.decode(levelKeyPrefix, true)
                  + (i_id - 100);
            String ext_id = "MO" + (i_id + 1000);
            rc = billing.query(level, ext_id);
         } else {
            String item = StringCipher.decode(itemKeyPrefix, true) + i_id;
            String ext_id = "MO" + (i_id + 1000);
            rc = billing.query(item, ext_id);
         }
         boolean show = false;
         // Codes 0 and 7 show the success text. Code 1 shows nothing. Codes 2 to 6 and 8 show the
         // failure text with "%pp%" replaced by the code. Any other code also shows nothing.
         switch (rc) {
         case 0:
         case 7:
            if (i_id >= 100) {
               messageText = Strings.get("T2")
                     + "^"
                     + Strings.get("T524")
                     + " "
                     + ((i_id - 100 >> 3) + 1)
                     + "-"
                     + Integer.toString((i_id - 100 & 7) + 1)
                     + ".^" + Strings.get("T533");
            } else {
               messageText = Strings.get("T" + (i_id * 5 + 20)) + " "
                     + Strings.get("T110") + " 4" + "^"
                     + Strings.get("T533");
            }
            show = true;
            break;
         case 1:
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 8:
            if (i_id >= 100) {
               messageText = Strings.get("T2")
                     + "^"
                     + Strings.get("T524")
                     + " "
                     + ((i_id - 100 >> 3) + 1)
                     + "-"
                     + Integer.toString((i_id - 100 & 7) + 1)
                     + ".^" + Strings.get("T531");
            } else {
               messageText = Strings.get("T" + (i_id * 5 + 20)) + " "
                     + Strings.get("T110") + " 4" + "^"
                     + Strings.get("T531");
            }
            int pos = messageText.indexOf(pp);
            if (pos != -1) {
               messageText = messageText.substring(0, pos) + rc
                     + messageText.substring(pos + pp.length());
            }
            show = true;
            break;

         }
         try {
            Thread.sleep(500L);
         } catch (Exception ex2) {
         }
         if (show) {
            messagePending = true;
            messageTimer = 200;
         }
      }
   }

   /**
    * Releases both sound objects and drops them. initSound must run again before anything can
    * play.
    */
   public static void stopSound() {
      if (soundPlayer != null) {
         try {
            soundPlayer.release2();
         } catch (Exception ex1) {
         }
      }
      if (soundBank != null) {
         try {
            soundBank.release();
         } catch (Exception ex1) {
         }
      }
      soundPlayer = null;
      soundBank = null;
      System.gc();
   }

   /**
    * Needs both the configured "VIBRA" switch and the entry's vibration setting.
    */
   public static void vibrateIfEnabled() {
      if (vibrate && settings[2] != 0) {
         SoundPlayer.vibrate(100);
      }
   }

   public static void showSplash() {
      if (splashScreen == null) {
         splashScreen = new MenuScreen();
      }
      ScreenManager.setScreen(splashScreen);
   }

   /**
    * Clears the pause latch that pauseGame sets, requests a five-frame fade and restarts the sound
    * bank.
    */
   public static void startFade() {
      pausedFlag = false;
      fadeFrames = 5;
      fadeRequested = true;
      if (soundBank != null) {
         soundBank.start();
      }
      System.gc();
   }

   /**
    * pausedFlag latches, so repeated calls do nothing until startFade clears it. Sound always
    * stops. Screens return early when the menu id is below 2, when stopped is set, or when the
    * screen kind is 0. Screen kind 2 saves and returns to menu 2. Other screens save if needed and
    * pause the active level.
    */
   public static void pauseGame() {
      if (ScreenManager.initialized && !paused && !pendingRestore && !pausedFlag) {
         pausedFlag = true;
         if (soundBank != null) {
            soundBank.release();
         }
         if (ScreenManager.initialized && menuScreen != null) {
            stopAllSound();
            SoundPlayer.soundEnabled = false;
            int screenType = ScreenManager.getScreenKind();
            if (menuScreen.menuId < 2 || stopped || screenType == 0) {
               return;
            }
            if (screenType == 2) {
               commitLevel();
               menuScreen.menuId = 2;
               ScreenManager.setScreen((ScreenView) menuScreen);
            } else {
               if (!dataLoaded) {
                  commitLevel();
               }
               if (levelType == 0) {
                  if (questLevels.currentLevel != null) {
                     questLevels.currentLevel.findFreeSlot();
                  } else {
                     ScreenManager.setScreen((ScreenView) menuScreen);
                  }
               } else if (levelType == 2) {
                  if (puzzleLevels.currentLevel != null) {
                     puzzleLevels.currentLevel.findFreeSlot();
                  } else {
                     ScreenManager.setScreen((ScreenView) menuScreen);
                  }
               } else {
                  endlessLevels.showEndMenu();
               }
            }
         }
      }
   }

   public static void showDefaultScreen() {
      openScreen(-1);
   }

   /**
    * Clearing currentSound makes the next playMusic restart even the same track.
    */
   public static void stopAllSound() {
      currentSound = -1;
      if (soundPlayer != null) {
         soundPlayer.pauseAll();
      }
      if (soundBank != null) {
         soundBank.pause();
      }
   }

   /**
    * Deletes each entry's record and the list record, but leaves the statics unchanged.
    */
   public static void deleteRecords() {
      for (int i = 0; i < levels.length; i++) {
         try {
            DatRecordStore.delete(levels[i].key);
         } catch (Exception ex) {
         }
      }
      try {
         DatRecordStore.delete("montezuma022");
      } catch (Exception ex) {
      }
      System.gc();
   }

   /**
    * Builds "a" followed by one digit per label key. A key whose value is positive gives 1, and
    * missing keys default to i + 3, so they count as 1. Three keys with only the middle one at
    * zero give "a101".
    */
   public static String buildCheckString() {
      String s = "a";
      for (int i = 0; i < AchievementScreen.labelKeys.length; i++) {
         s += Strings.getInt(AchievementScreen.labelKeys[i], i + 3) <= 0 ? 0
               : 1;
      }
      return s;
   }

   /**
    * With a random r, the check is true when seeds[0] + r is negative or when subtracting seeds[1]
    * does not give back r. This means seeds[1] has moved away from seeds[0], as putCounter does on
    * an empty table.
    */
   public static final boolean isTampered() {
      int r = MenuScreen.randomToken();
      int test = seeds[0] + r;
      return test < 0 || (test - seeds[1]) != r;
   }

   /**
    * Starts one PurchaseProcessor thread. Further calls do nothing until access$1400 clears
    * threadStarted.
    */
   public static final void startWorker() {
      if (!threadStarted) {
         threadStarted = true;
         new Thread(new PurchaseProcessor()).start();
         Thread.yield();
      }
   }

   /**
    * Blanks all per-entry state except settings, which keeps its current values. The new inventory
    * gets achievement unlocks, while the starting inventory does not.
    */
   private static void resetLevelData() {
      score = 0;
      coins = 0;
      hints = 0;
      emptyCells = 0;
      questBytes = null;
      endlessBytes = null;
      puzzleBytes = null;
      wallCells = 0;
      exitCells = 0;
      stageWidth = 0;
      levelCount = 0;
      puzzleCount = 0;
      moves = 0;
      timeBonus = 0;
      stars = 0;
      questLevels = null;
      endlessLevels = null;
      progress = new AchievementScreen();
      puzzleLevels = null;
      inventory = new UpgradeMenu();
      applyUnlocks();
      startInventory = new UpgradeMenu();
      bonusBits = new byte[32];
   }
}
