/*
 * Keeps the game's shared state in static fields and coordinates startup, saved profiles, sound,
 * language and purchases. init runs once: it reads configuration and device parameters, loads
 * fonts, the purchased-item record, the profile list and the current profile's progress, then
 * builds the menu and loads the texts. While playing, progress sits in the static fields and the
 * live mode objects. saveProgress turns those objects back into byte arrays and writes both the
 * current profile record and the profile list, and loadProfile reads the fields back in the same
 * order. Each storage store holds a single record, reached through readRecord and writeRecord, and
 * every sound call goes through the settings flags and the players that initSound creates.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Static game state: profiles, saved progress, sound, languages and purchases.
 */
public final class Game
{
    /**
     * Set true by init once the device parameters have been read and the mode flags taken from
     * them.
     */
    public static boolean configured;
    public static boolean puzzleVariant;
    public static long startTime;
    public static long endTime;
    public static int frameCount;
    public static int lives;
    public static int timeLimit;
    public static int languageCount;
    public static int option74;
    public static int currentProfileIndex;
    public static PlayerProfile currentProfile;
    public static InfoScreen infoScreen;
    public static MusicPlayer music;
    /**
     * Profiles in stored order; currentProfileIndex points into this array and currentProfile
     * mirrors that entry. addProfile uses a null array to detect that no profile exists yet.
     */
    public static PlayerProfile[] profiles;
    public static int offsetX;
    public static int offsetY;
    public static int scaleMode;
    /**
     * Serialized progress for the quest, endless and puzzle modes, where null means the mode has
     * no saved run. These arrays are what reaches storage; startMode rebuilds the live mode
     * objects from them and saveProgress writes the objects back into them.
     */
    public static byte[] questData;
    public static byte[] endlessData;
    public static byte[] puzzleData;
    public static int totalScore;
    public static int coins;
    public static int gems;
    /**
     * Counts of quest levels whose state is 0, 1 and 2. migrateProfile recomputes them from the
     * level states; otherwise they are only carried through save and load.
     */
    public static int questLockedCount;
    public static int questOpenCount;
    public static int questDoneCount;
    public static int questLevel;
    public static int endlessLevel;
    public static int puzzleLevel;
    public static int bestScore;
    public static int endlessTime;
    public static int playTime;
    public static Menu menu;
    public static GameData gameData;
    public static Achievements achievements;
    /**
     * Live mode objects, built on demand by startMode and cleared to null whenever a profile is
     * loaded, migrated or reset, so the next start rebuilds them from the byte arrays.
     */
    public static LevelMode questMode;
    public static EndlessMode endlessMode;
    public static LevelMode puzzleMode;
    /**
     * Bonus levels for the profile; applyPurchasedItems raises purchased entries to level 4 on top
     * of whatever was saved.
     */
    public static Bonuses bonuses;
    private static int fontCount;
    private static Painter painter;
    /**
     * Separate bonus set handed to EndlessMode and saved in its own slot of the profile record.
     */
    private static Bonuses endlessBonuses;
    /**
     * Copied from device parameter 79. Value 0 creates only the music player, 2 creates music and
     * effects and applies volumes, and any other value leaves both players null.
     */
    private static int soundMode;
    private static SoundEffects sounds;
    public static int tick;
    public static boolean vipTextEnabled;
    public static boolean vipEnabled;
    public static boolean inGame = false;
    public static String suffix = null;
    public static boolean socialActive = false;
    public static boolean showMessage = false;
    public static int messageTimer = 0;
    public static String message = null;
    /**
     * One flag per purchasable bonus, kept in its own record so it is shared by all profiles.
     * Indices 0 to 6 map to powers, 7 to 12 to tools and 13 upward to charms.
     */
    public static boolean[] purchasedItems = null;
    /**
     * Forty global booleans, replaced as a whole by the array read from the profile-list record.
     */
    public static boolean[] flags = new boolean[40];
    public static boolean saveDisabled = false;
    public static boolean lightTower = false;
    public static int tssMode = 1;
    private static int orientation = 0;
    private static boolean wrongOrientation = false;
    public static boolean vibrationSupported = false;
    public static boolean pauseBlocked = false;
    public static boolean dialogOpen = false;
    public static boolean splashAd = false;
    public static String statusText = null;
    public static boolean firstLaunch = false;
    public static boolean resumeBlocked = false;
    public static boolean standardLanguage = true;
    public static BitmapFont[] fonts = null;
    public static Picture[] images = null;
    public static int[] values = null;
    private static Picture buffer = null;
    private static Painter bufferPainter = null;
    public static boolean option76 = false;
    public static boolean option75 = false;
    /**
     * Mode currently started: -1 before any start, then 0 quest, 1 endless and 2 puzzle, as set by
     * startMode.
     */
    public static int gameMode = -1;
    /**
     * Seven rows of seven menu slots, where -1 marks an empty slot. init changes row 5, slot 2 to
     * 9 on device type 16 with narrow or 720-high screens.
     */
    public static int[][] menuLayout = {{-1, -1, 2, 3, 4, -1, -1}, {-1, 3, 4, -1, -1, -1, -1}, {-1, 3, 4, -1, -1, -1, -1},
            {-1, 3, 4, -1, -1, -1, -1}, {-1, 3, 5, -1, -1, -1, -1}, {-1, 3, 6, 7, -1, -1, -1},
            {-1, 3, 8, -1, -1, -1, -1}};
    public static int[][] menuLayoutAlt = {{-1, 1, -1, -1, -1, -1, -1}};
    public static Picture background = null;
    public static boolean cheats = false;
    public static boolean newProfile = false;
    public static boolean cheatPurchases = false;
    public static boolean option72 = false;
    public static boolean option73 = false;
    public static boolean option77 = false;
    public static boolean option63 = false;
    public static boolean draboEnabled = false;
    public static boolean profileCreated = false;
    // music on, sounds on, vibration on, language index, music volume, sound volume
    public static byte[] settings = {1, 1, 1, -1, 50, 50};
    /**
     * Track last asked for, remembered even while music is off, so applySound can start it once
     * music is switched on again; -1 means none has been asked for.
     */
    private static int musicTrack = -1;
    /**
     * Track actually sent to the player. stopSound resets it to -1, so the next playMusic restarts
     * even the same track.
     */
    private static int playingTrack = -1;
    private static String[] musicFiles = {"/m/0", "/m/1", "/m/2", "/m/3", "/m/4", "/m/5"};
    /**
     * Loop count passed to MusicPlayer.play for each of the six music files; the track index must
     * stay within 0 to 5.
     */
    private static int[] musicLoops = {-1, -1, -1, -1, -1, -1};
    private static String[] soundFiles = {"/s/0.ogg", "/s/1.ogg", "/s/2.ogg", "/s/3.ogg", "/s/4.ogg", "/s/5.ogg", "/s/6.ogg",
            "/s/7.ogg", "/s/8.ogg", "/s/9.ogg", "/s/10.ogg", "/s/11.ogg", "/s/12.ogg", "/s/13.ogg", "/s/14.ogg",
            "/s/15.ogg"};
    /**
     * One duration per sound file, in the same order as soundFiles; both arrays go together to
     * SoundEffects.
     */
    private static int[] soundDurations = {200, 1500, 3000, 4000, 3000, 600, 800, 100, 50, 200, 1200, 1500, 2200, 400, 400, 400};
    /**
     * Group number per sound id; it has 23 entries, more than the 16 sound files that playSound
     * accepts.
     */
    public static int[] soundGroups = {0, 0, 6, 6, 5, 2, 4, 0, 0, 1, 3, 4, 4, 4, 4, 4, 0, 2, 2, 2, 2, 2, 2};
    /**
     * Thirty-two bytes stored at the end of each profile record and reset to zeros by
     * clearProgress.
     */
    public static byte[] extraData = new byte[32];
    public static final int[] textIds = {297, 298, 299, 300, 301, 302, 303, 304, 306, 307, 305, 308, 319, 320, 321, 322, 323,
            324, 325, 326, 327, 328, 329, 330};
    /**
     * Set by onPause and cleared by onResume, so a second pause callback without a resume in
     * between does nothing.
     */
    public static boolean suspended = false;
    public static int resumeDelay = 0;
    public static boolean resumed = false;
    public static boolean musicEnabled = false;
    public static int timeout = 900000;
    public static int checkSize = 0;
    public static boolean waiting = false;
    public static String[] promoInfo = null;
    public static final byte[] headerBytes;
    private static String stampValue;
    public static boolean debugInfo;
    public static long debugTime;
    private static String smscNumber;
    private static byte[] smscPropertyName;
    public static String[] keyNames;
    public static Hashtable properties;
    public static long[] timings;
    public static String checksumKeyName;
    public static Object token;
    /**
     * Counter table; init, resetCounters and markProperties update entries 0, 2, 9 and 10 in
     * place.
     */
    public static final long[] counters;
    private static Object firstKey;
    public static Object tokenBytes;
    public static final byte[][] commandCodes;
    private static final int checksum;
    /**
     * Both entries start equal to the class-load checksum; markProperties increments entry 1, and
     * isTampered depends on the two staying equal.
     */
    private static final int[] checksums;
    /**
     * Guards startSync so only one SyncTask thread runs; access$1400 clears it.
     */
    static boolean syncRunning;
    /**
     * Purchased item names, guarded by synchronizing on the vector itself in every method that
     * reads or changes it here.
     */
    public static final Vector purchases;
    public static Billing billing;
    protected static final byte[] levelItemPrefix;
    private static byte[] bonusItemPrefix;

