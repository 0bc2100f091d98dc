/*
 * Static helpers for text layout, geometry tests, image scaling and stream reading. wrapText is
 * the main text path: it splits on newlines and spaces with split, measures with a TextRenderer
 * and joins lines with newlines, while countLines and longestLine size such text. WindowHost uses
 * rectContains for hit tests, and OrderedMap.putAt checks its index with inRange.
 */
package com.jalrorel.game.engine.screen.util;

import com.jalrorel.graphics.GImage;
import com.jalrorel.game.engine.screen.graphics.text.TextRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.AppCtrl;

public class TextUtils2 {
    public static boolean containsNewline(String text) {
        return text.indexOf("\n") != -1;
    }

    public static int countLines(String text) {
        // Empty text gives 0, otherwise newlines plus one, so "a\n" counts 2 because of the empty
        // last line.
        int count = text.length() > 0 ? 1 : 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    public static String longestLine(String text) {
        // Without a newline the text comes back whole; "ab\ncde" gives "cde", and on a tie the
        // first line wins.
        if (containsNewline(text)) {
            int maxLen = 0;
            String currentLine = "";
            String longestLine = "";
            int currentLen = 0;
            int i = 0;
            while (i < text.length()) {
                if (text.charAt(i) == '\n') {
                    if (currentLen > maxLen) {
                        longestLine = currentLine;
                    } else {
                        // Raising currentLen to maxLen here means the following maxLen =
                        // currentLen keeps the previous maximum when this line was not longer.
                        currentLen = maxLen;
                    }
                    currentLine = "";
                    maxLen = currentLen;
                    currentLen = 0;
                } else {
                    currentLine = currentLine + text.charAt(i);
                    currentLen++;
                }
                i++;
            }
            if (currentLen > maxLen) {
                longestLine = currentLine;
            }
            text = longestLine;
        }
        return text;
    }

    public static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public static boolean rangesOverlap(int aStart, int aEnd, int bStart, int bEnd) {
        // Ends are inclusive, with each start not above its end: [0,5] and [5,9] overlap, [0,4]
        // and [5,9] do not.
        return aStart >= bStart && aStart <= bEnd || aEnd >= bStart && aEnd <= bEnd || bStart >= aStart && bStart <= aEnd || bEnd >= aStart && bEnd <= aEnd;
    }

    public static boolean rectContains(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        // Left and top edges are inside, right and bottom are not: a rectangle 10 wide at 0
        // contains x 9 but not 10.
        return x >= rectX && y >= rectY && x < rectX + rectW && y < rectY + rectH;
    }

    // Nearest-neighbour scaling using integer steps and remainders.
    public static GImage scaleImage(GImage source, int destWidth, int destHeight) {
        GImage result = null;
        // A null source or a non-positive target size returns null.
        if (!(source == null || destWidth <= 0 || destHeight <= 0)) {
            int[] src = source.getPixels(0, 0, -1, -1);
            int[] dst = new int[(destWidth * destHeight)];
            int dstPtr = 0;
            int srcPtr = 0;
            int stretchThreshold = 0;
            // Each output pixel moves srcPtr by wfrac, and wrem builds up in i; each time i
            // reaches destWidth one extra column is skipped, so a row always advances exactly one
            // source width. Example: width 5 to 2 gives wfrac 2, wrem 1, picks columns 0 and 2 and
            // ends at srcPtr 5.
            int wfrac = source.getWidth() / destWidth;
            int wrem = source.getWidth() % destWidth;
            int y = destHeight;
            int i;
            while (y > 0) {
                i = 0;
                for (int x = destWidth; x > 0; x--) {
                    dstPtr++;
                    dst[dstPtr - 1] = src[srcPtr];
                    srcPtr += wfrac;
                    i += wrem;
                    if (i >= destWidth) {
                        i -= destWidth;
                        srcPtr++;
                    }
                }
                // Rows step the same way, with stretchThreshold carrying the remainder across
                // rows. Example: height 6 to 4 gives a ratio of 1 and a remainder of 2, picking
                // source rows 0, 1, 3 and 4.
                srcPtr += (source.getHeight() / destHeight) * source.getWidth() - source.getWidth();
                stretchThreshold += source.getHeight() % destHeight;
                if (stretchThreshold >= destHeight) {
                    stretchThreshold -= destHeight;
                    srcPtr += source.getWidth();
                }
                y--;
            }
            result = GImage.fromRgb(destWidth, destHeight, dst);
        }
        return result;
    }

    public static Vector split(String text, String delimiter) {
        int start = 0;
        int pos = 0;
        Vector list = new Vector();
        // Empty pieces between adjacent delimiters are kept, a trailing delimiter adds none and
        // empty text gives an empty Vector: "a,,b," splits into a, "", b.
        while (pos != -1 && start < text.length()) {
            pos = text.indexOf(delimiter, start);
            if (pos != -1) {
                list.addElement(new String(text.substring(start, pos)));
                start = pos + delimiter.length();
            } else {
                list.addElement(new String(text.substring(start)));
            }
        }
        return list;
    }

    // Words wider than maxWidth (3+ chars) are hyphenated, then words are packed into lines.
    public static String wrapText(String text, int maxWidth, TextRenderer f) {
        Vector lines = split(text, "\n");
        Vector wrapped = new Vector();
        Enumeration e = lines.elements();
        while (e.hasMoreElements()) {
            String line = (String) e.nextElement();
            if (line.length() == 0) {
                wrapped.addElement("");
            } else {
                Vector words = split(line, " ");
                int i = 0;
                while (i < words.size()) {
                    String word = (String) words.elementAt(i);
                    // The word becomes its longest fitting prefix plus "-", and the rest is
                    // inserted right after it, so the loop meets the rest next and splits it again
                    // if needed. Example: if four characters fit, "abcdefghij" becomes "abcd-",
                    // "efgh-", "ij".
                    if (f.getStringWidth(word) > maxWidth && word.length() >= 3) {
                        String temp = "";
                        for (int j = 0; j < word.length(); j++) {
                            if (f.getStringWidth(temp + word.charAt(j)) > maxWidth) {
                                words.setElementAt(temp + "-", i);
                                if (i == words.size() - 1) {
                                    words.addElement(word.substring(j, word.length()));
                                } else {
                                    words.insertElementAt(word.substring(j, word.length()), i + 1);
                                }
                                break;
                            } else {
                                temp = temp + word.charAt(j);
                            }
                        }
                    }
                    i++;
                }
                Enumeration elements = words.elements();
                String buffer = "";
                while (elements.hasMoreElements()) {
                    String next = (String) elements.nextElement();
                    // buffer is the current line: a word joins it with a space while the whole
                    // still fits, otherwise buffer is emitted and the word, still carrying its
                    // leading space, starts the next line, which the final trim strips.
                    if (buffer.trim().length() > 0) {
                        next = " " + next;
                        if (f.getStringWidth(buffer + next) > maxWidth) {
                            wrapped.addElement(buffer);
                        } else {
                            next = buffer + next;
                        }
                        buffer = next;
                    } else {
                        buffer = next;
                    }
                }
                if (buffer.length() > 0) {
                    wrapped.addElement(buffer);
                }
            }
        }
        String result = "";
        e = wrapped.elements();
        while (e.hasMoreElements()) {
            // Every line is trimmed, lines are joined by "\n" with none at the end, and empty
            // source lines stay as empty lines.
            result = result + ((String) e.nextElement()).trim();
            if (e.hasMoreElements()) {
                result = result + "\n";
            }
        }
        return result;
    }

    public static byte[] readFully(InputStream reader) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] raw = new byte[1024];
        while (true) {
            // Reads in 1024-byte chunks until read returns -1; the stream is left open.
            int size = reader.read(raw);
            if (size == -1) {
                return buffer.toByteArray();
            }
            buffer.write(raw, 0, size);
        }
    }

    public static InputStream openResource(String path) {
        return AppCtrl.a(path);
    }
}
