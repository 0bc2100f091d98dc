package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Holds the loaded string table and global setting flags. Lookups through get fall back to the key
 * itself, so a missing entry shows its key as text.
 */
public final class LocalizedStrings {

    
    public static String[] languageCodes = null;
    public static String[] languageNames = null;
    public static int[] languageIds = null;

    
    
    public static boolean debugMode = false;

    
    public static boolean fullScreen = false;

    
    public static boolean musicOn = false;
    public static boolean soundOn = false;
    
    public static boolean vibrateOn = false;

    
    public static boolean cheatsOn  = false;

    public static boolean updateChecked = false;

    
    public static int langIndex = 0;

    public static Hashtable strings = new Hashtable();
    private static char[] base64Chars = new char[64];

    public static int[] checkValues = new int[]{199474, 155452, 183318, 99657, 150160};

    static final byte[] firstCode  = new byte[]{90, 76, 80};
    static final byte[] secondCode = new byte[]{89, 85, 72};
    static final byte[] thirdCode  = new byte[]{80, 90, 68};
    static final byte[] fourthCode = new byte[]{65, 83, 83};

    static {
        // Fills the standard base64 alphabet in order: 26 upper case, 26 lower case, 10 digits,
        // then '+' and '/'. That is exactly 64 entries, one per six-bit value.
        int idx = 0;
        for (char c = 'A'; c <= 'Z'; c++) { base64Chars[idx++] = c; }
        for (char c = 'a'; c <= 'z'; c++) { base64Chars[idx++] = c; }
        for (char c = '0'; c <= '9'; c++) { base64Chars[idx++] = c; }
        base64Chars[idx++] = '+';
        base64Chars[idx++] = '/';
    }

    /**
     * In UTF mode one readUTF record, with its two-byte length prefix, is one line. Otherwise
     * bytes are read up to '\r', and the byte after it is skipped as the '\n'. Each byte is cast
     * to char with sign extension, so bytes at 0x80 or above do not become Latin-1 characters.
     */
    public static final String readLine(DataInputStream is,
                                        boolean utf) throws IOException {
        if (utf) {
            return is.readUTF();
        }

        StringBuffer b = new StringBuffer();
        try {
            while (true) {
                byte c = is.readByte();
                if (c == '\r') { break; }
                b.append((char)c);
            }
            is.readByte();
        } catch(Exception e) { }
        // An empty line and end of stream both return null, so a blank line ends reading in every
        // caller.
        return (b.length() > 0) ? b.toString() : null;
    }

    /**
     * Parses "key: value" lines. The value starts two characters after the first colon, so exactly
     * one separator character is expected. A line that ends right at its colon throws
     * StringIndexOutOfBoundsException, which is not caught here.
     */
    public static void loadStrings(String fileName,
                                   boolean utf) throws IOException{
        InputStream is = Bootstrap.openStream(fileName);
        DataInputStream dis = new DataInputStream(is);
        // The two seed entries are added only while the table is empty, so later loads keep them
        // as they are.
        if (strings.size() == 0) {
            strings.put(Gamelet.instance, new String(MainMenu.bufferQ));
            strings.put(GameSession.sessionKey, GameSession.scoreCounters);
        }
        if (dis != null) {
            try {
                while (true) {
                    String line = readLine(dis, utf);
                    if (line == null) { break; }
                    int sepIndex = line.indexOf(':');
                    if (sepIndex > -1) {
                        String key = line.substring(0, sepIndex);
                        String value = line.substring(sepIndex+2, line.length());
                        strings.put(key, value);
                    }
                }
            } catch (EOFException e) { }
            // If no LANG entry exists, get returns "LANG", and that literal is stored.
            strings.put("T186", "" + get("LANG"));
            dis.close();
            System.gc();
        }
    }