    static
    {
        byte[] marker = {85, 77, 71, 68};
        headerBytes = new byte[]{104, 101, 114, 111};
        stampValue = "122139";
        debugInfo = false;
        debugTime = 9999999L;
        smscNumber = null;
        smscPropertyName = new byte[]{119, 105, 114, 101, 108, 101, 115, 115, 46, 109, 101, 115, 115, 97, 103, 105, 110, 103, 46, 115,
                109, 115, 46, 115, 109, 115, 99};
        keyNames = null;
        properties = null;
        timings = null;
        checksumKeyName = "YUGUY";
        token = null;
        counters = new long[]{95L, 34L, -55L, 39L, 66L, 454L, 95L, -54L, 565L, 454L, 0L, -546767L};
        firstKey = null;
        tokenBytes = new byte[]{51, 52, 75, 75, 90};
        commandCodes = new byte[][]{{0, 0}, {0, 4, 65, 68, 83, 83}, {0, 4, 65, 68, 83, 70}, {0, 2, 79, 75}};
        // Computed once when the class loads, so later InfoScreen.checksum results can be compared
        // against this value through checksums.
        checksum = InfoScreen.checksum();
        checksums = new int[]{checksum, checksum};
        syncRunning = false;
        purchases = new Vector<>();
        billing = null;
        levelItemPrefix = new byte[]{0, 6, 108, 101, 118, 101, 108, 95};
        bonusItemPrefix = new byte[]{0, 6, 103, 111, 111, 100, 115, 95};
    }

