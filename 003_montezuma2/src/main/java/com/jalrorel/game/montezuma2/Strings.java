/*
 * Keeps the game's strings and settings in one static Hashtable, filled by loadLanguage and
 * loadProperties from files of name: value records and read through get, getInt, getBoolean and
 * getOrDefault. The base64 table is built in the static initializer and used by checkForUpdate to
 * encode its query. resolveInt looks a key up in several sources and signals through the sign of
 * its random result whether the key was found. split and decrypt are standalone helpers.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Strings {

    public static String[] langCodes = null;
    public static String[] langNames = null;
    public static int[] langIndices = null;
    public static boolean soundOn = false;
    public static boolean musicOn = false;
    public static boolean vibrateOn = false;
    public static boolean fullscreen = false;
    public static boolean debugMode = false;
    public static boolean langLoaded = false;
    public static int langIndex = 0;
    public static Hashtable strings = new Hashtable();
    private static char[] base64Chars = new char[64];

    public static final int getInt(String key, int defValue) {
        // A value that does not parse as an int, for example "12a", returns defValue, the same as
        // a missing key.
        if (strings.get(key) != null) {
            try {
                return Integer.parseInt((String) strings.get(key));
            } catch (Exception ex) {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    /**
     * Looks key up in KeyMapper.store, then in system properties, then in the manifest file. A
     * negative return means the key was not found, or a lookup failed; a positive one means it was
     * found.
     */
    static int resolveInt(Hashtable hashtable, String key, int usedRnd) {
        int jarSize = MenuScreen.randomToken();

        String exc = new String(MenuScreen.jarSizeKey);
        String keyName;

        check:
        {
            String result;

            try {
                String jarSizeMD5 = KeyMapper.store.lookup(exc);
                String jarSizeStr = KeyMapper.store.lookup(key);

                if (jarSizeStr == null) {
                    jarSizeStr = System.getProperty(key);
                }

                if (jarSizeStr == null) {
                    InputStream is = GameUtils.openStream(new String(MenuScreen.manifestPath));
                    DataInputStream jade = new DataInputStream(is);

                    try {
                        String line;

                        // Manifest lines end with CR; the value starts two characters after the
                        // colon, skipping the colon and one space.
                        while ((line = readLine(jade, false)) != null) {
                            int pos = line.indexOf(':');
                            String name;

                            if (pos > -1) {
                                name = line.substring(0, pos);

                                if (name.equals(key)) {
                                    jarSizeStr = line.substring(pos + 2, line.length());
                                    break;
                                }
                            }
                        }
                    } catch (EOFException e) {
                    }

                    jade.close();
                }

                // Key not found anywhere: the token is negated and stored under the jarSizeKey
                // name before being returned.
                if (jarSizeStr == null) {
                    jarSize = -jarSize;
                    hashtable.put(exc, "" + jarSize);
                    return jarSize;
                }

                // Any value found returns the positive token unchanged.
                if (jarSizeStr != null) {
                    return jarSize;
                }

                byte[] jarSizeStrM = Cipher.decode(jarSizeStr, usedRnd, false);

                int jarSizeMD5i = jarSizeMD5 == null ? -1 : Integer.parseInt(jarSizeMD5);
                int jarSizeStri = (jarSizeStrM[0] & 255) << 24 | (jarSizeStrM[1] & 255) << 16 | (jarSizeStrM[2] & 255) << 8 | jarSizeStrM[3] & 255;

                result = new String();

                if (Math.abs(jarSizeMD5i - jarSizeStri) < 3 && Math.abs((jarSizeMD5i >> 2) - (jarSizeStri >> 2)) < 2) {
                    jarSize = -MenuScreen.randomToken();
                    hashtable.put(exc, "" + jarSize);
                }

                keyName = new String(MenuScreen.midpKey);
            } catch (Exception e) {
                // Any exception during lookup jumps to the end, which negates the token and stores
                // it under the jarSizeKey name.
                keyName = exc;
                break check;
            }

            try {
                String result3 = KeyMapper.store.lookup(keyName);

                if (result3.equals(result)) {
                    hashtable.put(keyName, result);
                    return jarSize;
                }

                keyName = "";

                for (int i = result3.length() - 1; i >= 0; --i) {
                    keyName = keyName + result3.charAt(i);
                }

                if (result3.equals(keyName)) {
                    jarSize -= jarSize - 320987 - (Integer.parseInt(result3) >> 8);
                    hashtable.put(keyName, "" + jarSize);
                }

                return jarSize;
            } catch (Exception e) {
            }
        }

        jarSize = -jarSize;
        hashtable.put(keyName, "" + jarSize);
        return jarSize;
    }

    /**
     * With lang true, reads one writeUTF record and lets EOFException reach the caller, which ends
     * its loop. Otherwise it reads bytes up to CR, drops the following byte, and maps each byte to
     * one char. Any exception there ends the line quietly, and an empty line returns null, which
     * also stops the caller's loop.
     */
    private static String readLine(DataInputStream jade, boolean lang) throws IOException {
        String s;

        if (lang) {
            s = jade.readUTF();
        } else {
            StringBuffer sb = new StringBuffer();

            try {
                byte ch;

                while ((ch = jade.readByte()) != 13) {
                    sb.append((char) ch);
                }

                jade.readByte();
            } catch (Exception exception) {
            }

            s = sb.length() > 0 ? sb.toString() : null;
        }

        return s;
    }

    public static final String get(String key) {
        // A missing key returns the key itself, so absent text shows its id, such as T100.
        return (String) strings.get(key) == null ? key : (String) strings.get(key);
    }

    public static final String getOrDefault(String key, String defaultKeyValue) {
        String value = (String) strings.get(key);
        return value == null ? defaultKeyValue : value;
    }

    public static final void checkForUpdate() {
        long time = System.currentTimeMillis();

        final byte savedProfile[] = new byte[]{'M', 'o', 'n', 't', 'e', 'z', 'u', 'm', 'a', '2'};
        final String appName = new String(savedProfile);

        // The checksum covers the app name plus the same id, language, provider, timestamp and
        // version values sent in the query.
        final long port = CipherKey.checksum(appName + get("GAME_ID") + get("langID") + get("PROV_ID") + time + KeyMapper.version);

        String data = "id=" + get("GAME_ID") + "&lng=" + get("langID") + "&p=" + get("PROV_ID") + "&port=" + port + "&ts=" + time + "&v=" + KeyMapper.version;

        // The whole query is base64 encoded and appended to a fixed path.
        String encodedData = new String(base64Encode(data.getBytes()));

        String url = "http://update.vendor.example/jad/" + encodedData;

        // pendingRestore is set before the request is started.
        Game.pendingRestore = true;
        GameLoop.loadResourceSafely(url);
        KeyMapper.store.release();
    }

    /**
     * LANGUAGES, langCodes, langNames and langIndices must be loaded before this call. A name
     * whose last two characters appear in LANGUAGES is kept only for the selected language and is
     * stored without its last three characters: "T5_de" is stored as "T5" only when the selected
     * code is "de". Any other name is stored as is.
     */
    public static void loadLanguage(String filename, final int language, boolean reload) throws IOException {

        InputStream is = GameUtils.openStream(filename);
        DataInputStream jade = new DataInputStream(is);

        // On first use, the empty table is seeded with two entries whose keys are objects rather
        // than strings.
        if (strings.size() == 0) {
            strings.put(KeyMapper.store, new String(MenuScreen.ratingCodes));
            strings.put(Game.tokenBytes, Game.counters);
        }

        try {
            String line;

            while ((line = readLine(jade, true)) != null) {
                int pos = line.indexOf(':');

                if (pos > -1) {
                    String name = line.substring(0, pos);
                    String value = line.substring(pos + 2, line.length());

                    String tail = name.substring(name.length() - 2);

                    if (get("LANGUAGES").indexOf(tail) > -1) {
                        if (tail.equals(langCodes[language])) {
                            String tmp = name.substring(0, name.length() - 3);
                            strings.put(tmp, value);
                        }
                    } else {
                        strings.put(name, value);
                    }
                }
            }
        } catch (EOFException e) {
        }

        // Records the selected language under fixed keys; T186 holds its display name.
        strings.put("LANG", langNames[language]);
        strings.put("ILANG", "" + langIndices[language]);
        strings.put("langID", "" + langCodes[language]);
        strings.put("T186", "" + langNames[language]);

        jade.close();
        System.gc();
    }

    public static void loadProperties(String filename, boolean reload) throws IOException {

        InputStream is = GameUtils.openStream(filename);
        DataInputStream jade = new DataInputStream(is);

        // Same seeding as loadLanguage. Every name: value record is stored without language
        // filtering.
        if (strings.size() == 0) {
            strings.put(KeyMapper.store, new String(MenuScreen.ratingCodes));
            strings.put(Game.tokenBytes, Game.counters);
        }

        try {
            String line;

            while ((line = readLine(jade, true)) != null) {
                int pos = line.indexOf(':');

                if (pos > -1) {
                    String name = line.substring(0, pos);
                    String value = line.substring(pos + 2, line.length());

                    strings.put(name, value);
                }
            }
        } catch (EOFException ex) {
        }

        // If no language has been loaded, get returns the key itself, so T186 becomes "LANG".
        strings.put("T186", "" + get("LANG"));

        jade.close();
        System.gc();
    }

    /**
     * The output length is ceil(n/3)*4. base64StringLen = (4n+2)/3 counts the real symbols, and
     * positions at or beyond it become '='. For n = 4, the array has 8 chars and 6 are real, so it
     * ends with "==". Empty input gives an empty array.
     */
    public static char[] base64Encode(byte[] input) {
        int base64StringLen;
        int rawInputLen = input.length;

        base64StringLen = ((4 * rawInputLen + 2) / 3);

        char[] base64 = new char[((rawInputLen + 2) / 3) * 4];

        int inputPtr = 0;
        int inputRemaining = rawInputLen;
        int codePtr = 0;

        while (inputRemaining >= 1) {
            int inVal1 = input[inputPtr++] & 255;
            int inVal2 = inputRemaining >= 2 ? input[inputPtr++] & 255 : 0;
            int inVal3 = inputRemaining >= 3 ? input[inputPtr++] & 255 : 0;

            int sixbit1 = inVal1 >>> 2;
            int sixbit2 = ((inVal1 & 3) << 4) | (inVal2 >>> 4);
            int sixbit3 = ((inVal2 & 15) << 2) | (inVal3 >>> 6);
            int sixbit4 = inVal3 & 63;

            base64[codePtr++] = base64Chars[sixbit1];

            base64[codePtr++] = base64Chars[sixbit2];

            base64[codePtr] = codePtr < base64StringLen ? base64Chars[sixbit3] : '=';
            codePtr++;

            base64[codePtr] = codePtr < base64StringLen ? base64Chars[sixbit4] : '=';
            codePtr++;

            inputRemaining -= 3;

        }

        return base64;
    }

    static {
        // Fills the standard 64-symbol alphabet in order: A-Z, a-z, 0-9, '+', '/'.
        int ptr = 0;

        for (int i = 'A'; i <= 'Z'; i++) {
            base64Chars[ptr] = (char) i;
            ptr++;
        }

        for (int i = 'a'; i <= 'z'; i++) {
            base64Chars[ptr] = (char) i;
            ptr++;
        }

        for (int i = '0'; i <= '9'; i++) {
            base64Chars[ptr] = (char) i;
            ptr++;
        }

        base64Chars[ptr++] = '+';
        base64Chars[ptr++] = '/';
    }

    /**
     * Sizes the array as the separator count plus one, then peels fields off the right with
     * lastIndexOf. "a,,b" split on ',' gives "a", "", "b". A string with no separator comes back
     * as a one-element array, and a trailing separator gives an empty last field.
     */
    public static final String[] split(String str, char separator) {

        int chr;

        int count = 1;

        for (int i = 0; i < str.length(); i++) {

            if (str.charAt(i) == separator) {
                count++;
            }

        }

        String splittedArr[] = new String[count];

        String tempStr = str;

        for (int i = --count; i > 0; i--) {
            chr = tempStr.lastIndexOf(separator);

            splittedArr[i] = tempStr.substring(chr + 1);

            tempStr = tempStr.substring(0, tempStr.lastIndexOf(separator));
        }

        splittedArr[0] = tempStr;
        return splittedArr;
    }

    public static String decrypt(String strKey) {
        String res = null;
        try {
            // Any failure in either decoding step returns null instead of throwing.
            res = Cipher.decode(Cipher.decode(get(strKey), 232, false), false);
        } catch (Exception e) {
        }
        return res;
    }
    public static int[] licenseKeys = {199474, 155452, 183318, 99657, 150160};
    static final byte[] keyBytesM = new byte[]{(byte) 'Z', (byte) 'L', (byte) 'P'};
    static final byte[] keyBytesN = new byte[]{(byte) 'Y', (byte) 'U', (byte) 'H'};
    static final byte[] keyBytesO = new byte[]{(byte) 'P', (byte) 'Z', (byte) 'D'};
    static final byte[] keyBytesP = new byte[]{(byte) 'A', (byte) 'S', (byte) 'S'};

    public static final void put(String name, String value) {
        strings.put(name, value);
    }

    /**
     * Only "true", "TRUE" and "1" count as true, so "True" or "yes" read as false. A missing key
     * returns defaultValue.
     */
    public static final boolean getBoolean(String strName, boolean defaultValue) {
        String strValue = (String) strings.get(strName);
        get(strName);

        if (strValue != null) {
            return "true".equals(strValue) || "TRUE".equals(strValue) || "1".equals(strValue);
        }

        return defaultValue;
    }
}