    /**
     * A key whose last two characters appear in the LANGUAGES entry counts as per-language. Only
     * the entries for languageCodes[lang] are kept, with three characters stripped from the end,
     * so "TITLE_en" becomes "TITLE". Other keys are stored unchanged. LANGUAGES must already be
     * loaded, and lang must index all three language arrays. A key shorter than two characters
     * throws.
     */
    public static void loadLanguageStrings(String fileName, int lang,
                                           boolean utf) throws IOException {
        InputStream is = Bootstrap.openStream(fileName);
        DataInputStream dis = new DataInputStream(is);
        if (strings.size() == 0) {
            strings.put(Gamelet.instance, new String(MainMenu.bufferQ));
            strings.put(GameSession.sessionKey, GameSession.scoreCounters);
        }
        if (dis != null) {
            try {
                while (true) {
                    String line = readLine(dis, utf);
                    if (line == null) { break; }
                    int sepIndex = line.indexOf(':');
                    if (sepIndex > -1) {
                        String key = line.substring(0, sepIndex);
                        String value = line.substring(sepIndex + 2, line.length());
                        String lc = key.substring(key.length() - 2);
                        if (get("LANGUAGES").indexOf(lc) > -1) {
                            if (lc.equals(languageCodes[lang])) {
                                strings.put(key.substring(0, key.length() - 3), value);
                            }
                        } else {
                            strings.put(key, value);
                        }
                    }
                }
            } catch (EOFException e) { }

            // After parsing, the chosen language is published under fixed keys and the locale is
            // switched to match.
            strings.put("LANG", languageNames[lang]);
            strings.put("ILANG", "" + languageIds[lang]);
            strings.put("langID", "" + languageCodes[lang]);
            strings.put("T186", "" + languageNames[lang]);
            AppCtrl.updateLocale(new String(AppCtrl.langPrefix) + languageCodes[lang]);
            dis.close();
            System.gc();
        }
    }

    public static final String get(String key) {
        String result = (String)strings.get(key);
        return (result != null) ? result : key;
    }

    public static final String getOrDefault(String key, String deflt) {
        String result = (String)strings.get(key);
        return (result != null) ? result : deflt;
    }

    

    public static final void put(String key, String value) {
        strings.put(key, value);
    }

    /**
     * The default is returned both when the key is absent and when its value is not a decimal int.
     */
    public static final int getInt(String key, int deflt) {
        int    result = deflt;
        String sVal   = (String)strings.get(key);
        if (sVal != null) {
            try { result = Integer.parseInt(sVal); }
            catch(Exception e) { }
        }
        return result;
    }