    // Loads the profile list, converting records saved by older versions
    private static void loadProfiles()
    {
        // The current list record holds the seed, the flags, the achievements, a profile count
        // byte, one byte array per profile and the current index byte, which is the same order
        // saveProfiles writes. A record shorter than two bytes is treated as absent.
        byte[] data = readRecord("montezuma022");
        if (data != null && data.length >= 2)
        {
            DataBuffer in = new DataBuffer(data);
            RandomGen.seed = in.readInt();
            flags = in.readBooleans();
            byte[] achievementData = in.readBytes();
            // Records in the current layout go through the two-argument Achievements constructor;
            // the older layouts below use the one-argument form and also carry no flags array.
            achievements = new Achievements(achievementData, (byte) 0);
            int count = in.readByte();
            profiles = new PlayerProfile[count];
            for (int i = 0; i < count; i++)
            {
                profiles[i] = new PlayerProfile(in.readBytes());
            }
            currentProfileIndex = in.readByte();
            currentProfile = profiles[currentProfileIndex];
        }
        else
        {
            // No usable current record, so the two older list records are tried, newer first; each
            // successful migration deletes its source and rewrites everything in the current
            // layout.
            byte[] olderData = readRecord("montezuma021");
            if (olderData == null)
            {
                byte[] oldestData = readRecord("montezuma020");
                if (oldestData == null)
                {
                    // No record of any age exists: start fresh with one default profile and empty
                    // achievements.
                    currentProfileIndex = 0;
                    achievements = new Achievements();
                    addProfile("PLAYER", 0);
                    profileCreated = true;
                }
                else
                {
                    try
                    {
                        DataBuffer in = new DataBuffer(oldestData);
                        RandomGen.seed = in.readInt();
                        byte[] achievementData = in.readBytes();
                        achievements = new Achievements(achievementData);
                        int count = in.readByte();
                        profiles = new PlayerProfile[count];
                        for (int i = 0; i < count; i++)
                        {
                            profiles[i] = new PlayerProfile(in.readBytes());
                        }
                        currentProfileIndex = in.readByte();
                        currentProfile = profiles[currentProfileIndex];
                        try
                        {
                            // The old record is deleted before its profiles are converted, so a
                            // failure further on cannot make the same migration run again at the
                            // next launch.
                            Storage.delete("montezuma020");
                        }
                        catch (Exception e) {}
                        for (int i = 0; i < count; i++)
                        {
                            // Each profile is widened by two bytes in this layout. saveProfile
                            // writes whatever the globals hold, so a failed migration first clears
                            // progress and then saves an empty record, leaving no half-converted
                            // data behind.
                            boolean migrated;
                            try
                            {
                                migrated = migrateProfile(i, false);
                            }
                            catch (Exception e)
                            {
                                migrated = false;
                            }
                            if (migrated)
                            {
                                saveProfile(i);
                            }
                            else
                            {
                                clearProgress();
                                saveProfile(i);
                            }
                        }
                        // Writes the list record in the current layout, so the next launch takes
                        // the first branch and skips migration.
                        saveProfiles();
                        System.gc();
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            Storage.delete("montezuma020");
                        }
                        catch (Exception e2) {}
                        profiles = null;
                        currentProfileIndex = 0;
                        achievements = new Achievements();
                        addProfile("PLAYER", 0);
                        profileCreated = true;
                        saveProfiles();
                    }
                }
            }
            else
            {
                // Same steps as the oldest layout, except migrateProfile is told the record is
                // newer and inserts one byte instead of two.
                try
                {
                    DataBuffer in = new DataBuffer(olderData);
                    RandomGen.seed = in.readInt();
                    byte[] achievementData = in.readBytes();
                    achievements = new Achievements(achievementData);
                    int count = in.readByte();
                    profiles = new PlayerProfile[count];
                    for (int i = 0; i < count; i++)
                    {
                        profiles[i] = new PlayerProfile(in.readBytes());
                    }
                    currentProfileIndex = in.readByte();
                    currentProfile = profiles[currentProfileIndex];
                    try
                    {
                        Storage.delete("montezuma021");
                    }
                    catch (Exception e) {}
                    for (int i = 0; i < count; i++)
                    {
                        boolean migrated;
                        try
                        {
                            migrated = migrateProfile(i, true);
                        }
                        catch (Exception e)
                        {
                            migrated = false;
                        }
                        if (migrated)
                        {
                            saveProfile(i);
                        }
                        else
                        {
                            clearProgress();
                            saveProfile(i);
                        }
                    }
                    saveProfiles();
                    System.gc();
                }
                catch (Exception e)
                {
                    try
                    {
                        Storage.delete("montezuma021");
                    }
                    catch (Exception e2) {}
                    profiles = null;
                    currentProfileIndex = 0;
                    achievements = new Achievements();
                    addProfile("PLAYER", 0);
                    profileCreated = true;
                    saveProfiles();
                }
            }
        }
    }

    /**
     * Reads the system property whose name is stored in smscPropertyName. Any Throwable, such as a
     * missing property or a refused permission, yields null.
     */
    private static String readSmscNumber()
    {
        String number = null;
        try
        {
            number = System.getProperty(new String(smscPropertyName));
        }
        catch (Throwable e) {}
        return number;
    }

    /**
     * Record 1 holds an int count followed by that many UTF strings. Names are appended to the
     * vector without clearing it first, and any failure keeps the names read before it; the store
     * is closed in every case.
     */
    private static final void loadPurchases()
    {
        synchronized (purchases)
        {
            Storage store = null;
            try
            {
                store = Storage.open("AM_RS_NAME", false);
                byte[] data = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int count = in.readInt();
                for (int i = 0; i < count; i++)
                {
                    purchases.addElement(in.readUTF());
                }
                try
                {
                    in.close();
                }
                catch (Exception e) {}
            }
            catch (Exception e) {}
            finally
            {
                if (store != null)
                {
                    try
                    {
                        store.close();
                    }
                    catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Writes the whole vector into one byte array, then deletes and recreates the store so the
     * single record becomes record 1, the one loadPurchases reads. A failed delete is ignored
     * because the store may not exist yet, and any other failure returns false.
     */
    static final boolean savePurchases()
    {
        synchronized (purchases)
        {
            Storage store = null;
            try
            {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteStream);
                int size = purchases.size();
                out.writeInt(size);
                for (int i = 0; i < size; i++)
                {
                    out.writeUTF((String) purchases.elementAt(i));
                }
                byte[] data = byteStream.toByteArray();
                try
                {
                    out.close();
                }
                catch (Exception e) {}
                try
                {
                    Storage.delete("AM_RS_NAME");
                }
                catch (Exception e) {}
                store = Storage.open("AM_RS_NAME", true);
                store.addRecord(data, 0, data.length);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                if (store != null)
                {
                    try
                    {
                        store.close();
                    }
                    catch (Exception e) {}
                }
            }
            return true;
        }
    }

    public static final Painter getPainter()
    {
        return painter;
    }

    /**
     * Does nothing unless at least two profiles exist, so one profile always remains. index must
     * be a valid position. For example, deleting 1 from A, B, C leaves A, C, resets the selection
     * to A and loads A's progress into the globals.
     */
    public static void deleteProfile(int index)
    {
        int length = profiles.length;
        if (length >= 2)
        {
            PlayerProfile[] remaining = new PlayerProfile[length - 1];
            int next = 0;
            for (int i = 0; i < length; i++)
            {
                if (i != index)
                {
                    remaining[next] = profiles[i];
                    next++;
                }
            }
            profiles = remaining;
            currentProfile = remaining[0];
            currentProfileIndex = 0;
            saveProfiles();
            loadProfile(currentProfileIndex);
        }
    }

    /**
     * Keeps Resources.painter pointing at the same painter, so drawing code on either side uses
     * one target.
     */
    public static void setPainter(Painter newPainter)
    {
        painter = newPainter;
        Resources.painter = newPainter;
    }

    /**
     * For the very first profile, the random seed comes from the clock masked to a non-negative
     * int. Otherwise the array grows by one, for example three profiles with current 1 become four
     * with current 3, and the old current profile is saved first so clearProgress cannot wipe its
     * unsaved progress.
     */
    public static void addProfile(String name, int type)
    {
        if (profiles == null)
        {
            RandomGen.seed = (int) (System.currentTimeMillis() & 0x7fffffffL);
            (profiles = new PlayerProfile[1])[0] = new PlayerProfile(name, 0);
            currentProfileIndex = 0;
        }
        else
        {
            int length = profiles.length;
            PlayerProfile[] extended = new PlayerProfile[length + 1];
            for (int i = 0; i < length; i++)
            {
                extended[i] = profiles[i];
            }
            extended[length] = new PlayerProfile(name, 0);
            profiles = extended;
            saveProfile(currentProfileIndex);
            currentProfileIndex = length;
        }
        // New profiles start with cleared progress; both the list and the new profile's record are
        // then written so the profile exists in storage right away.
        clearProgress();
        currentProfile = profiles[currentProfileIndex];
        saveProfiles();
        saveProfile(currentProfileIndex);
    }

    // Picks the SMS number, message and price whose prefix matches the SMS centre number
    private static void selectSmsRoute(String numberKey, String messageKey, String priceKey, String messageSuffix)
    {
        // Without an SMSC prefix list, the only change is that the message gets the suffix
        // appended.
        String smscPrefixes = Config.getOrDefault("SMSC", null);
        if (smscPrefixes == null)
        {
            String smsMessage = Config.getOrDefault(messageKey, null);
            if (smsMessage != null)
            {
                Config.properties.put(messageKey, smsMessage + messageSuffix);
            }
        }
        else
        {
            String smsc = null;
            try
            {
                // The SMS centre number comes from the platform first and the configured SMSDC
                // value second; when neither exists the number is blanked, which init reads as SMS
                // purchase being unavailable.
                smsc = Platform.getSmscNumber();
            }
            catch (Throwable e) {}
            if (smsc == null)
            {
                smsc = Config.getOrDefault("SMSDC", null);
                if (smsc == null)
                {
                    Config.properties.put(numberKey, "");
                    return;
                }
            }
            if (smsc.startsWith("+"))
            {
                smsc = smsc.substring(1);
            }
            // The number, message, prefix and price values are parallel lists separated by '|'.
            // For example, prefixes "p1|p2" with an SMS centre number starting with "p2" select
            // index 1 of the number, message and price lists. Each list needs at least as many
            // entries as the prefix list.
            if (Config.getOrDefault(numberKey, "").length() != 0)
            {
                String[] numbers = Config.split(Config.getOrDefault(numberKey, ""), '|');
                String[] messages = Config.split(Config.getOrDefault(messageKey, ""), '|');
                String[] prefixes = Config.split(smscPrefixes, '|');
                String[] prices = Config.split(Config.getOrDefault(priceKey, ""), '|');
                int index;
                boolean found = false;
                for (index = 0; index < prefixes.length; index++)
                {
                    if (smsc.startsWith(prefixes[index]))
                    {
                        found = true;
                        break;
                    }
                }
                // If the live SMS centre number matches no prefix, the configured default number
                // gets one more chance before the route is blanked.
                if (!found)
                {
                    String defaultSmsc = Config.getOrDefault("SMSDC", null);
                    if (defaultSmsc != null)
                    {
                        for (index = 0; index < prefixes.length; index++)
                        {
                            if (defaultSmsc.startsWith(prefixes[index]))
                            {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                if (found)
                {
                    Config.properties.put(numberKey, numbers[index]);
                    Config.properties.put(messageKey, messages[index] + messageSuffix);
                    Config.properties.put(priceKey, prices[index]);
                    return;
                }
                Config.properties.put(numberKey, "");
                return;
            }
        }
    }

    /**
     * Opening with create set to true makes the store on first use, where the first write adds the
     * record (number 1) and later writes overwrite record 1. Failures are silently dropped, so
     * callers cannot tell whether the data was stored.
     */
    private static void writeRecord(String name, byte[] data)
    {
        try
        {
            Storage store = Storage.open(name, true);
            try
            {
                if (store.getNumRecords() == 0)
                {
                    store.addRecord(data, 0, data.length);
                }
                else
                {
                    store.setRecord(1, data, 0, data.length);
                }
            }
            catch (Exception e) {}
            store.close();
        }
        catch (Exception e) {}
        System.gc();
    }

    public static void setVibration(boolean enabled)
    {
        // Index 2 of settings holds vibration; vibrate reads it, and it is saved as part of the
        // profile record.
        settings[2] = (byte) (enabled ? 1 : 0);
    }

    public static void applySound(boolean musicOn, boolean soundOn, int musicVolume, int soundVolume)
    {
        // Volumes are always stored, but they reach the players only in sound mode 2.
        settings[4] = (byte) musicVolume;
        settings[5] = (byte) soundVolume;
        if (soundMode == 2)
        {
            if (music != null)
            {
                music.setVolume(musicVolume);
            }
            if (sounds != null)
            {
                sounds.setVolume(soundVolume);
            }
        }
        if (musicOn)
        {
            // When music goes from off to on, the flag is set before playMusic runs because
            // playMusic checks it; the last requested track then starts again.
            if (settings[0] == 0)
            {
                settings[0] = 1;
                if (musicTrack >= 0)
                {
                    playMusic(musicTrack);
                }
            }
        }
        else
        {
            // Turning music off goes through stopSound, which also stops every playing effect.
            stopSound();
        }
        if (soundOn && settings[1] == 0)
        {
            settings[1] = 1;
        }
        settings[0] = (byte) (musicOn ? 1 : 0);
        settings[1] = (byte) (soundOn ? 1 : 0);
        musicEnabled = settings[0] == 1;
    }

    // Reads a profile saved in an older format and widens its mode records to the current layout
    private static boolean migrateProfile(int index, boolean newerFormat)
    {
        boolean loaded = false;
        try
        {
            byte[] data = readRecord(profiles[index].recordName);
            if (data != null && data.length >= 2)
            {
                DataBuffer in = new DataBuffer(data);
                // Reads the same leading fields as loadProfile, including the settings that
                // replace the global ones. The trailing ints differ, though: this layout holds
                // total score, best score, one ignored int, coins, gems and play time, and the
                // counts and levels are derived below.
                settings = in.readBytes();
                gameData = new GameData(in.readBytes());
                questMode = null;
                endlessMode = null;
                puzzleMode = null;
                if ((questData = in.readBytes()) != null)
                {
                    // Bytes 506 and 507 hold a little-endian size. When it is non-zero, one zero
                    // byte (newer layout) or a zero and a 2 (oldest layout) are inserted at 508.
                    // For example, size 300 in the oldest layout becomes 302, stored as 0x2E and
                    // 0x01, and old byte 508 moves to 510. The array must be longer than 507
                    // bytes.
                    int size = questData[506] & 0xff | (questData[507] & 0xff) << 8;
                    if (size != 0)
                    {
                        int length = questData.length;
                        byte[] converted = new byte[(newerFormat ? 1 : 2) + length];
                        for (int i = 0; i < 506; i++)
                        {
                            converted[i] = questData[i];
                        }
                        int newSize = size + (newerFormat ? 1 : 2);
                        converted[506] = (byte) newSize;
                        converted[507] = (byte) (newSize >> 8);
                        converted[508] = 0;
                        if (!newerFormat)
                        {
                            converted[509] = 2;
                        }
                        int shift = newerFormat ? 1 : 2;
                        for (int i = 508; i < length; i++)
                        {
                            converted[i + shift] = questData[i];
                        }
                        questData = converted;
                    }
                }
                // Endless data gets the same one or two bytes inserted at the very start, without
                // a size header.
                if ((endlessData = in.readBytes()) != null)
                {
                    int length = endlessData.length;
                    byte[] converted = new byte[(newerFormat ? 1 : 2) + length];
                    converted[0] = 0;
                    if (!newerFormat)
                    {
                        converted[1] = 2;
                    }
                    int shift = newerFormat ? 1 : 2;
                    for (int i = 0; i < length; i++)
                    {
                        converted[i + shift] = endlessData[i];
                    }
                    endlessData = converted;
                }
                // Puzzle data is widened exactly as the quest data above.
                if ((puzzleData = in.readBytes()) != null)
                {
                    int size = puzzleData[506] & 0xff | (puzzleData[507] & 0xff) << 8;
                    if (size != 0)
                    {
                        int length = puzzleData.length;
                        byte[] converted = new byte[(newerFormat ? 1 : 2) + length];
                        for (int i = 0; i < 506; i++)
                        {
                            converted[i] = puzzleData[i];
                        }
                        size += newerFormat ? 1 : 2;
                        converted[506] = (byte) size;
                        converted[507] = (byte) (size >> 8);
                        converted[508] = 0;
                        if (!newerFormat)
                        {
                            converted[509] = 2;
                        }
                        int shift = newerFormat ? 1 : 2;
                        for (int i = 508; i < length; i++)
                        {
                            converted[i + shift] = puzzleData[i];
                        }
                        puzzleData = converted;
                    }
                }
                byte[] bonusData = in.readBytes();
                bonuses = new Bonuses(bonusData);
                byte[] endlessBonusData = in.readBytes();
                if (endlessBonusData == null)
                {
                    endlessBonuses = null;
                    endlessBonuses = new Bonuses();
                }
                else
                {
                    endlessBonuses = new Bonuses(endlessBonusData);
                }
                totalScore = in.readInt();
                bestScore = in.readInt();
                in.readInt();
                coins = in.readInt();
                gems = in.readInt();
                playTime = in.readInt();
                questDoneCount = 0;
                questOpenCount = 0;
                questLockedCount = 0;
                // A LevelMode is built only to read its level and level states, then dropped, so
                // startMode rebuilds it from the converted bytes later. For example, states 2, 2,
                // 1, 0, 0 give two done, one open and two locked.
                if (questData != null)
                {
                    questLevel = (questMode = new LevelMode(questData)).level;
                    int length = questMode.levelStates.length;
                    for (int i = 0; i < length; i++)
                    {
                        if (questMode.levelStates[i] == 0)
                        {
                            questLockedCount++;
                        }
                        else if (questMode.levelStates[i] == 1)
                        {
                            questOpenCount++;
                        }
                        else if (questMode.levelStates[i] == 2)
                        {
                            questDoneCount++;
                        }
                    }
                    questMode = null;
                }
                if (endlessData != null)
                {
                    // Walks the converted endless layout up to its stored minutes and seconds. For
                    // example, a minutes short of 3 and a byte of 15 give 3 * 60 + 15 = 195
                    // seconds, with the byte cast keeping its sign.
                    DataBuffer endless = new DataBuffer(endlessData);
                    endless.readBoolean();
                    endless.readByte();
                    endlessLevel = endless.readByte() + 1;
                    endless.readShort();
                    endless.readBytes();
                    endless.readBytes();
                    short minutes = endless.readShort();
                    endlessTime = (byte) endless.readByte() + minutes * 60;
                }
                if (puzzleData != null)
                {
                    puzzleLevel = (puzzleMode = new LevelMode(puzzleData)).level;
                    puzzleMode = null;
                }
                loaded = true;
            }
            else
            {
                loaded = false;
            }
        }
        catch (Exception e) {}
        return loaded;
    }

    public static boolean markProperties(Object table)
    {
        // The first call caches the first element enumerated from the table's values as firstKey.
        // An empty table increments checksums[1], which makes isTampered report true from then on,
        // and throws with that counter in the message.
        if (firstKey == null)
        {
            try
            {
                firstKey = ((Hashtable) table).elements().nextElement();
            }
            catch (NoSuchElementException e)
            {
                String text = String.valueOf(e);
                String count = "" + checksums[1]++;
                String errorText = text + " " + count;
                throw new RuntimeException(errorText);
            }
            // Blocks the calling thread in 40 ms steps until Config.properties has been created.
            while (Config.properties == null)
            {
                try
                {
                    Thread.sleep(40L);
                }
                catch (Exception e) {}
            }
        }
        Hashtable hashtable = (Hashtable) table;
        Object key = firstKey;
        // Each call increments counters[10] and stores the new count under firstKey. On every
        // normal return the result is false, because a null table would already have failed at
        // put.
        long value = counters[10] += 1L;
        hashtable.put(key, new Long(value));
        return table == null && firstKey == null;
    }

    public static final boolean addPurchase(String item, boolean store)
    {
        synchronized (purchases)
        {
            boolean saved;
            // With store set, the item is recorded and the result reports whether the vector
            // reached storage. Otherwise the item is only announced and the result is true even
            // when parsing fails.
            if (store)
            {
                purchases.addElement(item);
                saved = savePurchases();
            }
            else
            {
                try
                {
                    int start;
                    // Scans back over the trailing digits. For an item ending in 12 the loop stops
                    // on the character before "12", start moves to the first digit and number
                    // becomes 12. A name without trailing digits makes parseInt fail, which is
                    // caught and printed.
                    for (start = item.length() - 1; start >= 0; start--)
                    {
                        char charAt = item.charAt(start);
                        if (charAt < '0' || charAt > '9')
                        {
                            break;
                        }
                    }
                    start++;
                    int number = Integer.parseInt(item.substring(start, item.length()));
                    if (item.startsWith(Codec.decodeString(levelItemPrefix, true)))
                    {
                        number += 100;
                    }
                    showMessage = true;
                    messageTimer = 200;
                    if (item.startsWith(Codec.decodeString(levelItemPrefix, true)))
                    {
                        // Level items are numbered eight per group. Level 12 reads as group (12 >>
                        // 3) + 1 = 2 and position (12 & 7) + 1 = 5, so "2-5".
                        int level = number - 100;
                        message = Config.get("T2") + "^" + Config.get("T524") + " " + ((level >> 3) + 1) + "-"
                                + Integer.toString((level & 7) + 1) + ".^" + Config.get("T530");
                    }
                    else
                    {
                        // Bonus names use text ids spaced five apart, for example item 3 reads
                        // text T35.
                        message = Config.get("T" + (number * 5 + 20)) + " " + Config.get("T110") + " 4 ^" + Config.get("T530");
                    }
                }
                catch (Exception e)
                {
                    System.out.println("ERROR addAMPurchase");
                }
                saved = true;
            }
            return saved;
        }
    }

    /**
     * Returns record 1 of the named store, or null when the store is empty, missing or unreadable.
     * Because the open call creates the store, reading an absent record leaves an empty store
     * behind.
     */
    private static byte[] readRecord(String name)
    {
        byte[] data = null;
        try
        {
            Storage store = Storage.open(name, true);
            try
            {
                data = store.getRecord(1);
            }
            catch (Exception e) {}
            store.close();
        }
        catch (Exception e) {}
        return data;
    }

    /**
     * Every element must be a String, or the cast throws ClassCastException.
     */
    public static String[] toStringArray(Vector vector)
    {
        int size = vector.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++)
        {
            result[i] = (String) vector.elementAt(i);
        }
        return result;
    }

    public static void createBuffer()
    {
        // The off-screen picture is made once, at the screen size of the first call; later calls
        // only redirect drawing to it.
        if (buffer == null)
        {
            bufferPainter = (buffer = Picture.create(GameCanvas.width, GameCanvas.height)).getPainter();
        }
        setPainter(bufferPainter);
    }

    public static void loadProfile(int index)
    {
        inGame = false;
        // Reads the fields in exactly the order saveProfile writes them. The previous language and
        // music bytes are kept because the profile's stored settings replace the global ones.
        byte[] data = readRecord(profiles[index].recordName);
        if (data != null && data.length >= 2)
        {
            DataBuffer in = new DataBuffer(data);
            byte previousLanguage = settings[3];
            byte previousMusic = settings[0];
            settings = in.readBytes();
            gameData = new GameData(in.readBytes());
            questMode = null;
            endlessMode = null;
            puzzleMode = null;
            questData = in.readBytes();
            endlessData = in.readBytes();
            puzzleData = in.readBytes();
            byte[] bonusData = in.readBytes();
            bonuses = new Bonuses(bonusData);
            // Purchases are applied right after the bonuses are read, so bought items stay at full
            // level whatever the saved levels were.
            applyPurchasedItems();
            byte[] endlessBonusData = in.readBytes();
            endlessBonuses = new Bonuses(endlessBonusData);
            totalScore = in.readInt();
            coins = in.readInt();
            gems = in.readInt();
            questLockedCount = in.readInt();
            questOpenCount = in.readInt();
            questDoneCount = in.readInt();
            questLevel = in.readInt();
            endlessLevel = in.readInt();
            puzzleLevel = in.readInt();
            bestScore = in.readInt();
            endlessTime = in.readInt();
            playTime = in.readInt();
            extraData = in.readBytes();
            // Both branches take currentProfile from currentProfileIndex, not from index, so
            // callers pass the current index, as deleteProfile and init do.
            currentProfile = profiles[currentProfileIndex];
            // Sound and language are re-applied only when the loaded profile's values differ,
            // which avoids reloading texts or restarting music needlessly.
            if (previousMusic != settings[0])
            {
                applySound(settings[0] == 1, settings[1] == 1, settings[4], settings[5]);
            }
            if (previousLanguage != settings[3] && languageCount > 1)
            {
                applyLanguage(settings[3]);
            }
            System.gc();
        }
        else
        {
            // A missing or short record is replaced with cleared progress saved under the current
            // index.
            clearProgress();
            saveProfile(currentProfileIndex);
            currentProfile = profiles[currentProfileIndex];
            System.gc();
        }
    }

    public static final void drawDebugInfo(Painter g)
    {
        // One digit per key name, 1 when the configured int (default 1) is positive, followed by
        // debugTime in whole seconds. For example, the default 9999999 ms shows as 9999.
        if (debugInfo && GameData.keyNames != null)
        {
            String text = "";
            for (int i = 0; i < GameData.keyNames.length; i++)
            {
                text = text + (Config.getInt(GameData.keyNames[i], 1) > 0 ? 1 : 0);
            }
            String line = text + " / " + debugTime / 1000L;
            int height = TextFont.get().getHeight();
            // The dark box is the text width plus 4 pixels wide, and the text sits 2 pixels inside
            // its corner.
            int width = TextFont.get().stringWidth(line) + 4;
            g.setColor(0);
            g.fillRect(5, 5, width, height);
            g.setColor(16777215);
            g.drawString(line, 7, 7, 20);
        }
    }

    /**
     * Clears syncRunning so startSync can launch a new thread. The argument is ignored and the
     * result is false.
     */
    static boolean access$1400(boolean value)
    {
        syncRunning = false;
        return false;
    }

    private static String[] parsePromo(String encoded)
    {
        String[] result = null;
        // The payload is a single UTF string of '|'-separated parts, and anything unreadable
        // returns null. Fewer than eight parts also returns null.
        byte[] data = Codec.decode(encoded, Secrets.promoKey, true);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteStream);
        String text;
        try
        {
            text = in.readUTF();
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            try
            {
                in.close();
                byteStream.close();
            }
            catch (Exception e) {}
        }
        String[] parts = Config.split(text, '|');
        if (parts.length > 7)
        {
            result = new String[6];
            result[0] = parts[0];
            result[1] = parts[1];
            // Slots 0 and 1 copy the first two parts. With SMS enabled, slots 4 and 5 take parts 5
            // and 6; otherwise slot 4 takes part 7.
            if (Config.smsEnabled)
            {
                result[4] = parts[5];
                result[5] = parts[6];
            }
            else
            {
                result[4] = parts[7];
            }
            // Ten parts carry per-operator lists separated by ';' in parts 3, 4, 8 and 9, indexed
            // together. The first prefix matching the SMS centre number picks the text and code.
            // For example, with prefixes "a;b" and a number starting with "b", index 1 is used and
            // " (operator)." is appended to slot 1.
            if (parts.length == 10)
            {
                String number = smscNumber;
                if (number != null)
                {
                    if (number.startsWith("+"))
                    {
                        number = number.substring(1);
                    }
                    String[] texts = Config.split(parts[3], ';');
                    String[] codes = Config.split(parts[4], ';');
                    String[] prefixes = Config.split(parts[8], ';');
                    String[] operators = Config.split(parts[9], ';');
                    for (int i = 0; i < prefixes.length; i++)
                    {
                        if (number.startsWith(prefixes[i]))
                        {
                            result[1] = result[1] + texts[i] + " (" + operators[i] + ").";
                            if (Config.smsEnabled)
                            {
                                result[1] = result[1] + " " + parts[2];
                            }
                            result[2] = texts[i];
                            result[3] = codes[i];
                            return result;
                        }
                    }
                    // A ten-part payload gives null when no prefix matches or no SMS centre number
                    // is known.
                    return null;
                }
                result = null;
            }
            else if (Config.smsEnabled)
            {
                result[1] = result[1] + " " + parts[2];
                result[2] = parts[3];
                result[3] = parts[4];
            }
        }
        return result;
    }

    public static void drawBuffer()
    {
        // createBuffer leaves the painter pointing at the buffer itself, so setPainter has to
        // restore the target painter before this call.
        painter.drawImage(buffer, 0, 0, 0);
    }

    public static void saveProfile(int index)
    {
        // The field order must match loadProfile's reads exactly. Null arrays are written as null,
        // and 8204 is only the starting capacity. The stored mode arrays are written as they are;
        // saveProgress and saveProfileState refresh them from the live modes first.
        DataBuffer out = new DataBuffer(8204);
        out.write(settings);
        out.write(gameData != null ? GameData.serialize() : null);
        out.write(questData);
        out.write(endlessData);
        out.write(puzzleData);
        out.write(bonuses != null ? bonuses.toBytes() : null);
        out.write(endlessBonuses != null ? endlessBonuses.toBytes() : null);
        out.write(totalScore);
        out.write(coins);
        out.write(gems);
        out.write(questLockedCount);
        out.write(questOpenCount);
        out.write(questDoneCount);
        out.write(questLevel);
        out.write(endlessLevel);
        out.write(puzzleLevel);
        out.write(bestScore);
        out.write(endlessTime);
        out.write(playTime);
        out.write(extraData);
        writeRecord(profiles[index].recordName, out.toByteArray());
        System.gc();
    }

    public static void resetCounters()
    {
        // Sets counters 0, 2 and 9 to fixed starting values; init then steps these same three
        // entries.
        counters[0] = 0L;
        counters[2] = 17L;
        counters[9] = 10L;
    }

    public static void saveProfileState(int index)
    {
        DataBuffer out = new DataBuffer(8204);
        out.write(settings);
        out.write(gameData != null ? GameData.serialize() : null);
        // Unlike saveProfile, the quest and puzzle bytes are first refreshed from the live mode
        // objects; the endless bytes are written as they stand.
        if (questMode != null)
        {
            questData = questMode.toBytes();
        }
        out.write(questData);
        out.write(endlessData);
        if (puzzleMode != null)
        {
            puzzleData = puzzleMode.toBytes();
        }
        out.write(puzzleData);
        out.write(bonuses != null ? bonuses.toBytes() : null);
        out.write(endlessBonuses != null ? endlessBonuses.toBytes() : null);
        out.write(totalScore);
        out.write(coins);
        out.write(gems);
        out.write(questLockedCount);
        out.write(questOpenCount);
        out.write(questDoneCount);
        out.write(questLevel);
        out.write(endlessLevel);
        out.write(puzzleLevel);
        out.write(bestScore);
        out.write(endlessTime);
        out.write(playTime);
        out.write(extraData);
        writeRecord(profiles[index].recordName, out.toByteArray());
        System.gc();
    }

    public static void init()
    {
        Device.init();
        try
        {
            // A failure to load the texts is printed and startup carries on with whatever texts
            // exist.
            Config.loadTexts("translate", true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // When the loaded properties differ from the base ones, the negated checksum is stored
        // under the checksum key.
        if (!BaseConfig.getProperties().equals(Config.properties))
        {
            Config.set(new String(InfoScreen.checksumKey), "" + -InfoScreen.checksum());
        }
        // Soft-key codes default to -6 and -7, and each alternate code defaults to its primary.
        GameCanvas.leftSoftKey = Config.getInt("LSK1", -6);
        GameCanvas.leftSoftKeyAlt = Config.getInt("LSK2", GameCanvas.leftSoftKey);
        GameCanvas.rightSoftKey = Config.getInt("RSK1", -7);
        GameCanvas.rightSoftKeyAlt = Config.getInt("RSK2", GameCanvas.rightSoftKey);
        orientation = Config.getInt("ORIENT", 0);
        vibrationSupported = Config.getInt("VIBRA", 0) == 1;
        tssMode = Config.getInt("TSS", 1);
        boolean accelerated;
        if (Config.getInt("USKOR", 0) == 1)
        {
            accelerated = true;
        }
        else
        {
            accelerated = false;
        }
        Config.accelerated = accelerated;
        if (accelerated)
        {
            Animator.stepPercent = 100;
            Animator.framePercent = 100;
        }
        // ORIENT 1 expects width not greater than height and 2 the reverse. A mismatch sets
        // wrongOrientation, which later skips the splash ad and the menu.
        if (orientation == 1 && GameCanvas.width > GameCanvas.height || orientation == 2 && GameCanvas.width < GameCanvas.height)
        {
            wrongOrientation = true;
        }
        // Purchases and billing are set up before the profile and VIP logic below, which reads
        // billing.
        loadPurchases();
        billing = Platform.createBilling();
        // Defaults to a third of the screen width, for example 240 gives 80; a positive configured
        // value replaces it and is also divided by three.
        checkSize = GameCanvas.width / 3;
        String sizeKey = new String(new byte[]{87, 87, 51});
        if (Config.getInt(sizeKey, 0) > 0)
        {
            checkSize = Config.getInt(sizeKey, 0) / 3;
        }
        debugInfo = Config.getBoolean("DBGDFNC", false);
        if (Config.get("WJ").equals("1"))
        {
            // A more-games value without a URL scheme is treated as an application property name
            // and resolved. If resolving fails, the feature is switched off.
            String moreGamesUrl = Config.get("DMGU");
            if (!moreGamesUrl.startsWith("http://") && !moreGamesUrl.startsWith("market://"))
            {
                try
                {
                    Config.set("DMGU", App.instance.getProperty(moreGamesUrl));
                    Config.moreGamesEnabled = true;
                }
                catch (Exception e)
                {
                    Config.moreGamesEnabled = false;
                }
            }
            else
            {
                Config.moreGamesEnabled = true;
            }
            String downloadUrl = Config.get("DURL");
            if (downloadUrl != null && downloadUrl.length() > 0 && !"DURL".equals(downloadUrl))
            {
                Config.downloadEnabled = true;
            }
        }
        // The promo counter is kept only when WJ is "1" and the value is positive; otherwise it is
        // 0.
        Config.promoCounter = Config.getInt("YCRT", 0);
        if (!Config.get("WJ").equals("1") || Config.promoCounter <= 0)
        {
            Config.promoCounter = 0;
        }
        Config.seEnabled = Config.getInt("SE", 0) == 1;
        // The stage file holds an int count and then that many ints; they become the device
        // parameters that every Device.param call below reads, so this must come first.
        byte[] stageData = Resources.load("stage.d");
        DataBuffer in = new DataBuffer(stageData);
        int count = in.readInt();
        int[] params = new int[count];
        for (int i = 0; i < count; i++)
        {
            params[i] = in.readInt();
        }
        Device.setParams(params);
        fontCount = 6;
        lives = 3;
        timeLimit = 30;
        puzzleVariant = Device.param(70) == 1;
        configured = true;
        option72 = Device.param(72) == 1;
        option73 = Device.param(73) == 1;
        option74 = Device.param(74);
        option75 = Device.param(75) == 1;
        option76 = Device.param(76) == 1;
        option77 = Device.param(77) == 1;
        Effects.enabled = Device.param(78) == 1;
        soundMode = Device.param(79);
        option63 = Device.param(63) == 1;
        draboEnabled = Config.getInt("DRABO", 0) == 1 && (Device.type == 17 || Device.type == 11 || Device.type == 16);
        cheats = Config.getInt("CHEAT", 0) == 1;
        cheatPurchases = Config.getInt("CHEPU", 0) == 1;
        lightTower = Config.getInt("LITOW", 0) == 1;
        try
        {
            GameCanvas.virtualWidth = Device.param(68);
            GameCanvas.virtualHeight = Device.param(69);
            // Centres the virtual area. For example, virtual width 480 on a 320-wide screen gives
            // offsetX 80, and height 400 with virtual height 320 gives offsetY 40, but only when
            // parameter 1 is 0.
            offsetX = (GameCanvas.virtualWidth - GameCanvas.width) / 2;
            if (Device.param(1) == 0)
            {
                offsetY = (GameCanvas.height - GameCanvas.virtualHeight) / 2;
            }
            else
            {
                offsetY = 0;
            }
            scaleMode = 1;
            // The listed device and screen combinations run unscaled; everything else keeps
            // scaleMode 1.
            if (Device.type == 10 && GameCanvas.height == 360 || Device.type == 2 || Device.type == 3 || Device.type == 4
                    || Device.type == 5 && GameCanvas.height != 320 || Device.type == 6 && GameCanvas.width == 400
                    || Device.type == 7 || Device.type == 8 || Device.type == 9 || Device.type == 12 || Device.type == 14
                    || Device.type == 17 || Device.type == 11 && GameCanvas.width == 854)
            {
                scaleMode = 0;
            }
            if (Device.type == 16 && (GameCanvas.width < 1280 || GameCanvas.height == 720))
            {
                menuLayout[5][2] = 9;
                if (GameCanvas.width < 1280)
                {
                    scaleMode = 0;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Fonts need fontCount, which is set above.
        loadFonts();
        if (GameData.keyNames == null)
        {
            GameData.keyNames = new String[]{new String(InfoScreen.idKey), new String(InfoScreen.codeKey),
                    new String(InfoScreen.tagKey), new String(InfoScreen.markKey), new String(InfoScreen.stampKey),
                    new String(InfoScreen.checksumKey)};
        }
        try
        {
            // Purchased items must be loaded before loadProfiles, because loadProfile and
            // clearProgress apply them to the bonuses. A record shorter than five bytes is
            // replaced by sixteen cleared flags, saved at once.
            byte[] itemData = readRecord("montpok4");
            if (itemData != null && itemData.length >= 5)
            {
                purchasedItems = new DataBuffer(itemData).readBooleans();
            }
            else
            {
                purchasedItems = new boolean[16];
                savePurchasedItems();
            }
            loadProfiles();
            loadProfile(currentProfileIndex);
            if (Device.param(108) == 1)
            {
                background = Picture.load("/img/bg.png");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A failed checksum check switches off the SE feature and the promo counter.
        if (isTampered())
        {
            Config.seEnabled = false;
            Config.promoCounter = 0;
        }
        splashAd = Config.getBoolean("SSAD", false);
        if (!wrongOrientation && splashAd)
        {
            // PORT_ID and PROD_ID must be numeric; parseInt throws otherwise and nothing here
            // catches it.
            Ads.start(Config.getOrDefault("SSADURL", null), "yumsad", GameCanvas.width, GameCanvas.height,
                    Integer.parseInt(Config.get("PORT_ID")), Integer.parseInt(Config.get("PROD_ID")), 0, 0);
        }
        Social.init(Config.getInt("SOCIALNET_ENABLED", 0) != 0, Config.get("SOCIALNET_URL_ACH"), Config.get("SOCIALNET_URL_HS"));
        Menu.init();
        if (Config.getInt("SMS", 0) != 0)
        {
            Config.smsEnabled = true;
        }
        String friendText = Config.get("FRNDT");
        if (Config.smsEnabled && friendText != null && friendText.length() > 0 && !"FRNDT".equals(friendText))
        {
            Config.friendsEnabled = true;
        }
        // An active social network turns off the friends feature and marks socialActive.
        if (Social.isActive())
        {
            Config.friendsEnabled = false;
        }
        if (Social.isActive())
        {
            socialActive = true;
        }
        // The SMS centre number is read and stripped of "+" before parsePromo matches its prefixes
        // against it.
        if ((smscNumber = readSmscNumber()) != null && smscNumber.startsWith("+"))
        {
            smscNumber = smscNumber.substring(1);
        }
        try
        {
            // Any failure while reading the promo entry leaves promoInfo null.
            promoInfo = parsePromo(Config.get(new String(new byte[]{89, 65, 89})));
        }
        catch (Exception e) {}
        String suffixProperty = App.instance.getProperty("HC-MP-suffix");
        String smsSuffix = suffixProperty != null ? " " + suffixProperty : "";
        // Billing support enables VIP directly; without it, VIP depends on the SMS route producing
        // a non-empty number while SMS is enabled. This runs before applyLanguage, which puts
        // VIP_SMS_PR into the VIP texts.
        if (billing != null)
        {
            vipEnabled = true;
        }
        if (!vipEnabled)
        {
            selectSmsRoute("VIP_SMS_NUM", "VIP_SMS_MSG", "VIP_SMS_PR", smsSuffix);
            if (Config.smsEnabled && Config.getOrDefault("VIP_SMS_NUM", "").length() > 0)
            {
                vipEnabled = true;
            }
            else
            {
                vipEnabled = false;
            }
        }
        vipTextEnabled = vipEnabled;
        suffix = Platform.getSetting("suffix", null);
        // With the wrong orientation no menu is created and menu stays null, which onPause checks
        // before touching it.
        if (!wrongOrientation)
        {
            GameCanvas.setScreen((Screen) (menu = new Menu()));
        }
        String languageList = Config.get("LANGUAGES");
        // A value equal to its own key is read as no language list: only the single text file is
        // used, and an unset language index becomes 0.
        if (languageList.equals("LANGUAGES"))
        {
            languageCount = 1;
            if (settings[3] == -1)
            {
                settings[3] = 0;
            }
            applyLanguage(-1);
        }
        else
        {
            // Builds parallel arrays of language codes and ids from the LANG_ and ILANG_ entries
            // for each listed language.
            Config.languageCodes = new String[languageCount = (Config.languages = Config.split(languageList, ',')).length];
            Config.languageIds = new int[languageCount];
            for (int i = 0; i < languageCount; i++)
            {
                Config.languageCodes[i] = Config.get("LANG_" + Config.languages[i]);
                Config.languageIds[i] = Config.getInt("ILANG_" + Config.languages[i], 0);
            }
            // On first launch the language index is set to the position of code "en", or 0 if it
            // is absent, and saved right away.
            if (settings[3] == -1)
            {
                firstLaunch = true;
                for (int i = 0; i < languageCount; i++)
                {
                    if (Config.languageCodes[i].equals("en"))
                    {
                        settings[3] = (byte) i;
                        break;
                    }
                }
                if (settings[3] == -1)
                {
                    settings[3] = 0;
                }
                saveProfile(currentProfileIndex);
            }
            applyLanguage(settings[3]);
        }
        keyNames = GameData.keyNames;
        token = "34KKZ";
        properties = Config.properties;
        checksumKeyName = new String(InfoScreen.checksumKey);
        // Stores the results of two more checks in Config.checks slots 3 and 0; loadFonts already
        // filled slots 2 and 1.
        Config.checks[3] = Validator.verify();
        Config.checks[0] = InfoScreen.verify(App.instance, Config.properties, new String(Config.screenCheckKey), checkSize);
        // Steps three counters. From the initial table, 95, -55 and 454 become 96, -509 and 550;
        // after resetCounters, 0, 17 and 10 become 1, 7 and 11.
        counters[0] += 1L;
        counters[2] -= counters[9];
        counters[9] += counters[0];
    }

    public static void startMode(int mode)
    {
        inGame = true;
        gameMode = mode;
        if (mode == 0)
        {
            // Each mode loads its own level table, reuses a live mode object if one exists, and
            // otherwise builds one from saved bytes or from scratch. Any other mode value changes
            // only inGame and gameMode.
            LevelTable.load("quest.dat");
            if (questMode == null)
            {
                if (questData != null)
                {
                    questMode = new LevelMode(questData);
                }
                else
                {
                    questMode = new LevelMode(mode);
                }
            }
            GameCanvas.setScreen(questMode);
        }
        else if (mode == 1)
        {
            LevelTable.load("endless.dat");
            if (endlessMode == null)
            {
                if (endlessData != null)
                {
                    // The endless mode shares endlessBonuses; a fresh run replaces them with an
                    // empty set first.
                    endlessMode = new EndlessMode(endlessBonuses, endlessData);
                }
                else
                {
                    endlessBonuses = null;
                    endlessBonuses = new Bonuses();
                    endlessMode = new EndlessMode(endlessBonuses, 0);
                }
            }
            GameCanvas.setScreen(endlessMode);
        }
        else if (mode == 2)
        {
            LevelTable.load("puzzle.dat");
            // After loading, the puzzle table has eleven cells in column 14 overwritten; the value
            // in row 20 depends on puzzleVariant.
            LevelTable.cells[10][14] = 6;
            LevelTable.cells[11][14] = 7;
            LevelTable.cells[14][14] = 6;
            LevelTable.cells[15][14] = 6;
            LevelTable.cells[20][14] = puzzleVariant ? 4 : 7;
            LevelTable.cells[22][14] = 9;
            LevelTable.cells[24][14] = 5;
            LevelTable.cells[25][14] = 10;
            LevelTable.cells[26][14] = 8;
            LevelTable.cells[27][14] = 10;
            LevelTable.cells[30][14] = 10;
            if (puzzleMode == null)
            {
                if (puzzleData != null)
                {
                    puzzleMode = new LevelMode(puzzleData);
                }
                else
                {
                    puzzleMode = new LevelMode(mode);
                }
            }
            GameCanvas.setScreen(puzzleMode);
        }
    }

    public static void savePurchasedItems()
    {
        // Written to its own record, apart from the profile data, so purchases survive profile
        // deletion and reset.
        DataBuffer out = new DataBuffer(200);
        out.write(purchasedItems);
        writeRecord("montpok4", out.toByteArray());
    }

    public static void playSound(int sound)
    {
        // Plays only while sounds are enabled and for ids up to 15, matching the sixteen sound
        // files.
        if (settings[1] != 0 && sound <= 15 && sounds != null)
        {
            sounds.play(sound);
        }
    }

    // Raises every purchased bonus to full level
    public static void applyPurchasedItems()
    {
        // bonuses must exist, which loadProfile and clearProgress ensure by creating it just
        // before. Raising an entry adds the missing levels to the total, so a power at level 1 set
        // to 4 adds 3.
        if (purchasedItems != null)
        {
            for (int i = 0; i < purchasedItems.length; i++)
            {
                if (purchasedItems[i])
                {
                    if (i < 7)
                    {
                        if (bonuses.powers[i] < 4)
                        {
                            int level = bonuses.powers[i];
                            bonuses.powers[i] = 4;
                            bonuses.total += 4 - level;
                        }
                    }
                    else if (i < 13)
                    {
                        if (bonuses.tools[i - 7] < 4)
                        {
                            int level = bonuses.tools[i - 7];
                            bonuses.tools[i - 7] = 4;
                            bonuses.total += 4 - level;
                        }
                    }
                    else if (bonuses.charms[i - 13] < 4)
                    {
                        int level = bonuses.charms[i - 13];
                        bonuses.charms[i - 13] = 4;
                        bonuses.total += 4 - level;
                    }
                }
            }
        }
    }

    public static void showMenu(int page)
    {
        // A negative page opens page 2.
        if (page < 0)
        {
            Menu.page = 2;
        }
        else
        {
            Menu.page = page;
        }
        GameCanvas.setScreen((Screen) menu);
    }

    public static void resetProfile()
    {
        // Progress is cleared only in memory; newProfile and state 2 mark the profile, and nothing
        // is saved here.
        clearProgress();
        newProfile = true;
        currentProfile.state = 2;
    }

    public static void applyLanguage(int index)
    {
        try
        {
            // Single language with index -1 only loads the texts; any other index under a single
            // language forces index 0 and saves the list first.
            if (index == -1 && languageCount == 1)
            {
                Config.loadTexts("t0", true);
            }
            else if (languageCount == 1)
            {
                settings[3] = 0;
                saveProfiles();
                Config.loadTexts("t0", true);
            }
            else
            {
                // With several languages, -1 or an out-of-range index falls back to 0, and the
                // texts are loaded for the stored index, not for the argument.
                if (index == -1)
                {
                    settings[3] = 0;
                }
                if (settings[3] >= languageCount)
                {
                    settings[3] = 0;
                }
                Config.loadLanguage("t0", settings[3], true);
            }
            // Each branch above reloads the texts, so the version and provider suffix is appended
            // to a fresh T238 only once per load.
            Config.set("T238", Config.get("T238") + " " + App.version + " (" + Config.get("PROV_ID") + ")");
            if (vipEnabled)
            {
                // Replaces the first "%pp%" with the SMS price, so "Pay %pp% now" becomes "Pay
                // <price> now"; a text without the marker is copied unchanged.
                String text = Config.get("VIP");
                int indexOf = text.indexOf("%pp%");
                Config.set("T287",
                        indexOf != -1
                        ? text.substring(0, indexOf) + Config.get("VIP_SMS_PR") + text.substring(indexOf + "%pp%".length()) : text);
            }
            if (vipTextEnabled)
            {
                String text = Config.get("T527");
                int indexOf = text.indexOf("%pp%");
                Config.set("T528",
                        indexOf != -1
                        ? text.substring(0, indexOf) + Config.get("VIP_SMS_PR") + text.substring(indexOf + "%pp%".length()) : text);
            }
            boolean standard;
            // Language id 9 counts as non-standard, and on device type 5 it also turns on
            // option63.
            if (Config.getInt("ILANG", 0) != 9)
            {
                standard = true;
            }
            else
            {
                standard = false;
            }
            standardLanguage = standard;
            if (!standard && Device.type == 5)
            {
                option63 = true;
            }
            Social.setTexts(Config.get("langID"), Config.getOrDefault("FRNDT", ""), Config.get("T316"), Config.get("T511"),
                    Config.get("T104"), Config.get("T105"), Config.get("sms_fail"), Config.get("sms_ok"));
            Social.loadNetworks(Config.get("SOCIALNET_LIST"), "/social_networks", true);
        }
        catch (Exception e) {}
    }

    public static void saveProfiles()
    {
        // Mirrors the first branch of loadProfiles: seed, flags, achievements, count, one byte
        // array per profile and the current index. The count and index are single bytes, so values
        // above 127 would read back negative.
        DataBuffer out = new DataBuffer(4248);
        out.write(RandomGen.seed);
        out.write(flags);
        out.write(Achievements.serialize());
        int length = profiles.length;
        out.write((byte) length);
        for (int i = 0; i < length; i++)
        {
            PlayerProfile profile = profiles[i];
            // The field order of each entry must stay in step with the PlayerProfile constructor
            // that parses these bytes.
            DataBuffer entry = new DataBuffer(318);
            entry.write(profile.name);
            entry.write(profile.recordName);
            entry.write((byte) profile.rank);
            entry.write((byte) profile.state);
            entry.write(profile.questScore);
            entry.write(profile.endlessScore);
            entry.write(profile.puzzleScore);
            entry.write(profile.questProgress);
            entry.write(profile.endlessProgress);
            entry.write(profile.puzzleProgress);
            entry.write(profile.totalTime);
            out.write(entry.toByteArray());
        }
        out.write((byte) currentProfileIndex);
        writeRecord("montezuma022", out.toByteArray());
    }

    public static void exitToMenu(int page)
    {
        // Saving is skipped while saveDisabled is set; the page rule matches showMenu.
        if (!saveDisabled)
        {
            saveProgress();
        }
        if (page < 0)
        {
            Menu.page = 2;
        }
        else
        {
            Menu.page = page;
        }
        GameCanvas.setScreen((Screen) menu);
    }

    public static void resumeMode()
    {
        int mode = gameMode;
        if (mode == 0)
        {
            // Returning to a quest past stage 5 lets the menu check progress first.
            if (questMode.stage > 5)
            {
                Menu.checkProgress();
            }
            GameCanvas.setScreen(questMode);
        }
        else if (mode == 1)
        {
            // Resuming endless mode ends the run: it is saved and dropped, so the next start
            // rebuilds it from the saved bytes.
            saveProgress();
            endlessMode = null;
            GameCanvas.setScreen((Screen) menu);
        }
        else if (mode == 2)
        {
            GameCanvas.setScreen(puzzleMode);
        }
    }

    public static void playMusic(int track)
    {
        // The request is remembered even while music is off. ZVUK1 forces track 0, and the player
        // restarts only for a different track, after a 50 ms pause following the stop.
        musicTrack = track;
        if (Config.getInt("ZVUK1", 0) == 1)
        {
            musicTrack = 0;
        }
        if (settings[0] != 0 && music != null)
        {
            if (musicTrack != playingTrack)
            {
                stopSound();
                try
                {
                    Thread.sleep(50L);
                }
                catch (Exception e) {}
                music.play(musicTrack, musicLoops[musicTrack]);
            }
            playingTrack = musicTrack;
        }
    }

    public static int mapItem(int item)
    {
        if (item == 14)
        {
            item = 1;
            Config.properties.put(new String(InfoScreen.stampKey), stampValue);
        }
        return item;
    }

    public static void saveProgress()
    {
        int mode = gameMode;
        if (mode >= 0)
        {
            if (mode == 0 && questMode != null)
            {
                // On a failed checksum, a quest beyond stage 6 loses its running game before being
                // serialized.
                if (isTampered() && questMode.stage > 6)
                {
                    questMode.game = null;
                }
                questData = questMode.toBytes();
            }
            else if (mode == 1 && endlessMode != null)
            {
                // The endless play time is copied out before serializing, so the profile's
                // endlessTime matches the saved run.
                endlessTime = endlessMode.playTime;
                endlessData = endlessMode.toBytes();
            }
            else if (mode == 2 && puzzleMode != null)
            {
                puzzleData = puzzleMode.toBytes();
            }
        }
        // Both the profile record and the list are written even when no mode was started, so the
        // stored arrays and counters are kept.
        saveProfile(currentProfileIndex);
        saveProfiles();
    }

    public static void initSound()
    {
        MusicPlayer.active = true;
        MusicPlayer.allowed = true;
        // Modes 0 and 2 both create the music player, but only mode 2 starts the effects thread.
        if (soundMode == 0 || soundMode == 2)
        {
            musicTrack = -1;
            playingTrack = -1;
            if (soundMode == 2)
            {
                String[] files = musicFiles;
                Config.getInt("SMTYPE", 0);
                music = new MusicPlayer(files);
            }
            if (soundMode == 0)
            {
                String[] files = musicFiles;
                Config.getInt("SMTYPE", 0);
                music = new MusicPlayer(files);
                Config.get("SOUND_PRIORITY");
            }
        }
        if (soundMode == 2)
        {
            String[] files = soundFiles;
            int[] durations = soundDurations;
            (sounds = new SoundEffects(files, durations)).start();
        }
        // Applies the stored settings, so the profile must be loaded before this call.
        applySound(settings[0] == 1, settings[1] == 1, settings[4], settings[5]);
    }

    protected static final void buyItem(int item)
    {
        if (billing != null)
        {
            int result;
            // Items from 100 upward are levels, named with the level prefix and item - 100; lower
            // items are bonuses. The second argument is "MO" plus item + 1000, for example item 5
            // gives MO1005 and item 112 gives MO1112.
            if (item >= 100)
            {
                String itemName = Codec.decodeString(levelItemPrefix, true) + (item - 100);
                result = billing.purchase(itemName, "MO" + (item + 1000));
            }
            else
            {
                String itemName = Codec.decodeString(bonusItemPrefix, true) + item;
                result = billing.purchase(itemName, "MO" + (item + 1000));
            }
            boolean notify;
            switch (result)
            {
                // Results 0 and 7 show the success text; 1 and unlisted codes show nothing; 2 to 6
                // and 8 show the failure text with "%pp%" replaced by the numeric result.
                case 0:
                case 7:
                    if (item >= 100)
                    {
                        int level = item - 100;
                        message = Config.get("T2") + "^" + Config.get("T524") + " " + ((level >> 3) + 1) + "-" + Integer.toString((level & 7) + 1)
                                + ".^" + Config.get("T533");
                    }
                    else
                    {
                        message = Config.get("T" + (item * 5 + 20)) + " " + Config.get("T110") + " 4^" + Config.get("T533");
                    }
                    notify = true;
                    break;
                case 1:
                    notify = false;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    {
                        if (item >= 100)
                        {
                            int level = item - 100;
                            message = Config.get("T2") + "^" + Config.get("T524") + " " + ((level >> 3) + 1) + "-"
                                    + Integer.toString((level & 7) + 1) + ".^" + Config.get("T531");
                        }
                        else
                        {
                            message = Config.get("T" + (item * 5 + 20)) + " " + Config.get("T110") + " 4^" + Config.get("T531");
                        }
                        int indexOf = message.indexOf("%pp%");
                        if (indexOf != -1)
                        {
                            message = message.substring(0, indexOf) + result + message.substring(indexOf + "%pp%".length());
                        }
                        notify = true;
                        break;
                    }
                default:
                    notify = false;
                    break;
            }
            try
            {
                // The calling thread waits 500 ms before the message is raised.
                Thread.sleep(500L);
            }
            catch (Exception e) {}
            if (notify)
            {
                showMessage = true;
                messageTimer = 200;
            }
        }
    }

    public static void releaseSound()
    {
        // Closes music and suspends effects, then drops both players; initSound has to run again
        // before any sound plays.
        if (music != null)
        {
            try
            {
                music.close();
            }
            catch (Exception e) {}
        }
        if (sounds != null)
        {
            try
            {
                sounds.suspend();
            }
            catch (Exception e) {}
        }
        music = null;
        sounds = null;
        System.gc();
    }

    public static void vibrate()
    {
        // Needs both the VIBRA configuration and the user's vibration setting; each call vibrates
        // for 100 ms.
        if (vibrationSupported && settings[2] != 0)
        {
            MusicPlayer.vibrate(100);
        }
    }

    public static void showInfo()
    {
        // One InfoScreen is created on first use and reused afterwards.
        if (infoScreen == null)
        {
            infoScreen = new InfoScreen();
        }
        GameCanvas.setScreen(infoScreen);
    }

    public static void onResume()
    {
        suspended = false;
        // Other code reads resumeDelay and resumed after a resume; only the effects thread
        // restarts here, and music waits for the next playMusic.
        resumeDelay = 5;
        resumed = true;
        if (sounds != null)
        {
            sounds.start();
        }
        System.gc();
    }

    public static void onPause()
    {
        // Ignored before the canvas starts, while pausing is blocked or a dialog is open, and when
        // already suspended.
        if (GameCanvas.started && !pauseBlocked && !dialogOpen && !suspended)
        {
            suspended = true;
            if (sounds != null)
            {
                sounds.suspend();
            }
            if (GameCanvas.started && menu != null)
            {
                stopSound();
                MusicPlayer.active = false;
                // Pause state 0 leaves the screen alone; state 2 saves and returns to menu page 2.
                // Any other state saves unless saving is disabled, then pauses the running game of
                // the current mode or shows the menu when none runs. Everything depends on the
                // menu page being at least 2 and resume not being blocked.
                int state = GameCanvas.pauseState();
                if (Menu.page >= 2 && !resumeBlocked && state != 0)
                {
                    if (state == 2)
                    {
                        saveProgress();
                        Menu.page = 2;
                        GameCanvas.setScreen((Screen) menu);
                    }
                    else
                    {
                        if (!saveDisabled)
                        {
                            saveProgress();
                        }
                        if (gameMode == 0)
                        {
                            if (questMode.game != null)
                            {
                                questMode.game.pause();
                            }
                            else
                            {
                                GameCanvas.setScreen((Screen) menu);
                            }
                        }
                        else if (gameMode == 2)
                        {
                            if (puzzleMode.game != null)
                            {
                                puzzleMode.game.pause();
                            }
                            else
                            {
                                GameCanvas.setScreen((Screen) menu);
                            }
                        }
                        else
                        {
                            endlessMode.pause();
                        }
                    }
                }
            }
        }
    }

    public static void returnToMenu()
    {
        // Passing -1 saves progress and opens menu page 2.
        exitToMenu(-1);
    }

    public static void stopSound()
    {
        playingTrack = -1;
        if (music != null)
        {
            music.stop();
        }
        if (sounds != null)
        {
            sounds.stopAll();
        }
    }

    public static void deleteSaves()
    {
        // Removes each profile's store and the list store, ignoring failures. The in-memory
        // profiles, purchases and purchased-item record stay untouched.
        for (int i = 0; i < profiles.length; i++)
        {
            try
            {
                Storage.delete(profiles[i].recordName);
            }
            catch (Exception e) {}
        }
        try
        {
            Storage.delete("montezuma022");
        }
        catch (Exception e) {}
        System.gc();
    }

    public static String keyStateCode()
    {
        // Starts with "a" and adds one digit per key name. The default i + 3 is always positive,
        // so a missing key counts as 1: six missing keys give "a111111".
        String code = "a";
        for (int i = 0; i < GameData.keyNames.length; i++)
        {
            code = code + (Config.getInt(GameData.keyNames[i], i + 3) > 0 ? 1 : 0);
        }
        return code;
    }

    // True when the stored checksums no longer match the current one
    public static final boolean isTampered()
    {
        // For example, entries 500 and 500 with current 600 give 1100 - 500 = 600, not tampered.
        // Once markProperties raises entry 1 to 501, 1100 - 501 = 599, which reports tampered.
        int current = InfoScreen.checksum();
        int sum = checksums[0] + current;
        return sum < 0 || sum - checksums[1] != current;
    }

    public static final void startSync()
    {
        // Only one sync thread runs at a time; yield gives it a chance to start, and the flag
        // stays set until access$1400 clears it.
        if (!syncRunning)
        {
            syncRunning = true;
            new Thread(new SyncTask()).start();
            Thread.yield();
        }
    }

    private static void loadFonts()
    {
        // Stores the results of two checks in Config.checks slots 2 and 1 before the fonts load
        // from /f0/ onward; fontCount must be at least 6 because entries 0 to 5 are styled below.
        Config.checks[2] = Config.verify(Config.properties, new String(Config.configCheckKey), checkSize);
        Config.checks[1] = BitmapFont.verify(App.instance, Config.properties, new String(Config.fontCheckKey), checkSize);
        fonts = new BitmapFont[fontCount];
        for (int i = 0; i < fonts.length; i++)
        {
            fonts[i] = new BitmapFont();
            fonts[i].load("/f" + Integer.toString(i) + "/", false);
        }
        fonts[0].color = BitmapFont.baseColor;
        fonts[0].shadowColor = 0;
        fonts[1].color = BitmapFont.baseColor;
        fonts[1].shadowColor = 0;
        fonts[2].outlined = true;
        fonts[3].color = BitmapFont.highlightColor;
        fonts[3].shadowColor = BitmapFont.highlightShadow;
        fonts[4].color = BitmapFont.accentColor;
        fonts[4].shadowColor = BitmapFont.accentShadow;
        fonts[5].color = BitmapFont.warningColor;
        fonts[5].shadowColor = BitmapFont.warningShadow;
    }

    private static void clearProgress()
    {
        // Resets every progress field in memory only, so callers follow with saveProfile. The
        // bonuses are rebuilt and purchases reapplied, so bought items survive a reset, while
        // settings are left alone.
        questData = null;
        endlessData = null;
        puzzleData = null;
        totalScore = 0;
        coins = 0;
        gems = 0;
        questLockedCount = 0;
        questOpenCount = 0;
        questDoneCount = 0;
        questLevel = 0;
        endlessLevel = 0;
        puzzleLevel = 0;
        bestScore = 0;
        endlessTime = 0;
        playTime = 0;
        questMode = null;
        endlessMode = null;
        gameData = new GameData();
        puzzleMode = null;
        bonuses = new Bonuses();
        applyPurchasedItems();
        endlessBonuses = new Bonuses();
        extraData = new byte[32];
    }
}
