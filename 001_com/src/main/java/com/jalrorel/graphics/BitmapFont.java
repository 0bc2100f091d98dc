/*
 * Loads a bitmap font from numbered resource sheets, each pairing a glyph table with a packed
 * image set, then measures and draws strings glyph by glyph with MIDP Graphics. load merges every
 * sheet's glyphs into three parallel arrays (chars, glyphImages, glyphMetrics), sorts them
 * together by character, and records where the fixed ASCII and Cyrillic runs start and end.
 * indexOf uses those recorded positions for direct lookups and falls back to a binary search over
 * the sorted chars. Both getStringWidth and drawString depend on it, so the three arrays must stay
 * sorted and aligned index for index.
 */
package com.jalrorel.graphics;

import com.jalrorel.game.engine.screen.util.TextUtils2;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    static int[] scratch = new int[100];

    private static char escapeChar = '^';

    private static String escapeString = "" + escapeChar;

    /**
     * Sorted ascending by load; entry i belongs with glyphImages[i] and glyphMetrics[i].
     */
    private char[] chars;

    private Image[] glyphImages;

    /**
     * Three bytes per glyph: [0] and [1] are x and y offsets added to the pen position when
     * drawing, and [2] is the advance added after the glyph.
     */
    private byte[][] glyphMetrics;

    /**
     * Advance used for ' ', taken from the space entry of a glyph table; a space never gets an
     * entry in chars or an image.
     */
    public int spaceWidth;

    /**
     * Read as the byte after each glyph table, so the last sheet loaded sets it; drawString uses
     * it for baseline and bottom anchoring.
     */
    int ascent;

    public boolean loaded = false;
    
    /**
     * Sorted position of '!', or -1 if the font has none; indexOf assumes every character from '!'
     * to '@' follows it contiguously.
     */
    private int exclamationIndex = -1;

    private int atIndex = -1;

    /**
     * As for exclamationIndex, but for the run 'A' to 'Z', closed by upperZIndex.
     */
    private int upperAIndex = -1;

    private int upperZIndex = -1;

    /**
     * As for exclamationIndex, but for the run 'a' to 'z', closed by lowerZIndex.
     */
    private int lowerAIndex = -1;

    private int lowerZIndex = -1;

    /**
     * As for exclamationIndex, but for the run of 32 capitals U+0410 to U+042F.
     */
    private int cyrillicUpperAIndex = -1;

    private int cyrillicUpperYaIndex = -1;

    /**
     * As for exclamationIndex, but for the run of 32 lowercase letters U+0430 to U+044F.
     */
    private int cyrillicLowerAIndex = -1;

    private int cyrillicLowerYaIndex = -1;
    
    /**
     * Reads sheets resName0, resName1, ... until one is missing. For each number it tries ".dat"
     * first, and if that is missing and datOnly is false it switches to ".dti" for this number and
     * every later one. Returns null if reading a glyph table throws; if no sheet is found at all,
     * the font comes back with empty arrays.
     */
    public static BitmapFont load(String resName, int hueTint, int satAdjustment, int vibAdjustment, boolean absolute, boolean datOnly) {
        BitmapFont font = new BitmapFont();
        Vector glyphImages = new Vector();
        Vector glyphMetrics = new Vector();

        // Set once an 'I' or 'i' has been seen in any sheet; later copies are renamed to 0xFFFF,
        // so lookups find the first one.
        boolean capitalI = false;
        boolean lowercaseI = false;

        boolean done = false;
        int fontSheetNum = 0;
        String glyphChars = "";

        boolean indexedResources = false;
        InputStream fontSheetStream;

        while (!done)
        {
            String fontSheetName = resName + fontSheetNum;
            
            if (!indexedResources)
                fontSheetStream = TextUtils2.openResource(fontSheetName + ".dat");
            else
                fontSheetStream = TextUtils2.openResource(fontSheetName + ".dti");
                
            if (fontSheetStream == null)
            {
                if (!indexedResources && !datOnly)
                {
                    // Retries the same sheet number with the other extension; indexedResources is
                    // never reset afterwards.
                    indexedResources = true;
                    continue;
                } else if (fontSheetNum == 0)
                {
                    System.out.print("Font not found: " + fontSheetName + "\n");
                    done = true;
                } else
                    done = true;
                continue;
            }
                
            int fontGlyphCount;
            byte[][] glyphMetricTable;
            char[] glyphTableChars;
            try
            {
                DataInputStream din = new DataInputStream(fontSheetStream);

                // Table layout: an unsigned glyph count, then per glyph a char and three metric
                // bytes, then one ascent byte.
                fontGlyphCount = din.readByte() & 0xFF;

                glyphTableChars = new char[fontGlyphCount];
                int[] dims = new int[]{fontGlyphCount, 3};
                glyphMetricTable = (byte[][]) Array.newInstance(byte.class, dims);
                for (int i = 0; i < fontGlyphCount; i++)
                {
                    // Glyphs from ".dti" tables are moved into 0xFF00..0xFFFF, the range reached
                    // by the '_' escape; for example '1' (0x31) becomes 0xFF31.
                    if (indexedResources)
                        glyphTableChars[i] = (char)(0xFF00 | din.readChar());
                    else
                        glyphTableChars[i] = din.readChar();

                    if (capitalI)
                    {
                        if (glyphTableChars[i] == 'I')
                            glyphTableChars[i] = (char)0xFFFF;
                    } else
                    {
                        if (glyphTableChars[i] == 'I')
                            capitalI = true;
                    }

                    if (lowercaseI)
                    {
                        if (glyphTableChars[i] == 'i')
                            glyphTableChars[i] = (char)0xFFFF;
                    } else
                    {
                        if (glyphTableChars[i] == 'i')
                            lowercaseI = true;
                    }

                    glyphMetricTable[i][0] = din.readByte();
                    glyphMetricTable[i][1] = din.readByte();
                    glyphMetricTable[i][2] = din.readByte();
                }
                font.ascent = din.readByte();
                din.close();
            } catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }

            // Frame i of the ".pak" set is used as the image of glyph i in the table just read.
            fontSheetStream = TextUtils2.openResource(fontSheetName + ".pak");
            PngFrameSet frameSet = new PngFrameSet(fontSheetStream);

            // Apply the color transform to the entire font
            if (hueTint != 0 || satAdjustment != 0 || vibAdjustment != 0 || !absolute)
                frameSet.applyTint(hueTint, satAdjustment, vibAdjustment, absolute);

            for (int i = 0; i < fontGlyphCount; i++)
            {
                // Space glyphs are left out of the lookup arrays; only their advance is kept.
                if (glyphTableChars[i] != ' ')
                {
                    glyphChars += glyphTableChars[i];
                    glyphMetrics.addElement(glyphMetricTable[i]);
                    glyphImages.addElement(frameSet.images[i]);
                } else
                    font.spaceWidth = glyphMetricTable[i][2];
            }

            ++fontSheetNum;
            try
            {
                fontSheetStream.close();
            }
            catch (Exception e) {}

            frameSet.images = null; // Make sure we don't hold references to all of the images after we've created individuals
        }

        int glyphCount = glyphChars.length();
        font.chars = new char[glyphCount];

        glyphChars.getChars(0, glyphCount, font.chars, 0);

        font.glyphImages = new Image[glyphImages.size()];
        glyphImages.copyInto(font.glyphImages);

        font.glyphMetrics = new byte[glyphMetrics.size()][];
        glyphMetrics.copyInto(font.glyphMetrics);

        // Selection sort of the glyphs by character, recording where the known ranges start and end
        for (int i = 0; i < glyphCount; i++)
        {
            // Finds the smallest char from i onward, then swaps all three arrays together so
            // images and metrics stay with their characters.
            char v = font.chars[i];
            int vi = i;
            for (int j = i + 1; j < glyphCount; j++)
                if (v > font.chars[j])
                {
                    v = font.chars[j];
                    vi = j;
                }
            if (i != vi)
            {
                char tempC = font.chars[i];
                Image tempImg = font.glyphImages[i];
                byte[] tempMtx = font.glyphMetrics[i];

                font.chars[i] = font.chars[vi];
                font.glyphImages[i] = font.glyphImages[vi];
                font.glyphMetrics[i] = font.glyphMetrics[vi];

                font.chars[vi] = tempC;
                font.glyphImages[vi] = tempImg;
                font.glyphMetrics[vi] = tempMtx;
            }

            // chars[i] is final after the swap, so the recorded value is a sorted index; for
            // example, if '!' lands at 3, indexOf('#') returns 5 without searching.
            switch (font.chars[i])
            {
            case '!':
                font.exclamationIndex = i;
                break;
            case '@':
                font.atIndex = i;
                break;
            case 'A':
                font.upperAIndex = i;
                break;
            case 'Z':
                font.upperZIndex = i;
                break;
            case 'a':
                font.lowerAIndex = i;
                break;
            case 'z':
                font.lowerZIndex = i;
                break;
            case 'А':
                font.cyrillicUpperAIndex = i;
                break;
            case 'Я':
                font.cyrillicUpperYaIndex = i;
                break;
            case 'а':
                font.cyrillicLowerAIndex = i;
                break;
            case 'я':
                font.cyrillicLowerYaIndex = i;
                break;
            default:
                break;
            }
        }

        return font;
    }

    public int getAscent() {
        return ascent;
    }

    /**
     * True for any stored char, including escaped ones in the 0xFF00 range.
     */
    public boolean hasGlyph(char name) {
        int index = indexOf(name);
        return index != -1;
    }

    // Direct lookup for the contiguous ASCII and Cyrillic ranges, binary search for the rest
    private int indexOf(char name) {

        // The bounds start at all glyphs. Each range that exists either answers directly or moves
        // one bound: below it sets last just before its start, above it sets first just after its
        // end. Later ranges overwrite bounds set by earlier ones. Example: with upperAIndex 40,
        // 'C' returns 42.
        int first = 0;
        int last = chars.length - 1;

        if (exclamationIndex != -1) {
            if (name >= '!' && name <= '@') {
                return exclamationIndex + (name - '!');
            }

            if (name < '!') {
                last = exclamationIndex - 1;
            } else {
                first = atIndex + 1;
            }
        }

        if (upperAIndex != -1) {
            if (name >= 'A' && name <= 'Z') {
                return upperAIndex + (name - 'A');
            }

            if (name < 'A') {
                last = upperAIndex - 1;
            } else {
                first = upperZIndex + 1;
            }
        }

        if (lowerAIndex != -1) {
            if (name >= 'a' && name <= 'z') {
                return lowerAIndex + (name - 'a');
            }

            if (name < 'a') {
                last = lowerAIndex - 1;
            } else {
                first = lowerZIndex + 1;
            }
        }

        if (cyrillicUpperAIndex != -1) {
            if (name >= 'А' && name <= 'Я') {
                return cyrillicUpperAIndex + (name - 'А');
            }

            if (name < 'А') {
                last = cyrillicUpperAIndex - 1;
            } else {
                first = cyrillicUpperYaIndex + 1;
            }
        }

        if (cyrillicLowerAIndex != -1) {
            if (name >= 'а' && name <= 'я') {
                return cyrillicLowerAIndex + (name - 'а');
            }

            if (name < 'а') {
                last = cyrillicLowerAIndex - 1;
            } else {
                first = cyrillicLowerYaIndex + 1;
            }
        }

        if (first > last) {
            return -1;
        }

        // The loop below ends by testing only chars[first], so the top bound is checked here.
        if (chars[last] == name)
            return last;

        // Halves the interval until first and last are adjacent; a hit collapses both to middle,
        // so the test after the loop sees it.
        while ( ( last - first) > 1)
        {
            int middle = ( ( last + first) >> 1 );
            int c = chars[ middle ];
            if ( c > name)
                last = middle;
            else if ( c < name)
                first = middle;
            else
                last = first = middle;
        }

        if ( name == chars[ first ] )
            return first;
        else
            return -1;
    }

    /**
     * Sums glyph advances plus spaceWidth per space; characters with no glyph add nothing.
     */
    public int getStringWidth(String theString) {
        int xPos = 0;
        int spaceWidth = this.spaceWidth;


        for (int i = 0; i < theString.length(); i++) {
            char ch = theString.charAt(i);
            if (ch == ' ') {
                xPos += spaceWidth;
            }
            // '_' consumes the next character and looks it up in the 0xFF00 range, so a '_' must
            // be followed by another character.
            if (ch == '_') {
                ch = theString.charAt(++i);
                ch = (char) (0xFF00 | (int) ch);
            }
            int idx = indexOf(ch);
            if (idx != -1) {
                xPos += glyphMetrics[idx][2];
            }
        }
        return xPos;
    }

    /**
     * Anchor bits follow MIDP Graphics: 1 HCENTER, 8 RIGHT, 0x40 BASELINE, 0x20 BOTTOM; left and
     * top need no shift. Example: width 50 at x 100 with HCENTER starts drawing at 75.
     */
    public void drawString(Graphics g, String theString, int xPos, int yPos, int anchor) {

        // Horizontal center
        if (( anchor & 1) == 1 ) {
            xPos -= (getStringWidth(theString) >> 1);
        }

        // Right
        if ( ( anchor & 8 ) == 8 )
        {
            xPos -= getStringWidth(theString);
        }

        // Baseline
        if ( ( anchor & 0x40 ) == 64 )
        {
            // Baseline is taken as half the ascent above yPos.
            yPos -= getAscent() >> 1;
        }

        // Bottom
        if (( anchor & 0x20) == 32) {
            yPos -= getAscent();
        }

        int spaceWidth = this.spaceWidth;

        for (int i = 0; i < theString.length(); i++)
        {
            char ch = theString.charAt(i);
            // No glyph is stored for a space, so indexOf finds nothing and only spaceWidth moves
            // the pen.
            if (ch == ' ')
                xPos += spaceWidth;

            if (ch == '_') {
                ch = theString.charAt(++i);
                ch = (char) (0xFF00 | (int) ch);
            }

            int idx = indexOf(ch);

            if (idx != -1)
            {
                // Anchor 20 is TOP|LEFT, so the metric offsets place each glyph's top-left corner
                // relative to the pen.
                g.drawImage( glyphImages[ idx ], glyphMetrics[ idx ][ 0 ] + xPos, glyphMetrics[ idx ][ 1 ] + yPos, 20);

                xPos += glyphMetrics[ idx ][ 2 ];
            }

        }

    }
}