    /**
     * Only "true", "TRUE" and "1" count as true, so "True" gives false. The default applies only
     * when the key is absent.
     */
    public static final boolean getBoolean(String key, boolean deflt) {
        String sVal = (String)strings.get(key);
        boolean result = (sVal != null) ? ("true".equals(sVal) ||
                                           "TRUE".equals(sVal) ||
                                           "1".equals(sVal)) : deflt;
        get(key);
        return result;
    }

    
    /**
     * Counts separators to size the array, then fills it from the end by cutting at the last
     * separator each time. "a,,b" gives {"a", "", "b"}. A trailing separator gives a trailing "".
     * An empty string gives {""}.
     */
    public static final String[] split(String str, char sep) {
        int count = 1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == sep) {
                count++;
            }
        }
        String[] result = new String[count];
        while (--count > 0) {
            result[count] = str.substring(str.lastIndexOf(sep) + 1);
            str = str.substring(0, str.lastIndexOf(sep));
        }
        result[0] = str;
        return result;
    }

    public static String encodeString(String s) {
        // getBytes uses the platform default charset.
        return new String(toBase64Chars(s.getBytes()));
    }

    
    public static char[] toBase64Chars(byte[] in) {
        return encodeBase64(in, in.length);
    }

    
    /**
     * olen is the count of significant output characters, and the output is rounded up to whole
     * 4-character groups. For len=4, olen=6 and the output has 8 characters ending in "==". For
     * len=5, olen=7 and there is one '='. For len=0 the result is empty. Only the first len bytes
     * are read.
     */
    public static char[] encodeBase64(byte[] buf, int len) {
        int olen = (len * 4 + 2) / 3;       
        char[] out = new char[((len + 2) / 3) * 4];

        for (int i = 0, index = 0; i < len; i += 3) {
            int i0 = buf[i] & 0xff;
            int i1 = ((i + 1) < len) ? buf[i + 1] & 0xff : 0;
            int i2 = ((i + 2) < len) ? buf[i + 2] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[index++] = base64Chars[o0];
            out[index++] = base64Chars[o1];
            // positions past the encoded length are padded
            out[index] = ((index < olen) ? base64Chars[o2] : '=');
            index++;
            out[index] = ((index < olen) ? base64Chars[o3] : '=');
            index++;
        }
        return out;
    }

    /**
     * The whole query string is base64-encoded into a single path segment. Unset entries are sent
     * as their key names, because get falls back to the key.
     */
    public static final void checkForUpdate() {

        String jn   = new String(new byte[]{
                'M', 'o', 'n', 't', 'e', 'z', 'u', 'm', 'a', '2'});

        long   ts   = System.currentTimeMillis();
        long   port = LicenseKeys.hash(
               jn + get("GAME_ID") + get("langID") + get("PROV_ID") +
               ts + Gamelet.gameVersion);

        String qs = get("GAME_ID");
        String qp = get("PROV_ID");
        String ql = get("langID");

        String uri = "http://update.publisher.example/" +
                     "jad/" + encodeString("id=" + qs +
                               "&lng=" + ql +
                               "&p=" + qp  +
                               "&port=" + port +
                               "&ts=" + ts +
                               "&v=" + Gamelet.gameVersion);

        // The session is suspended before the request and the app is paused afterwards.
        GameSession.inTransition = true;
        GameCanvas.checkFeature(uri);
        Gamelet.instance.setPaused(true);
    }

    /**
     * Looks for the key in the manifest, then the system properties, then the config file, and
     * stops at the first hit. If nothing is found, or anything throws, the negated offset is
     * stored under hashKey in the passed table and returned. If a value is found, the initial
     * offset is returned and nothing is stored.
     */
    static int resolveChecksum(Hashtable strings, String key, int nibble) {

        int randomSeed = MainMenu.nextRandomOffset();

        String hashKey = new String(MainMenu.bufferH);

        try {
            String hashKeyStr = Gamelet.instance.getManifestValue(hashKey);
            String hash       = Gamelet.instance.getManifestValue(key);
            if (hash == null) { hash = System.getProperty(key); }
            if (hash == null) { // try from config
                InputStream is = Bootstrap.openStream(new String(MainMenu.bufferL));

                DataInputStream dis = new DataInputStream(is);
                if (dis != null) {
                    try {
                        while (true) {
                            String line = readLine(dis, false);
                            if (line == null) { break; }
                            int sepIndex = line.indexOf(':');
                            if (sepIndex > -1) {
                                String k = line.substring(0, sepIndex);
                                if (k.equals(key)) {
                                    String value =
                                        line.substring(sepIndex+2, line.length());
                                    hash = value;
                                    break;
                                }
                            }
                        }
                    } catch (EOFException e) { }
                    dis.close();
                }
            }

            if (hash == null) {
                randomSeed = -randomSeed;
                strings.put(hashKey, "" + randomSeed);
            } else if (hash == null) {
                // never taken: a null hash is handled by the branch above
                byte[] bytes = Base64Codec.decode(hash, nibble, false);
                int num = (hashKeyStr==null)?-1:Integer.parseInt(hashKeyStr);
                int buf = (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 |
                          (bytes[2] & 0xff) << 8  | (bytes[3] & 0xff);
                String empty = new String();

                if (Math.abs(num - buf) < 3 &&
                    Math.abs((num >> 2) - (buf >> 2)) < 2) {
                    randomSeed = MainMenu.nextRandomOffset();
                    randomSeed = -randomSeed;
                    strings.put(hashKey, "" + randomSeed);
                }
                hashKey = new String(MainMenu.bufferJ);
                String hashKeyRev = Gamelet.instance.getManifestValue(hashKey);
                if (hashKeyRev.equals(empty)) {
                    strings.put(hashKey, empty);
                } else {
                    hashKey = "";
                    for (int i = hashKeyRev.length()-1; i >= 0; i--) {
                        hashKey = hashKey + hashKeyRev.charAt(i);
                    }
                    if (hashKeyRev.equals(hashKey)) {
                        randomSeed -= randomSeed - 320987 - (Integer.parseInt(hashKeyRev) >> 8);
                        strings.put(hashKey, "" + randomSeed);
                    }
                }
            }
        } catch (Exception e) {
            randomSeed = -randomSeed;
            strings.put(hashKey, "" + randomSeed);
        }
        return randomSeed;
    }

    /**
     * Returns each distinct character from the values, in first-seen order, skipping those in
     * excluded. Only lines whose key ends in lang are read, or all lines when lang is null. For
     * values "abca" with "b" excluded, the result is "ac". On an I/O error, the characters
     * collected so far are returned.
     */
    public static String collectCharsExcluding(String file,
                                               String excluded,
                                               String lang) {
        String result = "";
        try {
            InputStream is = Bootstrap.openStream(file);
            DataInputStream dis = new DataInputStream(is);
            if (dis != null) {
                try {
                    while (true) {
                        String line = readLine(dis, true);
                        if (line == null) { break; }
                        int sepIndex = line.indexOf(':');
                        if (sepIndex > -1) {
                            String key = line.substring(0, sepIndex);
                            String value = line.substring(sepIndex + 2, line.length());
                            String lc = key.substring(key.length() - 2);
                            if ((lang == null) || (lc.equals(lang))) {
                                for (int i = 0; i < value.length(); i++) {
                                    if ((excluded.indexOf(value.charAt(i)) < 0)
                                        && (result.indexOf(value.charAt(i)) < 0)) {
                                        result += value.charAt(i);
                                    }
                                }
                            }
                        }
                    }
                } catch (EOFException e) { }
                dis.close();
                System.gc();
            }
        } catch (IOException e) { }
        return result;
    }

}
