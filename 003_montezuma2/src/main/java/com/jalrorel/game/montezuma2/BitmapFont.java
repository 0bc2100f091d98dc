/*
 * Measures and draws text in one of two ways: through the shared system Font, or through glyph
 * strips that loadFont reads from a PNG and a data file. useFallback, Game.translated and
 * isValidCode decide which way a string takes. The bitmap path uses the arrays that loadFont
 * fills, and getHeight always reads glyphImages[0], so loadFont has to run before any measuring or
 * drawing. resolveKey is static and stands apart from the font state: it compares device
 * properties with a stored list and writes a signed value into the caller's table.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class BitmapFont {

    public boolean useFallback = false;
    private int fontCount = 0;
    private String[] charSets;
    private byte[][] charAdvances;
    private int[][] charWidths;
    private Sprite[] glyphImages;
    public int letterSpacing = 0;
    private int spaceWidth = 2;
    public int lineHeight = 2;
    public int shadowColor = 0;
    public int textColor = 0xffffff;

    public static int colorTitle = 15970321;
    public static int colorBlack = 0;
    public static int colorShadow = 3809026;
    public static int colorYellow = 16773120;
    public static int colorBlue = 5455129;
    public static int colorPink = 11310162;
    public static int colorWhite = 16777215;
    public static int colorGray = 2103299;

    /**
     * Compares the device property against the stored key list and records the
     * signed result in the given table.
     */
    static int resolveKey(ManifestSource source, Hashtable table, String key, int dataLength)
    {
        int license_value = Math.abs(MenuScreen.randomToken());
        // The limit is the token's magnitude capped at a quarter of Game.valueLimit. For example,
        // a token of -900 with a valueLimit of 2000 gives min(900, 500) = 500.
        int limit = Math.min(license_value, Game.valueLimit >> 2);

        String device_fingerprint;
        String device_manufacturer;
        String platformName;
        boolean matched = false;

        try {

            device_fingerprint = System.getProperty(new String(MenuScreen.platformKey));
            device_manufacturer = source.getProperty(new String(MenuScreen.versionKey));

            // The ManifestSource value is used when the system property is absent.
            if (device_fingerprint == null)
                device_fingerprint = device_manufacturer;

            String encrypted_license = (String) TextResources.strings.get(key);

            // With no entry stored under key, the negated limit is recorded under the platform
            // name and returned. A failure to store it is ignored.
            if (encrypted_license == null)
            {
                license_value = -limit;
                try {
                    table.put(new String(MenuScreen.platformKey), "" + license_value);
                } catch (Exception e) {
                }
                return license_value;
            }

            // Any entry that exists returns the positive limit at this point.
            if (encrypted_license != null)
                return limit;

            String[] license_parts = TextResources.split(new String(Cipher.decode(encrypted_license, dataLength, false)), '@');

            // Every part except the last is tried as a prefix of the fingerprint. If none matches,
            // every part is then tried as an exact match.
            for (int i = 0; i < license_parts.length - 1; i++)
                if (device_fingerprint.startsWith(license_parts[i]))
                {
                    matched = true;
                    break;
                }

            if (!matched)
            {
                for (int i = 0; i < license_parts.length; i++)
                {
                    if (license_parts[i].equals(device_fingerprint))
                    {
                        matched = true;
                        break;
                    }
                }
            }

            platformName = matched ? new String(MenuScreen.platformKey) : null;
        } catch (Exception e) {
            return limit;
        }

        // A match gives a negative value and no match gives a positive one.
        license_value = matched ? -limit : limit;

        try {
            if (matched)
                table.put(platformName, "" + license_value);

            // When the fingerprint equals the javaVersionKey property, a new random token is
            // returned and nothing is stored under the manufacturer.
            if (device_fingerprint.equals(source.getProperty(new String(MenuScreen.javaVersionKey))))
                return MenuScreen.randomToken();

            table.put(device_manufacturer, "" + license_value);
        } catch (Exception e) {
        }
        return license_value;
    }


    /**
     * Returns true only when every character is a digit or one of K / [ ] $ : X + and space, so an
     * empty string also passes. For example, "12:30" passes and "Ab" fails.
     */
    private static boolean isValidCode(String text) {

        for (int i = 0, l = text.length(); i < l; i++) {
            if ("0123456789K/[]$:X+ ".indexOf(text.charAt(i)) < 0) {
            return false;
            }
        }
    return true;
}

    public final int getHeight() {
        // When the system font may be used, the taller of the font and the glyph strip wins.
        // Otherwise only the strip height counts.
        return !useFallback && !Game.translated ? Math.max(Font.getInstance().getHeight(), glyphImages[0].getHeight()) : glyphImages[0].getHeight();
    }

    public final int getStringWidth(String text) {
        int width;
        // The system font measures the text only for strings that fail isValidCode.
        if (!useFallback && !Game.translated && !isValidCode(text)) {
            width = Font.getInstance().stringWidth(text);
        } else {
            width = 0;
            for (int i2 = 0; i2 < text.length(); i2++) {
                if (text.charAt(i2) == ' ' || text.charAt(i2) == '|') {
                    width += spaceWidth;
                } else {
                    // The character sets are searched in order and the first one that holds the
                    // character wins. A character found in no set adds no width.
                    for (int j1 = 0; j1 < fontCount; j1++) {
                        int l2 = charSets[j1].indexOf(text.charAt(i2));
                        if (l2 != -1) {
                            // For example, "12" with advances 5 and 6 and a letterSpacing of 1
                            // measures (5+1)+(6+1) = 13.
                            width += charAdvances[j1][l2] + letterSpacing;
                            break;
                        }
                    }
                }
            }
        }
        return width;
    }

    public final void drawString(String text, int x, int y, int anchor) {
        // A true flag selects the bitmap path, and false selects the system font.
        boolean flag = !useFallback && !Game.translated ? isValidCode(text) : true;
        Canvas2 gg = Game.getCanvas();
        if (!flag) {
            try
            {
                int k0 = Font.getInstance().getHeight();
                // Bit 1 centres horizontally and bit 8 right-aligns. Bits 0x40, 0x20 and 2 move y
                // up by half the height, the full height and half the height.
                if ((anchor & 1) == 1) {
                    x -= getStringWidth(text) >> 1;
                }
                if ((anchor & 8) == 8) {
                    x -= getStringWidth(text);
                }
                if ((anchor & 0x40) == 64) {
                    y -= k0 >> 1;
                }
                if ((anchor & 0x20) == 32) {
                    y -= k0;
                }
                if ((anchor & 2) == 2) {
                    y -= k0 >> 1;
                }
                // The text is drawn four times in textColor at one-pixel offsets around the point,
                // then once in shadowColor at the point itself.
                gg.setColor(textColor);
                gg.drawString(text, x - 1, y, 20);
                gg.drawString(text, x, y - 1, 20);
                gg.drawString(text, x + 1, y, 20);
                gg.drawString(text, x, y + 1, 20);
                gg.setColor(shadowColor);
                gg.drawString(text, x, y, 20);
            }
            catch (Exception ex)
            {

            }
            return;
        }

        gg.getClipX();
        gg.getClipY();
        gg.getClipWidth();
        gg.getClipHeight();
        if ((anchor & 1) == 1) {
            x -= getStringWidth(text) >> 1;
        }
        if ((anchor & 2) == 2) {
            y -= getHeight() >> 1;
        }
        if ((anchor & 8) == 8) {
            x -= getStringWidth(text);
        }
        if ((anchor & 0x40) == 64) {
            // In bitmap mode, bit 0x40 moves up by the height minus lineHeight, not by half the
            // height as the system-font path does.
            y -= getHeight() - lineHeight;
        }
        if ((anchor & 0x20) == 32) {
            y -= getHeight();
        }
        for (int l = 0; l < text.length(); l++) {
            if (text.charAt(l) == ' ' || text.charAt(l) == '|') {
                x += spaceWidth;
            } else {
                for(int i = 0; i < fontCount; i++)
                {
                    int i1 = charSets[i].indexOf(text.charAt(l));
                    if (i1 !=  -1)
                    {
                        int j1 = glyphImages[i].getHeight();
                        // Each glyph is cut from the strip, starting at its charWidths offset and
                        // as wide as its advance.
                        gg.drawRegion(glyphImages[i], charWidths[i][i1], 0, charAdvances[i][i1], j1, 0, x, y, 0);
                        x += charAdvances[i][i1] + letterSpacing;
                        break;
                    }
                }
            }
        }
    }

    public final void loadFont(String path, boolean flag) {
        fontCount = 0;
        // Every array holds one set, so the loop only loads font_0.png and font_0.dat under path.
        charSets = new String[1];
        glyphImages = new Sprite[1];
        charWidths = new int[1][];
        charAdvances = new byte[1][];
        for (int i = 0; i < glyphImages.length; i++) {
            try {
                glyphImages[i] = Sprite.load(path + "font_" + i + ".png");
                StringBuffer stringbuffer = new StringBuffer();
                DataInputStream datainputstream = new DataInputStream(GameUtils.openStream(path + "font_" + i + ".dat"));
                try {
                    // The header gives the glyph count and spaceWidth as unsigned bytes, and
                    // letterSpacing and lineHeight as signed bytes.
                    int j = datainputstream.readByte() & 255;
                    letterSpacing = datainputstream.readByte();
                    spaceWidth = datainputstream.readByte() & 255;
                    lineHeight = datainputstream.readByte();
                    charWidths[i] = new int[j + 1];
                    charAdvances[i] = new byte[j + 1];
                    for (int k = 0; k < j; k++) {
                        stringbuffer.append(datainputstream.readUTF());
                        charAdvances[i][k] = datainputstream.readByte();
                        // charWidths holds running totals of the advances. For example, advances 5
                        // and 6 give strip offsets 0, 5 and 11.
                        charWidths[i][k + 1] = charWidths[i][k] + charAdvances[i][k];
                    }
                    datainputstream.close();
                    // fontCount grows only after a data file has been read in full. A set whose
                    // read fails is therefore left out of the search loops, which stop at
                    // fontCount.
                    fontCount++;
                } catch (Exception exception) {
                    try {
                        datainputstream.close();
                    } catch (Exception closeException) {
                    }
                }
                charSets[i] = stringbuffer.toString();
            } catch (Exception exception1) {
            }
        }
    }
}
