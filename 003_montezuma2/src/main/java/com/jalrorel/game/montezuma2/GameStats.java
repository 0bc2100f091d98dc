/*
 * Keeps six long counters and a user id in memory, persists them as one record, and turns them
 * into a query-string fragment. load() must run first: it enables counting and either creates the
 * record with a time-based id or reads it back; any failure there leaves counting disabled.
 * increment() changes only memory. The record is written by save(), which runs through shutdown(),
 * after which counting stays off.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Usage counters kept in the "st_data" record store and reported as query parameters.
 */
public final class GameStats {
    private static long userId;
    private static char[] hexDigits;
    private static long[] counters;
    private static boolean enabled;

    /**
     * Skips zero counters and joins the rest as index|value pairs separated by semicolons. With
     * counters {0,3,0,1,0,0} and game 7, the result is "&game_id=7&uid=" plus the id plus
     * "&st_v=1&st_val=1%7C3%3B3%7C1". It returns null when disabled or when every counter is zero.
     */
    public static final String buildQuery(int gameId) {
        if (!enabled) {
            return null;
        }
        String params = "&game_id=" + gameId + "&uid=" + userId + "&st_v=1&st_val=";
        String data = "";
        for (int i = 0; i < counters.length; i++) {
            if (counters[i] > 0L) {
                data = data + i + "|" + counters[i] + ";";
            }
        }
        if (data.length() > 0) {
            // Removes the trailing semicolon the loop leaves after the last pair.
            data = data.substring(0, data.length() - 1);
        }
        if (data.length() <= 0) {
            return null;
        }
        return params + urlEncode(data);
    }

    // Form-encodes the UTF-8 bytes of the string.
    private static String urlEncode(String str) {
        StringBuffer encoded = new StringBuffer();
        byte[] bytes = toUtf8Bytes(str);
        for (int i = 0; i < bytes.length; ) {
            byte b = bytes[i++];
            // ASCII letters, digits and the characters . - * _ ! pass through unchanged. A space
            // becomes + and every other byte becomes %XX, so "a b|c" encodes to a+b%7Cc.
            if (((b < 97 || b > 122) && ((b < 65 || b > 90) && ((b < 48 || b > 57) && b != 46 && b != 45 && b != 42 && b != 95 && b != 33)))) {
                if (b == 32) {
                    encoded.append('+');
                } else if (b < 128) {
                    appendHexEscape(b, encoded);
                } else if (b < 224) {
                    appendHexEscape(b, encoded);
                    appendHexEscape(bytes[i++], encoded);
                } else if (b < 240) {
                    appendHexEscape(b, encoded);
                    appendHexEscape(bytes[i++], encoded);
                    appendHexEscape(bytes[i++], encoded);
                }
            } else {
                encoded.append((char) b);
            }
        }
        return encoded.toString();
    }

    /**
     * Masking the nibbles means a negative byte such as 0xC3 (-61) still yields %C3.
     */
    private static void appendHexEscape(int value, StringBuffer buffer) {
        buffer.append('%');
        buffer.append(hexDigits[(value & 240) >> 4]);
        buffer.append(hexDigits[value & 15]);
    }

    // Modified UTF-8: the NUL character is written as two bytes.
    private static byte[] toUtf8Bytes(String text) {
        // The first pass sizes the array exactly: 1 byte for 1..127, 3 bytes above 2047, and 2
        // bytes for the rest, including 0.
        int textLength = text.length();
        int bytesLength = 0;
        for (int i = 0; i < textLength; i++) {
            char c = text.charAt(i);
            if (c >= 1 && c <= 127) {
                bytesLength++;
            } else if (c > 2047) {
                bytesLength += 3;
            } else {
                bytesLength += 2;
            }
        }
        byte[] bytes = new byte[bytesLength];
        int offset = 0;
        // For example, é (233) encodes as 0xC3 0xA9, computed as 192 | (233 >> 6) and 128 | (233 &
        // 63).
        for (int i = 0; i < textLength; i++) {
            char c = text.charAt(i);
            if (c >= 1 && c <= 127) {
                bytes[offset++] = (byte) c;
            } else if (c == 0 || (c >= 128 && c <= 2047)) {
                bytes[offset++] = (byte) (192 | (c >> 6 & 31));
                bytes[offset++] = (byte) (128 | (c & 63));
            } else {
                bytes[offset++] = (byte) (224 | (c >> 12 & 15));
                bytes[offset++] = (byte) (128 | (c >> 6 & 63));
                bytes[offset++] = (byte) (128 | (c & 63));
            }
        }
        return bytes;
    }

    public static final void load() {
        enabled = true;
        try {
            RecordStorage store = RecordStorage.open("st_data", true);
            // A fresh store gets a time-based user id and zeroed counters, written at once.
            if (store.getCount() == 0) {
                userId = System.currentTimeMillis();
                save();
                return;
            }
        } catch (Exception e) {
            enabled = false;
            e.printStackTrace();
        }
        try {
            RecordStorage store = RecordStorage.open("st_data", true);
            // The record holds the user id followed by the six counters: 56 bytes in the order
            // save() writes them. A shorter record throws while reading, which disables counting.
            if (store.getCount() != 0) {
                byte[] data = store.readFirst(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                userId = dis.readLong();
                for (int i = 0; i < counters.length; i++) {
                    counters[i] = dis.readLong();
                }
                dis.close();
            }
        } catch (Exception e) {
            enabled = false;
            e.printStackTrace();
        }
    }

    private static final void save() {
        try {
            RecordStorage store = RecordStorage.open("st_data", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeLong(userId);
            for (int i = 0; i < counters.length; i++) {
                dos.writeLong(counters[i]);
            }
            dos.close();
            byte[] data = baos.toByteArray();
            // Record 1 is overwritten once it exists, so the store keeps a single record. Errors
            // are only printed and leave enabled unchanged.
            if (store.getCount() != 0) {
                store.overwriteFirst(1, data, 0, data.length);
            } else {
                store.append(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the counters before disabling, so later increments are ignored until load() runs
     * again.
     */
    public static final void shutdown() {
        save();
        enabled = false;
    }

    public static final void increment(int index) {
        // Out-of-range indices and calls made while disabled are ignored.
        if (enabled && index >= 0 && index < counters.length) {
            counters[index]++;
        }
    }

    static {
        // userId stays -1 until load() sets it.
        userId = -1L;
        hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        counters = new long[6];
        enabled = false;
    }
}
