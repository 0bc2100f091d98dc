/*
 * Holds the game's global state in static fields and moves it between the record store and the
 * quest, endless and puzzle modes. initGame runs first: it reads configuration and the stage
 * table, sets layout values and fonts, calls loadGame to read or migrate the slot list, then calls
 * reloadSlot to copy the current slot's record into the static fields, and ends by choosing the
 * SMS offer and the language. Each slot has its own record, written by saveSlot in a fixed field
 * order that reloadSlot reads back in the same order, while saveSlots writes the list of slots
 * under one shared record name. Mode changes (setQuestType, resumeGame, saveCurrent, pause) build
 * a mode's set from its saved bytes when needed and turn it back into bytes before saving. The
 * sound helpers keep the header flags and the music and sound players in step.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public final class GameState {
    public static int tuningLimit;
    public static int languageCount;
    public static int stageValue74;
    public static int currentSlotIndex;
    public static PlayerSlot currentSlot;
    public static PlayerSlot[] slots;
    public static int offsetX;
    public static int offsetY;
    public static int layoutMode;
    public static byte[] questData;
    public static byte[] endlessData;
    public static byte[] puzzleData;
    public static int slotCounter;
    public static int slotProgress;
    public static int slotStage;
    public static int questTypeZeroCount;
    public static int questTypeOneCount;
    public static int endIdx;
    private static int frameSetCount;
    private static GameGraphics graphics;
    private static RecordList endlessRecords;
    private static int soundMode;
    private static SoundPlayer soundPlayer;
    public static int questLevel;
    public static int endlessLevel;
    public static int puzzleLevel;
    public static int slotLevel;
    public static int endlessTime;
    public static int slotExtra;
    public static MainMenu menu;
    public static Shop shop;
    public static Profile profile;
    public static LevelSet questSet;
    public static EndlessSet endlessSet;
    public static LevelSet puzzleSet;
    public static RecordList slotRecords;
    public static InfoScreen infoScreen;
    public static MusicPlayer musicPlayer;
    public static boolean vipAvailable;
    public static boolean gameReady;
    public static boolean stageFlag70;
    public static long startTime;
    public static long lastTime;
    public static int tick;
    public static int tuningCount;
    /**
     * Written to the slot-list record by saveSlots and replaced as a whole by loadGame, so after
     * loading its length comes from the record rather than from this initial 40.
     */
    public static boolean[] levelUnlocked = new boolean[40];
    public static int speedLevel = 1;
    private static int orientation = 0;
    private static boolean reversedOrientation = false;
    public static boolean vibra = false;
    public static boolean pauseLocked = false;
    public static boolean pauseDisabled = false;
    public static boolean aPauseMode = false;
    public static String pendingText = null;
    public static boolean languageAutoSelected = false;
    public static boolean ignorePause = false;
    public static boolean langSupported = true;
    public static FontSet[] fonts = null;
    public static GameImage[] images = null;
    public static int[] intTable = null;
    private static GameImage dialogImage = null;
    private static GameGraphics dialogGraphics = null;
    public static boolean stageFlag76 = false;
    public static boolean stageFlag75 = false;
    public static int questType = -1;
    public static int[][] transitionTable = {{-1, -1, 2, 3, 4, -1, -1}, {-1, 3, 4, -1, -1, -1, -1}, {-1, 3, 4, -1, -1, -1, -1},
            {-1, 3, 4, -1, -1, -1, -1}, {-1, 3, 5, -1, -1, -1, -1}, {-1, 3, 6, 7, -1, -1, -1},
            {-1, 3, 8, -1, -1, -1, -1}};
    public static int[][] singleTransition = {{-1, 1, -1, -1, -1, -1, -1}};
    public static GameImage backgroundImage = null;
    public static boolean cheatsEnabled = false;
    public static boolean finished = false;
    public static boolean stageFlag72 = false;
    public static boolean stageFlag73 = false;
    public static boolean stageFlag77 = false;
    public static boolean stageFlag63 = false;
    public static boolean newPlayer = false;
    /**
     * Per-slot settings written first in every slot record: index 0 is music on, 1 is sounds on, 2
     * is vibration, 3 is the language index (-1 until one is chosen), 4 is music volume and 5 is
     * sound volume.
     */
    public static byte[] header = {1, 1, 1, -1, 50, 50};
    /**
     * Track last asked for by playMusic, kept even while music is off so applySettings can start
     * it again when music is switched back on.
     */
    private static int currentMusic = -1;
    /**
     * Track actually started; stopPlayback resets it to -1, so the next playMusic call always
     * restarts, even for the same track.
     */
    private static int playingMusic = -1;
    private static String[] musicFiles = {"/m/0", "/m/1", "/m/2", "/m/3", "/m/4", "/m/5"};
    /**
     * Loop count for each track, one entry per musicFiles entry; playMusic indexes it with the
     * track number, so tracks are limited to 0 through 5.
     */
    private static int[] musicLoops = {-1, -1, -1, -1, -1, -1};
    private static String[] soundFiles = {"/s/0.ogg", "/s/1.ogg", "/s/2.ogg", "/s/3.ogg", "/s/4.ogg", "/s/5.ogg", "/s/6.ogg",
            "/s/7.ogg", "/s/8.ogg", "/s/9.ogg", "/s/10.ogg", "/s/11.ogg", "/s/12.ogg", "/s/13.ogg", "/s/14.ogg",
            "/s/15.ogg"};
    /**
     * One duration per soundFiles entry, in the same order, handed together with the file list to
     * SoundPlayer; playSoundEffect accepts ids only up to 15, the last entry.
     */
    private static int[] soundDurations = {200, 1500, 3000, 4000, 3000, 600, 800, 100, 50, 200, 1200, 1500, 2200, 400, 400, 400};
    public static int[] typeTable = {0, 0, 6, 6, 5, 2, 4, 0, 0, 1, 3, 4, 4, 4, 4, 4, 0, 2, 2, 2, 2, 2, 2};
    /**
     * Thirty-two per-slot flag bytes saved at the end of each slot record; resetSlot replaces them
     * with a fresh zeroed array.
     */
    public static byte[] slotFlags = new byte[32];
    public static final int[] textIds = {297, 298, 299, 300, 301, 302, 303, 304, 306, 307, 305, 308, 319, 320, 321, 322, 323,
            324, 325, 326, 327, 328, 329, 330};
    public static boolean paused = false;
    public static int resumeDelay = 0;
    public static boolean resumed = false;
    public static boolean musicOn = false;
    public static int maxTime = 900000;
    public static int unitSize = 0;
    public static boolean optionFlag = false;
    public static String[] smsOffer = null;
    public static final byte[] heroBytes;
    private static String unlockCode;
    public static boolean gamePauseMode;
    public static long debugTimer;
    private static String smscNumber;
    private static byte[] smscPropertyName;
    public static String[] productNames;
    public static Hashtable tEntries;
    public static long[] longValues;
    public static String messageData;
    public static Object tag;
    public static final long[] counters;
    private static Object counterKey;
    public static Object tagBytes;
    public static final byte[][] messages;
    /**
     * Checksum taken once when the class initialises; isTampered compares a fresh checksum against
     * the two copies kept in checkValues.
     */
    private static final int checkBase;
    private static final int[] checkValues;

    static {
        byte[] markerBytes = {85, 77, 71, 68};
        heroBytes = new byte[]{104, 101, 114, 111};
        unlockCode = "122139";
        gamePauseMode = false;
        debugTimer = 9999999L;
        smscNumber = null;
        smscPropertyName = new byte[]{119, 105, 114, 101, 108, 101, 115, 115, 46, 109, 101, 115, 115, 97, 103, 105, 110, 103, 46, 115,
                109, 115, 46, 115, 109, 115, 99};
        productNames = null;
        tEntries = null;
        longValues = null;
        messageData = "YUGUY";
        tag = null;
        counters = new long[]{95L, 34L, -55L, 39L, 66L, 454L, 95L, -54L, 565L, 454L, 0L, -546767L};
        counterKey = null;
        tagBytes = new byte[]{51, 52, 75, 75, 90};
        messages = new byte[][]{{0, 0},
                {0, -69, 84, 72, 65, 78, 75, 32, 89, 79, 85, 32, 70, 79, 82, 32, 80, 85, 82, 67, 72, 65, 83, 73, 78, 71,
                32, 84, 72, 73, 83, 32, 71, 65, 77, 69, 44, 32, 89, 79, 85, 32, 87, 73, 76, 76, 32, 70, 73, 78, 68, 32,
                65, 32, 68, 79, 87, 78, 76, 79, 65, 68, 32, 76, 73, 78, 75, 32, 73, 78, 32, 84, 72, 69, 32, 83, 77, 83,
                32, 87, 69, 39, 82, 69, 32, 83, 69, 78, 68, 73, 78, 71, 32, 89, 79, 85, 32, 78, 79, 87, 46, 32, 80, 76,
                69, 65, 83, 69, 44, 32, 85, 78, 73, 78, 83, 84, 65, 76, 76, 32, 84, 72, 73, 83, 32, 86, 69, 82, 83, 73,
                79, 78, 32, 79, 70, 32, 84, 72, 69, 32, 71, 65, 77, 69, 32, 66, 69, 70, 79, 82, 69, 32, 68, 79, 87, 78,
                76, 79, 65, 68, 73, 78, 71, 32, 65, 78, 68, 32, 73, 78, 83, 84, 65, 76, 76, 73, 78, 71, 32, 65, 32, 78,
                69, 87, 32, 79, 78, 69, 46},
                {0, 127, 73, 39, 77, 32, 65, 32, 80, 73, 82, 65, 84, 69, 68, 32, 67, 79, 80, 89, 44, 32, 73, 32, 87, 79,
                78, 39, 84, 32, 87, 79, 82, 75, 32, 65, 78, 89, 32, 77, 79, 82, 69, 44, 32, 80, 76, 69, 65, 83, 69, 32,
                85, 78, 73, 78, 83, 84, 65, 76, 76, 32, 84, 72, 73, 83, 32, 86, 69, 82, 83, 73, 79, 78, 32, 65, 78, 68,
                32, 66, 85, 89, 32, 65, 32, 76, 69, 71, 65, 76, 32, 86, 69, 82, 83, 73, 79, 78, 32, 79, 70, 32, 77, 69,
                32, 70, 82, 79, 77, 32, 84, 72, 69, 32, 65, 78, 68, 82, 79, 73, 68, 32, 77, 65, 82, 75, 69, 84, 46},
                {0, 2, 79, 75}};
        // Computed during class initialisation, so every later isTampered call measures against
        // this one starting value.
        checkBase = InfoScreen.checksum();
        checkValues = new int[]{checkBase, checkBase};
    }

    public static final GameGraphics getGraphics() {
        return graphics;
    }

    /**
     * Removes a slot only when at least two exist, so the last slot is never removed; index has to
     * be a valid slot position. Whichever slot was current, the first remaining slot becomes
     * current and its record is loaded. Example: slots A, B, C with index 1 leave A, C and make A
     * current.
     */
    public static void removeSlot(int index) {
        int length = slots.length;
        if(length >= 2) {
            PlayerSlot[] remaining = new PlayerSlot[length - 1];
            int count = 0;

            for(int slot = 0; slot < length; ++slot) {
                if(slot != index) {
                    remaining[count] = slots[slot];
                    count++;
                }
            }

            slots = remaining;
            currentSlot = remaining[0];
            currentSlotIndex = 0;
            // The list is saved before reloadSlot so the stored list no longer names the removed
            // slot; the removed slot's own record is left in the store.
            saveSlots();
            reloadSlot(currentSlotIndex);
        }
    }

    /**
     * Also points Resources.graphics at the same target so both draw to one surface; initDialog
     * uses this to send drawing to an offscreen image.
     */
    public static void setGraphics(GameGraphics target) {
        graphics = target;
        Resources.graphics = target;
    }

    /**
     * Adds a slot called name and makes it current with empty progress; the type argument is not
     * read, and each new slot is created with type 0. The first slot also seeds RandomSource from
     * the clock, masked to 31 bits so the seed is never negative.
     */
    public static void addSlot(String name, int type) {
        if(slots == null) {
            RandomSource.seed = (int)(System.currentTimeMillis() & 0x7fffffffL);
            slots = new PlayerSlot[1];
            slots[0] = new PlayerSlot(name, 0);
            currentSlotIndex = 0;
        } else {
            int length = slots.length;
            PlayerSlot[] extended = new PlayerSlot[length + 1];

            for(int slot = 0; slot < length; ++slot) {
                extended[slot] = slots[slot];
            }

            extended[length] = new PlayerSlot(name, 0);
            slots = extended;
            // The outgoing slot is saved into its own record before switching, because resetSlot
            // below clears the shared static fields that hold its progress.
            saveSlot(currentSlotIndex);
            currentSlotIndex = length;
        }

        // Clears the static fields so the new slot starts with no quest, endless or puzzle data,
        // and then the list and the new, empty slot record are both written.
        resetSlot();
        currentSlot = slots[currentSlotIndex];
        saveSlots();
        saveSlot(currentSlotIndex);
    }

    // Picks the SMS number, text and price whose service-centre prefix matches the device.
    private static void configureSms(String numberKey, String messageKey, String priceKey, String suffix) {
        String centers = Config.getValue("SMSC", (String)null);
        // Without an SMSC prefix list only the suffix is added to the message text; the number and
        // the price keep their configured values.
        if(centers == null) {
            String message = Config.getValue(messageKey, (String)null);
            if(message != null) {
                Config.properties.put(messageKey, message + suffix);
            }
        } else {
            String center = null;

            try {
                center = Telephony.getServiceCenter();
            } catch (Throwable ignored) {
            }

            // When the device's service centre cannot be read, the configured default SMSDC is
            // used; with neither, the number key is blanked, and initGame then treats the VIP
            // offer as unavailable because the number is empty.
            if(center == null) {
                center = Config.getValue("SMSDC", (String)null);
                if(center == null) {
                    Config.properties.put(numberKey, "");
                    return;
                }
            }

            // The leading plus is dropped so the centre can be compared with prefixes written
            // without it.
            if(center.startsWith("+")) {
                center = center.substring(1);
            }

            // The number, text, prefix and price settings are parallel lists split on '|', and the
            // first prefix the centre starts with picks one entry from each. Example: prefixes
            // "7|38" and a centre starting "380" fail index 0 and match index 1. An empty number
            // setting leaves all three keys unchanged.
            if(Config.getValue(numberKey, "").length() != 0) {
                String[] numbers = Config.split(Config.getValue(numberKey, ""), '|');
                String[] texts = Config.split(Config.getValue(messageKey, ""), '|');
                String[] prefixes = Config.split(centers, '|');
                String[] prices = Config.split(Config.getValue(priceKey, ""), '|');
                int index = 0;
                boolean found;

                while(true) {
                    if(index >= prefixes.length) {
                        found = false;
                        break;
                    }

                    if(center.startsWith(prefixes[index])) {
                        found = true;
                        break;
                    }

                    index++;
                }

                // If the device centre matches no prefix, the default centre SMSDC gets a second
                // try against the same list.
                if(!found) {
                    String defaultCenter = Config.getValue("SMSDC", (String)null);
                    if(defaultCenter != null) {
                        for(index = 0; index < prefixes.length; ++index) {
                            if(defaultCenter.startsWith(prefixes[index])) {
                                found = true;
                                break;
                            }
                        }
                    }
                }

                if(found) {
                    Config.properties.put(numberKey, numbers[index]);
                    Config.properties.put(messageKey, texts[index] + suffix);
                    Config.properties.put(priceKey, prices[index]);
                    return;
                }

                // No prefix matched either centre, so the number is blanked and the offer drops
                // out.
                Config.properties.put(numberKey, "");
                return;
            }
        }
    }

    /**
     * Keeps one record per store: the first save adds it and later saves overwrite record id 1.
     * Any exception is ignored, so a failed save leaves the previous record in place.
     */
    private static void saveRecord(String name, byte[] data) {
        try {
            GameStore store = GameStore.open(name, true);
            if(store.getRecordCount() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ignored) {
        }

        System.gc();
    }

    public static void setVibra(boolean enabled) {
        // Stored in the slot header, so it is saved per slot; vibrateIfEnabled also needs the
        // global vibra setting.
        header[2] = (byte)(enabled?1:0);
    }

    public static void applySettings(boolean music, boolean sounds, int musicVolume, int soundVolume) {
        header[4] = (byte)musicVolume;
        header[5] = (byte)soundVolume;
        // Volumes reach the players only in sound mode 2; in other modes they are just stored in
        // the header.
        if(soundMode == 2) {
            if(musicPlayer != null) {
                musicPlayer.setVolume(musicVolume);
            }

            if(soundPlayer != null) {
                soundPlayer.setVolume(soundVolume);
            }
        }

        if(music) {
            // header[0] still holds the old value here, so this branch catches a change from off
            // to on; it is set to 1 before playMusic because playMusic plays only while header[0]
            // is nonzero.
            if(header[0] == 0) {
                header[0] = 1;
                if(currentMusic >= 0) {
                    playMusic(currentMusic);
                }
            }
        } else {
            // stopPlayback stops the music and also every sound effect that is playing.
            stopPlayback();
        }

        if(sounds && header[1] == 0) {
            header[1] = 1;
        }

        // The final flags are always written from the arguments, and musicOn mirrors the music
        // flag.
        header[0] = (byte)(music?1:0);
        header[1] = (byte)(sounds?1:0);
        musicOn = header[0] == 1;
    }

    // Converts a slot written by an older version; the quest, endless and puzzle data get extra header bytes.
    private static boolean loadSlot(int index, boolean oldFormat) {
        boolean loaded = false;

        try {
            // Reads a slot record in the older layout: the leading byte blocks come in the same
            // order as in saveSlot, but the int fields that follow differ.
            byte[] record = readRecord(slots[index].recordName);
            if(record != null && record.length >= 2) {
                DataBuffer buffer = new DataBuffer(record);
                header = buffer.readBytes();
                shop = new Shop(buffer.readBytes());
                questSet = null;
                endlessSet = null;
                puzzleSet = null;
                if((questData = buffer.readBytes()) != null) {
                    // Bytes 506 and 507 hold a little-endian size. When it is nonzero, one byte
                    // (for the middle format) or two bytes (for the oldest) are inserted at offset
                    // 508 and the size grows by the same amount. Example: size 300, length 800,
                    // two bytes: the new array is 802 long, bytes 506 and 507 become 46 and 1
                    // (302), bytes 508 and 509 become 0 and 2, and the old bytes from 508 move to
                    // 510 onward.
                    int size = questData[506] & 0xff | (questData[507] & 0xff) << 8;
                    if(size != 0) {
                        int length = questData.length;
                        byte[] converted = new byte[(oldFormat?1:2) + length];

                        for(int pos = 0; pos < 506; ++pos) {
                            converted[pos] = questData[pos];
                        }

                        int newSize = size + (oldFormat?1:2);
                        converted[506] = (byte)newSize;
                        converted[507] = (byte)(newSize >> 8);
                        converted[508] = 0;
                        if(!oldFormat) {
                            converted[509] = 2;
                        }

                        int shift = oldFormat?1:2;

                        for(int pos = 508; pos < length; ++pos) {
                            converted[pos + shift] = questData[pos];
                        }

                        questData = converted;
                    }
                }

                // Endless data gets its prefix with no size check: a 0, plus a 2 for the oldest
                // format, goes in front and every original byte moves up by the same shift.
                if((endlessData = buffer.readBytes()) != null) {
                    int length = endlessData.length;
                    byte[] converted = new byte[(oldFormat?1:2) + length];
                    converted[0] = 0;
                    if(!oldFormat) {
                        converted[1] = 2;
                    }

                    int shift = oldFormat?1:2;

                    for(int pos = 0; pos < length; ++pos) {
                        converted[pos + shift] = endlessData[pos];
                    }

                    endlessData = converted;
                }

                // Same size-guarded insertion at offset 508 as for the quest data.
                if((puzzleData = buffer.readBytes()) != null) {
                    int size = puzzleData[506] & 0xff | (puzzleData[507] & 0xff) << 8;
                    if(size != 0) {
                        int length = puzzleData.length;
                        byte[] converted = new byte[(oldFormat?1:2) + length];

                        for(int pos = 0; pos < 506; ++pos) {
                            converted[pos] = puzzleData[pos];
                        }

                        size += oldFormat?1:2;
                        converted[506] = (byte)size;
                        converted[507] = (byte)(size >> 8);
                        converted[508] = 0;
                        if(!oldFormat) {
                            converted[509] = 2;
                        }

                        int shift = oldFormat?1:2;

                        for(int pos = 508; pos < length; ++pos) {
                            converted[pos + shift] = puzzleData[pos];
                        }

                        puzzleData = converted;
                    }
                }

                byte[] slotBytes = buffer.readBytes();
                slotRecords = new RecordList(slotBytes);
                byte[] endlessBytes = buffer.readBytes();
                // A missing endless record list is replaced by an empty one, so later saves always
                // have a list to write.
                if(endlessBytes == null) {
                    endlessRecords = null;
                    endlessRecords = new RecordList();
                } else {
                    endlessRecords = new RecordList(endlessBytes);
                }

                // The older layout holds six ints, and the third is read and discarded; the quest
                // counters and mode levels it lacks are rebuilt from the mode data below.
                slotCounter = buffer.readInt();
                slotLevel = buffer.readInt();
                buffer.readInt();
                slotProgress = buffer.readInt();
                slotStage = buffer.readInt();
                slotExtra = buffer.readInt();
                endIdx = 0;
                questTypeOneCount = 0;
                questTypeZeroCount = 0;
                // The quest set is built only to read its level and count its cells with values 0,
                // 1 and 2, then dropped so setQuestType builds it again from questData when the
                // mode is entered.
                if(questData != null) {
                    questLevel = (questSet = new LevelSet(questData)).level;
                    int length = questSet.cells.length;

                    for(int cell = 0; cell < length; ++cell) {
                        if(questSet.cells[cell] == 0) {
                            ++questTypeZeroCount;
                        } else if(questSet.cells[cell] == 1) {
                            ++questTypeOneCount;
                        } else if(questSet.cells[cell] == 2) {
                            ++endIdx;
                        }
                    }

                    questSet = null;
                }

                // Skips the leading endless fields to reach a level byte, stored as the level
                // minus one, and the play time.
                if(endlessData != null) {
                    DataBuffer endless = new DataBuffer(endlessData);
                    endless.readValue();
                    endless.readByte();
                    endlessLevel = endless.readByte() + 1;
                    endless.readShort();
                    endless.readBytes();
                    endless.readBytes();
                    // The time is a minutes short followed by a signed seconds byte. Example: 2
                    // minutes and byte 15 give an endlessTime of 135.
                    short minutes = endless.readShort();
                    endlessTime = (byte)endless.readByte() + minutes * 60;
                }

                if(puzzleData != null) {
                    puzzleLevel = (puzzleSet = new LevelSet(puzzleData)).level;
                    puzzleSet = null;
                }

                // The result is true only when the whole record parsed. Any exception leaves it
                // false, even if some static fields were already overwritten, and loadGame then
                // resets and saves that slot empty.
                loaded = true;
            } else {
                loaded = false;
            }
        } catch (Exception ignored) {
        }

        return loaded;
    }

    /**
     * On the first call, takes the first value in the given Hashtable as the key and waits in 40
     * ms steps until Config.properties exists; every call then stores counters[10], increased by
     * one, under that key. An empty table throws, and building that message increases
     * checkValues[1], which makes isTampered's comparison differ by one from then on.
     */
    public static boolean recordCounter(Object table) {
        if(counterKey == null) {
            try {
                counterKey = ((Hashtable)table).elements().nextElement();
            } catch (NoSuchElementException e) {
                throw new RuntimeException(String.valueOf(e) + " " + checkValues[1]++);
            }

            while(Config.properties == null) {
                try {
                    Thread.sleep(40L);
                } catch (Exception ignored) {
                }
            }
        }

        ((Hashtable)table).put(counterKey, new Long(counters[10] += 1L));
        return table == null && counterKey == null;
    }

    /**
     * Returns record 1 of the named store, or null when opening or reading raises any exception.
     */
    private static byte[] readRecord(String name) {
        byte[] data = null;

        try {
            data = GameStore.open(name, true).getRecord(1);
        } catch (Exception ignored) {
        }

        return data;
    }

    /**
     * Creates the offscreen image once, sized to the canvas at the first call, and sends all
     * drawing to it. drawDialogImage draws through whatever graphics is current, so drawing is
     * switched back to the screen before that call.
     */
    public static void initDialog() {
        if(dialogImage == null) {
            dialogImage = GameImage.createImage(MainCanvas.width, MainCanvas.height);
            dialogGraphics = dialogImage.getGraphics();
        }

        setGraphics(dialogGraphics);
    }

    /**
     * Reads a slot record in exactly the order saveSlot writes it. The mode sets are cleared so
     * setQuestType rebuilds them from the fresh bytes. currentSlot comes from currentSlotIndex,
     * not from index, so callers pass the current index.
     */
    public static void reloadSlot(int index) {
        byte[] record = readRecord(slots[index].recordName);
        if(record != null && record.length >= 2) {
            DataBuffer buffer = new DataBuffer(record);
            // The outgoing language and music flag are kept so that settings are reapplied only
            // when the loaded slot's header differs.
            byte language = header[3];
            byte music = header[0];
            header = buffer.readBytes();
            shop = new Shop(buffer.readBytes());
            questSet = null;
            endlessSet = null;
            puzzleSet = null;
            questData = buffer.readBytes();
            endlessData = buffer.readBytes();
            puzzleData = buffer.readBytes();
            byte[] slotBytes = buffer.readBytes();
            slotRecords = new RecordList(slotBytes);
            byte[] endlessBytes = buffer.readBytes();
            endlessRecords = new RecordList(endlessBytes);
            slotCounter = buffer.readInt();
            slotProgress = buffer.readInt();
            slotStage = buffer.readInt();
            questTypeZeroCount = buffer.readInt();
            questTypeOneCount = buffer.readInt();
            endIdx = buffer.readInt();
            questLevel = buffer.readInt();
            endlessLevel = buffer.readInt();
            puzzleLevel = buffer.readInt();
            slotLevel = buffer.readInt();
            endlessTime = buffer.readInt();
            slotExtra = buffer.readInt();
            slotFlags = buffer.readBytes();
            currentSlot = slots[currentSlotIndex];
            // applySettings runs only when the music flag changed, which starts or stops the music
            // for the new slot.
            if(music != header[0]) {
                applySettings(header[0] == 1, header[1] == 1, header[4], header[5]);
            }

            // Texts are reloaded only when the language index changed and more than one language
            // exists.
            if(language != header[3] && languageCount > 1) {
                setLanguage(header[3]);
            }

            System.gc();
        } else {
            // A missing or too-short record becomes an empty slot, saved at once so the next read
            // finds a valid record.
            resetSlot();
            saveSlot(currentSlotIndex);
            currentSlot = slots[currentSlotIndex];
            System.gc();
        }
    }

    /**
     * Draws only when DBGDFNC is set: one digit per product id, 1 when its setting is above zero
     * (1 if unset), then debugTimer in whole seconds, in white text on a black box at the top
     * left. Example: two ids set to 1 and 0 with the initial timer give "10 / 9999".
     */
    public static final void drawDebugInfo(GameGraphics target) {
        if(gamePauseMode && Shop.productIds != null) {
            String flags = "";

            for(int id = 0; id < Shop.productIds.length; ++id) {
                flags = flags + (Config.getInt(Shop.productIds[id], 1) > 0?"1":"0");
            }

            String text = flags + " / " + debugTimer / 1000L;
            int height = TextFont.getDefault().getHeight();
            int width = TextFont.getDefault().stringWidth(text) + 4;
            target.setColor(0);
            target.fillRect(5, 5, width, height);
            target.setColor(16777215);
            // Anchor 20 is TOP plus LEFT in the MIDP Graphics constants, so the text's top-left
            // corner sits at (7, 7).
            target.drawString(text, 7, 7, 20);
        }
    }

    /**
     * Decodes the setting with Decoder and Keys.key, reads one UTF string from the result and
     * splits it on '|'. Fewer than eight fields, or a failed read, gives null.
     */
    private static String[] parseOffer(String encoded) {
        String[] offer = null;
        byte[] data = Decoder.decode(encoded, Keys.key, true);
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(stream);

        String text;
        try {
            text = input.readUTF();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                input.close();
                stream.close();
            } catch (Exception ignored) {
            }
        }

        String[] fields = Config.split(text, '|');
        if(fields.length > 7) {
            offer = new String[6];
            offer[0] = fields[0];
            offer[1] = fields[1];
            // With SMS on, offer entries 4 and 5 come from fields 5 and 6; otherwise only entry 4
            // is set, from field 7.
            if(Config.smsEnabled) {
                offer[4] = fields[5];
                offer[5] = fields[6];
            } else {
                offer[4] = fields[7];
            }

            // With exactly ten fields, fields 3, 4, 8 and 9 are parallel ';' lists of labels,
            // targets, prefixes and prices, and the first prefix the device's service-centre
            // number starts with picks the entry. Example: prefixes "7;38" and number "380…"
            // choose index 1, and the label and "(price)." are added to the text. No known number,
            // or no matching prefix, gives null.
            if(fields.length == 10) {
                String number = smscNumber;
                if(number != null) {
                    if(number.startsWith("+")) {
                        number = number.substring(1);
                    }

                    String[] labels = Config.split(fields[3], ';');
                    String[] targets = Config.split(fields[4], ';');
                    String[] prefixes = Config.split(fields[8], ';');
                    String[] prices = Config.split(fields[9], ';');

                    for(int index = 0; index < prefixes.length; ++index) {
                        if(number.startsWith(prefixes[index])) {
                            offer[1] = offer[1] + labels[index] + " (" + prices[index] + ").";
                            if(Config.smsEnabled) {
                                offer[1] = offer[1] + " " + fields[2];
                            }

                            offer[2] = labels[index];
                            offer[3] = targets[index];
                            return offer;
                        }
                    }

                    return null;
                }

                offer = null;
            } else if(Config.smsEnabled) {
                offer[1] = offer[1] + " " + fields[2];
                offer[2] = fields[3];
                offer[3] = fields[4];
            }
        }

        return offer;
    }

    public static void drawDialogImage() {
        graphics.drawImage(dialogImage, 0, 0, 0);
    }

    /**
     * Writes the slot in the order reloadSlot reads it, so any change here needs the same change
     * there. Only the stored byte fields are written; saveCurrent and saveSlotWithQuest turn the
     * live mode sets into bytes first.
     */
    public static void saveSlot(int index) {
        DataBuffer buffer = new DataBuffer(8204);
        buffer.write(header);
        buffer.write(shop != null?Shop.saveState():null);
        buffer.write(questData);
        buffer.write(endlessData);
        buffer.write(puzzleData);
        buffer.write(slotRecords != null?slotRecords.toBytes():null);
        buffer.write(endlessRecords != null?endlessRecords.toBytes():null);
        buffer.write(slotCounter);
        buffer.write(slotProgress);
        buffer.write(slotStage);
        buffer.write(questTypeZeroCount);
        buffer.write(questTypeOneCount);
        buffer.write(endIdx);
        buffer.write(questLevel);
        buffer.write(endlessLevel);
        buffer.write(puzzleLevel);
        buffer.write(slotLevel);
        buffer.write(endlessTime);
        buffer.write(slotExtra);
        buffer.write(slotFlags);
        saveRecord(slots[index].recordName, buffer.toByteArray());
        System.gc();
    }

    /**
     * Puts counter entries 0, 2 and 9 back to fixed values; initGame later adjusts those same
     * three entries.
     */
    public static void resetCounters() {
        counters[0] = 0L;
        counters[2] = 17L;
        counters[9] = 10L;
    }

    /**
     * Same layout as saveSlot, but it first turns the live quest and puzzle sets into their byte
     * fields; endless data is written as already stored.
     */
    public static void saveSlotWithQuest(int index) {
        DataBuffer buffer = new DataBuffer(8204);
        buffer.write(header);
        buffer.write(shop != null?Shop.saveState():null);
        if(questSet != null) {
            questData = questSet.toBytes();
        }

        buffer.write(questData);
        buffer.write(endlessData);
        if(puzzleSet != null) {
            puzzleData = puzzleSet.toBytes();
        }

        buffer.write(puzzleData);
        buffer.write(slotRecords != null?slotRecords.toBytes():null);
        buffer.write(endlessRecords != null?endlessRecords.toBytes():null);
        buffer.write(slotCounter);
        buffer.write(slotProgress);
        buffer.write(slotStage);
        buffer.write(questTypeZeroCount);
        buffer.write(questTypeOneCount);
        buffer.write(endIdx);
        buffer.write(questLevel);
        buffer.write(endlessLevel);
        buffer.write(puzzleLevel);
        buffer.write(slotLevel);
        buffer.write(endlessTime);
        buffer.write(slotExtra);
        buffer.write(slotFlags);
        saveRecord(slots[index].recordName, buffer.toByteArray());
        System.gc();
    }

    public static void initGame() {
        StageConfig.init();

        try {
            Config.loadTexts("translate", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the current properties differ from PropertyCheck.current, the negated checksum is
        // stored as the text under the checksum key.
        if(!PropertyCheck.current().equals(Config.properties)) {
            Config.setText(new String(InfoScreen.checksumKey), "" + -InfoScreen.checksum());
        }

        MainCanvas.leftSoftKey = Config.getInt("LSK1", -6);
        MainCanvas.leftSoftKeyAlt = Config.getInt("LSK2", MainCanvas.leftSoftKey);
        MainCanvas.rightSoftKey = Config.getInt("RSK1", -7);
        MainCanvas.rightSoftKeyAlt = Config.getInt("RSK2", MainCanvas.rightSoftKey);
        // reversedOrientation is set when the configured orientation disagrees with the screen: 1
        // with a wider-than-tall screen, or 2 with a taller-than-wide one. While it is set,
        // neither the menu nor the ad view is started.
        orientation = Config.getInt("ORIENT", 0);
        vibra = Config.getInt("VIBRA", 0) == 1;
        speedLevel = Config.getInt("TSS", 1);
        boolean speedUp = Config.getInt("USKOR", 0) == 1;
        Config.speedUp = speedUp;
        if(speedUp) {
            Speeds.primary = 100;
            Speeds.secondary = 100;
        }

        if(orientation == 1 && MainCanvas.width > MainCanvas.height || orientation == 2 && MainCanvas.width < MainCanvas.height) {
            reversedOrientation = true;
        }

        // One unit is a third of the screen width, or a third of a configured override when that
        // is positive. Example: width 240 gives 80.
        unitSize = MainCanvas.width / 3;
        String widthKey = new String(new byte[]{87, 87, 51});
        if(Config.getInt(widthKey, 0) > 0) {
            unitSize = Config.getInt(widthKey, 0) / 3;
        }

        gamePauseMode = Config.getBoolean("DBGDFNC", false);
        // A download URL that starts with neither accepted scheme is taken as the name of an
        // application property and replaced by that property's value; a lookup that throws marks
        // the URL invalid.
        if(Config.getText("WJ").equals("1")) {
            String url = Config.getText("DMGU");
            if(!url.startsWith("http://") && !url.startsWith("market://")) {
                try {
                    url = AppInfo.app.getProperty(url);
                    Config.setText("DMGU", url);
                    Config.downloadUrlValid = true;
                } catch (Exception e) {
                    Config.downloadUrlValid = false;
                }
            } else {
                Config.downloadUrlValid = true;
            }

            String downloadUrl = Config.getText("DURL");
            // A text equal to its own key is treated as not configured, the same test used for
            // FRNDT and LANGUAGES below.
            if(downloadUrl != null && downloadUrl.length() > 0 && !"DURL".equals(downloadUrl)) {
                Config.downloadEnabled = true;
            }
        }

        Config.creditValue = Config.getInt("YCRT", 0);
        // The credit value is kept only when WJ is "1" and the value is positive.
        if(!Config.getText("WJ").equals("1") || Config.creditValue <= 0) {
            Config.creditValue = 0;
        }

        Config.extraEnabled = Config.getInt("SE", 0) == 1;
        // stage.d holds an int count followed by that many ints, all handed to StageConfig.
        byte[] stageBytes = Resources.load("stage.d");
        DataBuffer stageBuffer = new DataBuffer(stageBytes);
        int count = stageBuffer.readInt();
        int[] values = new int[count];

        for(int index = 0; index < count; ++index) {
            values[index] = stageBuffer.readInt();
        }

        StageConfig.load(values);
        frameSetCount = 6;
        tuningCount = 3;
        tuningLimit = 30;
        stageFlag70 = StageConfig.get(70) == 1;
        gameReady = true;
        stageFlag72 = StageConfig.get(72) == 1;
        stageFlag73 = StageConfig.get(73) == 1;
        stageValue74 = StageConfig.get(74);
        stageFlag75 = StageConfig.get(75) == 1;
        stageFlag76 = StageConfig.get(76) == 1;
        stageFlag77 = StageConfig.get(77) == 1;
        Playfield.extraEffects = StageConfig.get(78) == 1;
        soundMode = StageConfig.get(79);
        stageFlag63 = StageConfig.get(63) == 1;
        cheatsEnabled = Config.getInt("CHEAT", 0) == 1;

        try {
            MainCanvas.designWidth = StageConfig.get(68);
            MainCanvas.designHeight = StageConfig.get(69);
            // Centres the design area horizontally. Example: design width 240 on a 320-wide screen
            // gives -40. Vertical centring happens only when stage entry 1 is 0.
            offsetX = (MainCanvas.designWidth - MainCanvas.width) / 2;
            if(StageConfig.get(1) == 0) {
                offsetY = (MainCanvas.height - MainCanvas.designHeight) / 2;
            } else {
                offsetY = 0;
            }

            layoutMode = 1;
            // The listed device types, some only at certain screen sizes, use layout 0; all others
            // keep layout 1.
            if(StageConfig.deviceType == 10 && MainCanvas.height == 360 || StageConfig.deviceType == 2 || StageConfig.deviceType == 3
                    || StageConfig.deviceType == 4 || StageConfig.deviceType == 5 && MainCanvas.height != 320
                    || StageConfig.deviceType == 6 && MainCanvas.width == 400 || StageConfig.deviceType == 7 || StageConfig.deviceType == 8
                    || StageConfig.deviceType == 9 || StageConfig.deviceType == 12 || StageConfig.deviceType == 14
                    || StageConfig.deviceType == 16 || StageConfig.deviceType == 11 && MainCanvas.width == 854) {
                layoutMode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after frameSetCount is set to 6 above, because initFonts sizes the font array from
        // it.
        initFonts();
        // Product ids are built once from the InfoScreen keys; drawDebugInfo and buildCode both
        // iterate them.
        if(Shop.productIds == null) {
            Shop.productIds = new String[]{new String(InfoScreen.firstKey), new String(InfoScreen.secondKey), new String(InfoScreen.thirdKey),
                    new String(InfoScreen.fourthKey), new String(InfoScreen.unlockKey), new String(InfoScreen.checksumKey)};
        }

        try {
            // loadGame only sets up the slot list and current index, and reloadSlot must follow to
            // fill the per-slot fields from the record.
            loadGame();
            reloadSlot(currentSlotIndex);
            if(StageConfig.get(108) == 1) {
                backgroundImage = GameImage.loadImage("/img/bg.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When isTampered reports a change, the extra features and the credit value are turned
        // off.
        if(isTampered()) {
            Config.extraEnabled = false;
            Config.creditValue = 0;
        }

        aPauseMode = Config.getBoolean("SSAD", false);
        if(!reversedOrientation && aPauseMode) {
            AdView.start(Config.getValue("SSADURL", (String)null), "yumsad", MainCanvas.width, MainCanvas.height,
                    Integer.parseInt(Config.getText("PORT_ID")), Integer.parseInt(Config.getText("PROD_ID")), 0, 0);
        }

        if(Config.getInt("SMS", 0) != 0) {
            Config.smsEnabled = true;
        }

        String friendText = Config.getText("FRNDT");
        if(Config.smsEnabled && friendText != null && friendText.length() > 0 && !"FRNDT".equals(friendText)) {
            Config.friendTextEnabled = true;
        }

        // The service-centre number has its plus removed and is stored before parseOffer runs,
        // because parseOffer compares prefixes against it.
        smscNumber = readPhoneNumber();
        if(smscNumber != null && smscNumber.startsWith("+")) {
            smscNumber = smscNumber.substring(1);
        }

        try {
            smsOffer = parseOffer(Config.getText(new String(new byte[]{89, 65, 89})));
        } catch (Exception ignored) {
        }

        String suffix = AppInfo.app.getProperty("HC-MP-suffix");
        // The VIP offer is set up before the language is chosen, since setLanguage inserts the VIP
        // price into the text only when vipAvailable is true.
        configureSms("VIP_SMS_NUM", "VIP_SMS_MSG", "VIP_SMS_PR", suffix != null?" " + suffix:"");
        if(Config.smsEnabled && Config.getValue("VIP_SMS_NUM", "").length() > 0) {
            vipAvailable = true;
        } else {
            vipAvailable = false;
        }

        if(!reversedOrientation) {
            MainCanvas.setScreen((GameScreen)(menu = new MainMenu()));
        }

        String languages = Config.getText("LANGUAGES");
        // Without a language list, a single language is used and an unset language index becomes
        // 0.
        if(languages.equals("LANGUAGES")) {
            languageCount = 1;
            if(header[3] == -1) {
                header[3] = 0;
            }

            setLanguage(-1);
        } else {
            Config.languageCodes = Config.split(languages, ',');
            languageCount = Config.languageCodes.length;
            Config.languageNames = new String[languageCount];
            Config.languageIds = new int[languageCount];

            for(int index = 0; index < languageCount; ++index) {
                Config.languageNames[index] = Config.getText("LANG_" + Config.languageCodes[index]);
                Config.languageIds[index] = Config.getInt("ILANG_" + Config.languageCodes[index], 0);
            }

            // On first run the language defaults to the entry coded "en", or to index 0 when none
            // matches, and the slot is saved so the choice persists.
            if(header[3] == -1) {
                languageAutoSelected = true;

                for(int index = 0; index < languageCount; ++index) {
                    if(Config.languageCodes[index].equals("en")) {
                        header[3] = (byte)index;
                        break;
                    }
                }

                if(header[3] == -1) {
                    header[3] = 0;
                }

                saveSlot(currentSlotIndex);
            }

            setLanguage(header[3]);
        }

        productNames = Shop.productIds;
        tag = "34KKZ";
        tEntries = Config.properties;
        messageData = new String(InfoScreen.checksumKey);
        Config.entries[3] = Registry.createEntry();
        Config.entries[0] = InfoScreen.createEntry(AppInfo.app, Config.properties, new String(Config.mainKey), unitSize);
        // Each start adjusts three counters. Example from their initial values: entry 0 goes from
        // 95 to 96, entry 2 from -55 to -509, and entry 9 from 454 to 550.
        counters[0] += 1L;
        counters[2] -= counters[9];
        counters[9] += counters[0];
    }

    /**
     * Mode 0 is quest, 1 endless and 2 puzzle. Each loads its level data file and builds its set
     * once, from saved bytes when present or new otherwise; an existing set is reused, so going
     * back into a mode resumes it. Any other mode only records questType.
     */
    public static void setQuestType(int mode) {
        questType = mode;
        if(mode == 0) {
            LevelData.load("quest.dat");
            if(questSet == null) {
                if(questData != null) {
                    questSet = new LevelSet(questData);
                } else {
                    questSet = new LevelSet(mode);
                }
            }

            MainCanvas.setScreen(questSet);
        } else if(mode == 1) {
            LevelData.load("endless.dat");
            if(endlessSet == null) {
                if(endlessData != null) {
                    endlessSet = new EndlessSet(endlessRecords, endlessData);
                } else {
                    // With no saved endless data, a fresh record list goes with a new set starting
                    // from 0.
                    endlessRecords = null;
                    endlessRecords = new RecordList();
                    endlessSet = new EndlessSet(endlessRecords, 0);
                }
            }

            MainCanvas.setScreen(endlessSet);
        } else if(mode == 2) {
            LevelData.load("puzzle.dat");
            // Applied after each puzzle data load, so every entry into puzzle mode ends with these
            // ten tile values.
            LevelData.tiles[10][14] = 6;
            LevelData.tiles[11][14] = 7;
            LevelData.tiles[12][14] = 6;
            LevelData.tiles[14][14] = 6;
            LevelData.tiles[15][14] = 6;
            LevelData.tiles[17][14] = 6;
            LevelData.tiles[20][14] = 4;
            LevelData.tiles[22][14] = 9;
            LevelData.tiles[24][14] = 5;
            LevelData.tiles[30][14] = 10;
            if(puzzleSet == null) {
                if(puzzleData != null) {
                    puzzleSet = new LevelSet(puzzleData);
                } else {
                    puzzleSet = new LevelSet(mode);
                }
            }

            MainCanvas.setScreen(puzzleSet);
        }
    }

    /**
     * Clears all of the slot's progress fields and marks the slot with status 2; nothing is saved
     * here.
     */
    public static void finishLevel() {
        resetSlot();
        finished = true;
        currentSlot.status = 2;
    }

    public static void playSoundEffect(int sound) {
        // Plays only while sounds are on and a SoundPlayer exists; ids above 15 are ignored
        // because soundFiles ends there.
        if(header[1] != 0 && sound <= 15 && soundPlayer != null) {
            soundPlayer.play(sound);
        }
    }

    /**
     * Writes the slot-list record in the order loadGame reads back: seed, unlock flags, profile,
     * slot count in one byte, each slot as its own byte block, then the current index in one byte.
     */
    public static void saveSlots() {
        DataBuffer buffer = new DataBuffer(4248);
        buffer.write(RandomSource.seed);
        buffer.write(levelUnlocked);
        buffer.write(Profile.toBytes());
        int length = slots.length;
        buffer.write((byte)length);

        for(int index = 0; index < length; ++index) {
            PlayerSlot slot = slots[index];
            DataBuffer slotBuffer = new DataBuffer(318);
            slotBuffer.write(slot.name);
            slotBuffer.write(slot.recordName);
            slotBuffer.write((byte)slot.type);
            slotBuffer.write((byte)slot.status);
            slotBuffer.write(slot.score);
            slotBuffer.write(slot.progress);
            slotBuffer.write(slot.achievements);
            slotBuffer.write(slot.playTime);
            slotBuffer.write(slot.bestScore);
            slotBuffer.write(slot.bonuses);
            slotBuffer.write(slot.extras);
            buffer.write(slotBuffer.toByteArray());
        }

        buffer.write((byte)currentSlotIndex);
        saveRecord("montezuma022", buffer.toByteArray());
    }

    public static void showMenu(int page) {
        // A negative page means page 2.
        if(page < 0) {
            menu.page = 2;
        } else {
            menu.page = page;
        }

        MainCanvas.setScreen((GameScreen)menu);
    }

    public static void resumeGame() {
        int mode = questType;
        // Quest mode reports progress once the stage is past 5; endless mode is saved and its set
        // dropped so it is rebuilt from the saved bytes next time; the quest or puzzle set has to
        // exist for its mode.
        if(mode == 0) {
            if(questSet.stage > 5) {
                MainMenu.notifyProgress();
            }

            MainCanvas.setScreen(questSet);
        } else if(mode == 1) {
            saveCurrent();
            endlessSet = null;
            MainCanvas.setScreen((GameScreen)menu);
        } else if(mode == 2) {
            MainCanvas.setScreen(puzzleSet);
        }
    }

    public static void setLanguage(int index) {
        try {
            // A single language with index -1 loads texts without touching the header; any other
            // index forces language 0 and saves the list.
            if(index == -1 && languageCount == 1) {
                Config.loadTexts("t0", true);
            } else if(languageCount == 1) {
                header[3] = 0;
                saveSlots();
                Config.loadTexts("t0", true);
            } else {
                // With several languages, -1 or an out-of-range index falls back to 0 before that
                // language's texts load.
                if(index == -1) {
                    header[3] = 0;
                }

                if(header[3] >= languageCount) {
                    header[3] = 0;
                }

                Config.loadTextsAt("t0", header[3], true);
            }

            // Adds the version and PROV_ID to text T238 after each load.
            Config.setText("T238", Config.getText("T238") + " " + AppInfo.version + " (" + Config.getText("PROV_ID") + ")");
            // Replaces the "%pp%" placeholder in the VIP text with the configured price. Example:
            // "Buy for %pp%" with price "1 USD" becomes "Buy for 1 USD". Without the placeholder
            // the text is used as it is.
            if(vipAvailable) {
                String vipText = Config.getText("VIP");
                int position = vipText.indexOf("%pp%");
                Config.setText("T287",
                        position != -1
                        ? vipText.substring(0, position) + Config.getText("VIP_SMS_PR") + vipText.substring(position + "%pp%".length()) : vipText);
            }

            // An ILANG value of 9 marks the language as not supported. Exceptions are ignored, so
            // a failure can leave only some of these steps done.
            langSupported = Config.getInt("ILANG", 0) != 9;
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns the active mode's set into its byte field, then saves the slot and the list. In quest
     * mode past stage 6 with isTampered true, the set's screen is cleared before it is turned into
     * bytes.
     */
    public static void saveCurrent() {
        int mode = questType;
        if(mode >= 0) {
            if(mode == 0 && questSet != null) {
                if(isTampered() && questSet.stage > 6) {
                    questSet.screen = null;
                }

                questData = questSet.toBytes();
            } else if(mode == 1 && endlessSet != null) {
                // The endless play time is copied into the slot field so the slot list can show it
                // without building the set.
                endlessTime = endlessSet.time;
                endlessData = endlessSet.toBytes();
            } else if(mode == 2 && puzzleSet != null) {
                puzzleData = puzzleSet.toBytes();
            }
        }

        saveSlot(currentSlotIndex);
        saveSlots();
    }

    public static void showMenuAndSave(int page) {
        saveCurrent();
        if(page < 0) {
            menu.page = 2;
        } else {
            menu.page = page;
        }

        MainCanvas.setScreen((GameScreen)menu);
    }

    /**
     * Sound modes 0 and 2 create a MusicPlayer, and mode 2 also creates a SoundPlayer; other modes
     * create none, so the play calls find null players and do nothing. The saved header settings
     * are applied at the end, which may start music.
     */
    public static void startSound() {
        MusicPlayer.enabled = true;
        MusicPlayer.ready = true;
        if(soundMode == 0 || soundMode == 2) {
            currentMusic = -1;
            playingMusic = -1;
            if(soundMode == 2) {
                String[] files = musicFiles;
                Config.getInt("SMTYPE", 0);
                musicPlayer = new MusicPlayer(files);
            }

            if(soundMode == 0) {
                String[] files = musicFiles;
                Config.getInt("SMTYPE", 0);
                musicPlayer = new MusicPlayer(files);
                Config.getText("SOUND_PRIORITY");
            }
        }

        if(soundMode == 2) {
            String[] files = soundFiles;
            int[] durations = soundDurations;
            soundPlayer = new SoundPlayer(files, durations);
            soundPlayer.resume();
        }

        applySettings(header[0] == 1, header[1] == 1, header[4], header[5]);
    }

    /**
     * ZVUK1 forces track 0. The track is recorded even while music is off, and it restarts, with a
     * 50 ms gap after stopping, only when it differs from the one playing. Example: playMusic(3)
     * twice plays once.
     */
    public static void playMusic(int track) {
        currentMusic = track;
        if(Config.getInt("ZVUK1", 0) == 1) {
            currentMusic = 0;
        }

        if(header[0] != 0 && musicPlayer != null) {
            if(currentMusic != playingMusic) {
                stopPlayback();

                try {
                    Thread.sleep(50L);
                } catch (Exception ignored) {
                }

                musicPlayer.play(currentMusic, musicLoops[currentMusic]);
            }

            playingMusic = currentMusic;
        }
    }

    /**
     * Maps key code 14 to 1 and, in doing so, stores unlockCode in the properties under the unlock
     * key; other keys pass through unchanged.
     */
    public static int translateKey(int key) {
        if(key == 14) {
            key = 1;
            Config.properties.put(new String(InfoScreen.unlockKey), unlockCode);
        }

        return key;
    }

    /**
     * Releases the music player and pauses sounds, then drops both, so startSound has to run again
     * before anything plays.
     */
    public static void stopSounds() {
        if(musicPlayer != null) {
            try {
                musicPlayer.release();
            } catch (Exception ignored) {
            }
        }

        if(soundPlayer != null) {
            try {
                soundPlayer.pause();
            } catch (Exception ignored) {
            }
        }

        musicPlayer = null;
        soundPlayer = null;
        System.gc();
    }

    public static void vibrateIfEnabled() {
        // Needs both the global VIBRA setting and the slot's header flag; the vibration lasts 100
        // ms.
        if(vibra && header[2] != 0) {
            MusicPlayer.vibrate(100);
        }
    }

    public static void showHelp() {
        if(infoScreen == null) {
            infoScreen = new InfoScreen();
        }

        MainCanvas.setScreen(infoScreen);
    }

    /**
     * Ends a pause: clears paused, sets a resume delay of 5 and resumes sound effects.
     */
    public static void pauseSounds() {
        paused = false;
        resumeDelay = 5;
        resumed = true;
        if(soundPlayer != null) {
            soundPlayer.resume();
        }

        System.gc();
    }

    public static void pause() {
        // Ignored while locked, disabled or already paused. Music is stopped and disabled once the
        // canvas has started.
        if(!pauseLocked && !pauseDisabled && !paused) {
            paused = true;
            if(soundPlayer != null) {
                soundPlayer.pause();
            }

            if(MainCanvas.started && menu != null) {
                stopPlayback();
                MusicPlayer.enabled = false;
                int action = MainCanvas.getPauseAction();
                // Acts only from menu page 2 or above and when ignorePause is off. Action 2 saves
                // and shows menu page 2; any other nonzero action saves and shows the current
                // mode's screen, or the menu when that screen is null.
                if(menu.page >= 2 && !ignorePause && action != 0) {
                    if(action == 2) {
                        saveCurrent();
                        menu.page = 2;
                        MainCanvas.setScreen((GameScreen)menu);
                    } else {
                        saveCurrent();
                        if(questType == 0) {
                            if(questSet.screen != null) {
                                questSet.screen.show();
                            } else {
                                MainCanvas.setScreen((GameScreen)menu);
                            }
                        } else if(questType == 2) {
                            if(puzzleSet.screen != null) {
                                puzzleSet.screen.show();
                            } else {
                                MainCanvas.setScreen((GameScreen)menu);
                            }
                        } else {
                            endlessSet.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the current mode and returns to menu page 2.
     */
    public static void quit() {
        showMenuAndSave(-1);
    }

    public static void stopPlayback() {
        // Resetting playingMusic makes the next playMusic restart even the same track.
        playingMusic = -1;
        if(musicPlayer != null) {
            musicPlayer.stop();
        }

        if(soundPlayer != null) {
            soundPlayer.stopAll();
        }
    }

    /**
     * Deletes each slot record and the slot-list record, ignoring failures; the in-memory slots
     * stay as they are.
     */
    public static void deleteSlots() {
        for(int index = 0; index < slots.length; ++index) {
            try {
                GameStore.delete(slots[index].recordName);
            } catch (Exception ignored) {
            }
        }

        try {
            GameStore.delete("montezuma022");
        } catch (Exception ignored) {
        }

        System.gc();
    }

    /**
     * "a" followed by one digit per product id, 1 when its setting is positive; an unset id
     * defaults to its index plus 3, so it counts as 1. Example: three ids, unset, 0 and 5, give
     * "a101".
     */
    public static String buildCode() {
        String code = "a";

        for(int id = 0; id < Shop.productIds.length; ++id) {
            code = code + (Config.getInt(Shop.productIds[id], id + 3) > 0?"1":"0");
        }

        return code;
    }

    // Both check values start at the checksum taken at class load; any change to them shows up here.
    public static final boolean isTampered() {
        // Both check values start equal to the class-load checksum c. With a fresh checksum s,
        // total is c + s and total minus checkValues[1] gives s back unless a value changed.
        // Example: c = s = 100 gives 200 - 100 = 100, false; with checkValues[1] raised to 101 it
        // gives 99, true.
        int checksum = InfoScreen.checksum();
        int total = checkValues[0] + checksum;
        return total < 0 || total - checkValues[1] != checksum;
    }

    /**
     * Registers two config entries, then loads the six font sets from /f0/ through /f5/ and sets
     * each one's colours or shadow by index; it needs frameSetCount and unitSize set first.
     */
    private static void initFonts() {
        Config.entries[2] = Config.createEntry(Config.properties, new String(Config.textKey), unitSize);
        Config.entries[1] = FontSet.createEntry(AppInfo.app, Config.properties, new String(Config.fontKey), unitSize);
        fonts = new FontSet[frameSetCount];

        for(int index = 0; index < fonts.length; ++index) {
            fonts[index] = new FontSet();
            fonts[index].load("/f" + Integer.toString(index) + "/", false);
        }

        fonts[0].color = FontSet.baseColor;
        fonts[0].outlineColor = 0;
        fonts[1].color = FontSet.baseColor;
        fonts[1].outlineColor = 0;
        fonts[2].shadow = true;
        fonts[3].color = FontSet.accentColor;
        fonts[3].outlineColor = FontSet.accentOutline;
        fonts[4].color = FontSet.highlightColor;
        fonts[4].outlineColor = FontSet.highlightOutline;
        fonts[5].color = FontSet.warningColor;
        fonts[5].outlineColor = FontSet.warningOutline;
    }

    /**
     * Clears every per-slot field and creates a fresh shop, record lists and flags; the header,
     * currentSlot and the record store are left untouched.
     */
    private static void resetSlot() {
        questData = null;
        endlessData = null;
        puzzleData = null;
        slotCounter = 0;
        slotProgress = 0;
        slotStage = 0;
        questTypeZeroCount = 0;
        questTypeOneCount = 0;
        endIdx = 0;
        questLevel = 0;
        endlessLevel = 0;
        puzzleLevel = 0;
        slotLevel = 0;
        endlessTime = 0;
        slotExtra = 0;
        questSet = null;
        endlessSet = null;
        shop = new Shop();
        puzzleSet = null;
        slotRecords = new RecordList();
        endlessRecords = new RecordList();
        slotFlags = new byte[32];
    }

    // Loads the current save, or migrates one of the two older save formats.
    private static void loadGame() {
        byte[] record = readRecord("montezuma022");
        // Current format: fields come in the order saveSlots writes them, including the unlock
        // flags that the two older formats lack.
        if(record != null && record.length >= 2) {
            DataBuffer buffer = new DataBuffer(record);
            RandomSource.seed = buffer.readInt();
            levelUnlocked = buffer.readBooleans();
            byte[] profileBytes = buffer.readBytes();
            profile = new Profile(profileBytes, (byte)0);
            int count = buffer.readByte();
            slots = new PlayerSlot[count];

            for(int index = 0; index < count; ++index) {
                slots[index] = new PlayerSlot(buffer.readBytes());
            }

            currentSlotIndex = buffer.readByte();
            currentSlot = slots[currentSlotIndex];
        } else {
            byte[] previousRecord = readRecord("montezuma021");
            if(previousRecord == null) {
                byte[] oldestRecord = readRecord("montezuma020");
                // No record in any format means a new player with one slot named "PLAYER".
                if(oldestRecord == null) {
                    currentSlotIndex = 0;
                    profile = new Profile();
                    addSlot("PLAYER", 0);
                    newPlayer = true;
                } else {
                    try {
                        DataBuffer buffer = new DataBuffer(oldestRecord);
                        RandomSource.seed = buffer.readInt();
                        byte[] profileBytes = buffer.readBytes();
                        profile = new Profile(profileBytes);
                        int count = buffer.readByte();
                        slots = new PlayerSlot[count];

                        for(int index = 0; index < count; ++index) {
                            slots[index] = new PlayerSlot(buffer.readBytes());
                        }

                        currentSlotIndex = buffer.readByte();
                        currentSlot = slots[currentSlotIndex];

                        try {
                            // The old record is deleted before its slots are converted. Each slot
                            // goes through loadSlot with the two-byte shift, and a slot that fails
                            // is saved empty, so every listed slot ends with a record in the
                            // current layout.
                            GameStore.delete("montezuma020");
                        } catch (Exception ignored) {
                        }

                        for(int index = 0; index < count; ++index) {
                            boolean converted;
                            try {
                                converted = loadSlot(index, false);
                            } catch (Exception e) {
                                converted = false;
                            }

                            if(converted) {
                                saveSlot(index);
                            } else {
                                resetSlot();
                                saveSlot(index);
                            }
                        }

                        saveSlots();
                        System.gc();
                    } catch (Exception e) {
                        try {
                            GameStore.delete("montezuma020");
                        } catch (Exception ignored) {
                        }

                        // After any failure the old record is dropped; slots is cleared first so
                        // addSlot takes its first-slot branch and starts over with one new slot.
                        slots = null;
                        currentSlotIndex = 0;
                        profile = new Profile();
                        addSlot("PLAYER", 0);
                        newPlayer = true;
                        saveSlots();
                    }
                }
            } else {
                try {
                    DataBuffer buffer = new DataBuffer(previousRecord);
                    RandomSource.seed = buffer.readInt();
                    byte[] profileBytes = buffer.readBytes();
                    profile = new Profile(profileBytes);
                    int count = buffer.readByte();
                    slots = new PlayerSlot[count];

                    for(int index = 0; index < count; ++index) {
                        slots[index] = new PlayerSlot(buffer.readBytes());
                    }

                    currentSlotIndex = buffer.readByte();
                    currentSlot = slots[currentSlotIndex];

                    try {
                        GameStore.delete("montezuma021");
                    } catch (Exception ignored) {
                    }

                    // The middle format converts each slot with the one-byte shift, then writes
                    // the list under the current record name.
                    for(int index = 0; index < count; ++index) {
                        boolean converted;
                        try {
                            converted = loadSlot(index, true);
                        } catch (Exception e) {
                            converted = false;
                        }

                        if(converted) {
                            saveSlot(index);
                        } else {
                            resetSlot();
                            saveSlot(index);
                        }
                    }

                    saveSlots();
                    System.gc();
                } catch (Exception e) {
                    try {
                        GameStore.delete("montezuma021");
                    } catch (Exception ignored) {
                    }

                    slots = null;
                    currentSlotIndex = 0;
                    profile = new Profile();
                    addSlot("PLAYER", 0);
                    newPlayer = true;
                    saveSlots();
                }
            }
        }
    }

    /**
     * Reads the system property whose name is held in smscPropertyName, giving null when it is
     * absent or reading it throws.
     */
    private static String readPhoneNumber() {
        String number = null;

        try {
            number = System.getProperty(new String(smscPropertyName));
        } catch (Throwable ignored) {
        }

        return number;
    }
}
