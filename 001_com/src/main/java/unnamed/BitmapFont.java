/*
 * Draws and measures strings using glyphs loaded from font_0.png and the metrics in font_0.dat.
 * Flags choose one of three paths: glyphs from the loaded sheet, glyphs from a sheet built at
 * runtime from GameMain.glyphCharset with an outline, or whole strings handed to gr.a with a
 * four-copy outline. load or loadWithAltCharset must run before draw, getWidth or getHeight,
 * because those fill chars, the glyph arrays and the sizes the other methods index. draw and
 * getWidth step through each string with the same character rules, so a measured width matches the
 * drawn advance. The class also holds a static check that looks up an entry in
 * Localization.strings and writes a value into a supplied table.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.ab;
import javax.microedition.lcdui.l;
import javax.microedition.lcdui.r;
import javax.microedition.midlet.f;

public final class BitmapFont {
	/**
	 * Characters in glyph-array order: the position of a character here is the index used in
	 * glyphX, glyphY and glyphWidths.
	 */
	public String chars;
	/**
	 * Copied from GameMain.glyphCharset; its indices select altX, altY and altWidths.
	 */
	public String altChars;
	private ab fontImage;

	/**
	 * Without appEnabled this holds fontSet + 1 entries, filled cumulatively from the widths, so
	 * glyphs sit side by side in one strip. For example, widths 5 and 3 give x values 0, 5 and 8.
	 */
	private int[] glyphX;
	/**
	 * Allocated only when ScreenConfig.appEnabled is set; otherwise it stays null and the plain
	 * draw path uses source y 0 instead.
	 */
	private int[] glyphY;
	private byte[] glyphWidths;
	/**
	 * Read only in the appEnabled layout; getHeight returns it in that mode.
	 */
	private byte fontSize;
	public boolean plain = false;
	public int textColor = 0;
	public int outlineColor = 0xFFFFFF;
	/**
	 * Built by loadWithAltCharset; holds outlined copies of the altChars characters at altX and
	 * altY.
	 */
	private ab cacheImage;
	public int letterSpacing = 0;
	private boolean useAltCharset = false;
	private int[] altX;
	private int[] altY;
	private byte[] altWidths;
	/**
	 * The pen advance for ' ' (and also for '|' on the non-appEnabled sheet path).
	 */
	private int spaceWidth = 2;
	/**
	 * Used only by the 0x40 alignment bit, which lifts y by the height minus this offset.
	 */
	public int baselineOffset = 2;
	public static int COLOR_LIGHT_TAN = 0xF3B011;
	public static int COLOR_BLACK = 0;
	public static int COLOR_NAVY = 0x3A1F02;
	public static int COLOR_YELLOW = 0xFFF000;
	public static int COLOR_DARK_GREEN = 0x533D19;
	public static int COLOR_BEIGE = 0xAC9452;
	public static int COLOR_WHITE = 0xFFFFff;
	public static int COLOR_DARK_BLUE = 0x201803;

	/**
	 * The resource holds a glyph count, letter spacing, space width and baseline offset, then a
	 * font size when appEnabled is set, then for each glyph a UTF string followed by either x, y
	 * and width or just a width. Read errors are swallowed: arrays keep what was read, and chars
	 * still gets the strings appended before the failure.
	 */
	public void load(final String rootPath) {
		try {
			fontImage = ab.a(rootPath + "font_0.png");
			final StringBuffer sb = new StringBuffer();
			final DataInputStream dis = new DataInputStream(AppBootstrap.openResource(rootPath + "font_0.dat"));
			try {
				// Masking with 0xff makes the count unsigned, so 0 to 255 glyphs.
				final int fontSet = dis.readByte() & 0xff;
				letterSpacing = dis.readByte();
				spaceWidth = (dis.readByte() & 0xff);
				baselineOffset = dis.readByte();
				if (ScreenConfig.appEnabled) {
					fontSize = dis.readByte();
					glyphY = new int[fontSet];
				}
				// The extra slot lets the cumulative fill write glyphX[i + 1] for the last glyph
				// without overflowing.
				glyphX = new int[fontSet + 1];
				glyphWidths = new byte[fontSet + 1];
				for (int i = 0; i < fontSet; i++) {
					// Entry i of chars lines up with array entry i only while each UTF entry is
					// one character long.
					sb.append(dis.readUTF());
					if (ScreenConfig.appEnabled) {
						glyphX[i] = dis.readInt();
						glyphY[i] = dis.readInt();
						glyphWidths[i] = dis.readByte();
					} else {
						glyphWidths[i] = dis.readByte();
						glyphX[i + 1] = glyphX[i] + glyphWidths[i];
					}
				}
				dis.close();
			} catch (Exception ex) {
				try {
					dis.close();
				} catch (Exception closeEx) {
				}
			}
			chars = sb.toString();
		} catch (final Exception ex) {
		}
	}

	/**
	 * Alignment bits each shift the pen on their own: 0x1 subtracts half the width, 0x8 the whole
	 * width, 0x2 half the height, 0x20 the whole height, and 0x40 the height minus baselineOffset.
	 * For example, with width 40, height 12, x 100, y 50 and align 0x3, the pen starts at 80, 44.
	 */
	public void draw(String s, int x, int y, final int align) {
		int targetHeight;
		int currentY;
		boolean plainText;
		plainText = true;
		// plainText stays true when either flag is set. Otherwise only strings made entirely of
		// isSimpleText characters keep the sheet glyphs, and all other strings take the alt or
		// direct-text path.
		if (!plain && !GameMain.useLocalizedText) {
			plainText = isSimpleText(s);
		}
		r gr = GameMain.getDisplay();
		// Reused below, first as a glyph index and then, on the direct-text path, as the line
		// height.
		targetHeight = 0;
		if (ScreenConfig.appEnabled) {
			// The alt sheet is used only when loadWithAltCharset built it and the string is not
			// simple.
			if (useAltCharset && !plainText) {
				if ((align & 0x1) == 1) {
					x -= getWidth(s) >> 1;
				}
				if ((align & 0x2) == 2) {
					y -= getHeight() >> 1;
				}
				if ((align & 0x8) == 8) {
					x -= getWidth(s);
				}
				if ((align & 0x40) == 64) {// baseline
					y -= getHeight() - baselineOffset;
				}
				if ((align & 0x20) == 32) {// down
					y -= getHeight();
				}
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						x += spaceWidth;
					else if (s.charAt(i) != '~' && s.charAt(i) != '|') {
						// A character missing from altChars is skipped without any advance, just
						// as getWidth measures it.
						targetHeight = altChars.indexOf(s.charAt(i));
						if (targetHeight != -1) {
							// A height of getHeight() + 2 matches the one-pixel outline margin
							// above and below each glyph recorded when cacheImage was built.
							gr.a(cacheImage, altX[targetHeight], altY[targetHeight], altWidths[targetHeight],
									getHeight() + 2, 0, x, y, 0);
							x += altWidths[targetHeight] + letterSpacing;
						}
					}
				}
			} else {
				if ((align & 0x1) == 1) {
					x -= getWidth(s) >> 1;
				}
				if ((align & 0x2) == 2) {
					y -= getHeight() >> 1;
				}
				if ((align & 0x8) == 8) {
					x -= getWidth(s);
				}
				if ((align & 0x40) == 64) {// baseline
					y -= getHeight() - baselineOffset;
				}
				if ((align & 0x20) == 32) {// down
					y -= getHeight();
				}
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						x += spaceWidth;
					else if (s.charAt(i) != '~' && s.charAt(i) != '|') {
						targetHeight = chars.indexOf(s.charAt(i));
						if (targetHeight != -1) {
							gr.a(fontImage, glyphX[targetHeight], glyphY[targetHeight],
									glyphWidths[targetHeight], getHeight(), 0, x, y, 0);
							x += glyphWidths[targetHeight] + letterSpacing;
						}
					}
				}
			}
		} else {
			// On this path the height is l.a().b(), not the sheet height. Here 0x40 subtracts half
			// of it, so 0x40 combined with 0x2 lifts the text by the whole height.
			if (!plainText) {
				try {
					targetHeight = l.a().b();
					if ((align & 0x1) == 1) {// center
						x -= getWidth(s) >> 1;
					}
					if ((align & 0x8) == 8) {// right
						x -= getWidth(s);
					}

					if ((align & 0x40) == 64) {// baseline
						y -= targetHeight >> 1;
					}
					if ((align & 0x20) == 32) {// down
						y -= targetHeight;
					}
					if ((align & 0x2) == 2) {// middle
						y -= targetHeight >> 1;
					}
					// outline drawn around the text, then the text itself
					gr.a(outlineColor);
					// Four copies offset by one pixel left, up, right and down, drawn in
					// outlineColor. The copy in textColor goes last so it lands on top of them.
					gr.a(s, x - 1, y, 20);
					gr.a(s, x, y - 1, 20);
					gr.a(s, x + 1, y, 20);
					gr.a(s, x, y + 1, 20);
					gr.a(textColor);
					gr.a(s, x, y, 20);
				} catch (final Exception ex) {
				}
			} else {
				if ((align & 0x1) == 1) {// center
					x -= getWidth(s) >> 1;
				}
				if ((align & 0x2) == 2) {// middle
					y -= getHeight() >> 1;
				}
				if ((align & 0x8) == 8) {// right
					x -= getWidth(s);
				}
				if ((align & 0x40) == 64) {// baseline
					y -= getHeight() - baselineOffset;
				}
				if ((align & 0x20) == 32) {// down
					y -= getHeight();
				}
				targetHeight = -1;
				for (int i = 0; i < s.length(); i++) {
					// On this path '|' advances like a space, and '~' is looked up like any other
					// character.
					if (s.charAt(i) == ' ' || s.charAt(i) == '|')
						x += spaceWidth;
					else {
						targetHeight = chars.indexOf(s.charAt(i));
						if (targetHeight != -1) {
							currentY = getHeight();
							// glyphY is allocated only with appEnabled, so the single-row layout
							// built by load takes source y 0.
							if (!ScreenConfig.appEnabled) {
								gr.a(fontImage, glyphX[targetHeight], 0, glyphWidths[targetHeight], currentY,
										0, x, y, 0);
							} else {
								gr.a(fontImage, glyphX[targetHeight], glyphY[targetHeight],
										glyphWidths[targetHeight], currentY, 0, x, y, 0);
							}
							x += glyphWidths[targetHeight] + letterSpacing;
						}
					}
				}
			}
		}
	}

	/**
	 * With appEnabled the result is fontSize. When strings may take the direct-text path, it is
	 * the larger of l.a().b() and fontImage.d(), so both kinds of text share one line height.
	 */
	public int getHeight() {
		if (ScreenConfig.appEnabled)
			return fontSize;
		if (!plain && !GameMain.useLocalizedText)
			return Math.max(l.a().b(), fontImage.d());
		return fontImage.d();
	}

	/**
	 * Adds the widths the same way draw advances. Each known glyph contributes its width plus
	 * letterSpacing, including after the last character. For example, "A B" with widths 5 and 3,
	 * letterSpacing 1 and spaceWidth 2 gives 6 + 2 + 4 = 12.
	 */
	public int getWidth(final String s) {
		boolean plainText = true;
		if (!plain && !GameMain.useLocalizedText) {
			plainText = isSimpleText(s);
		}
		int targetWidth = 0;
		if (ScreenConfig.appEnabled) {
			if (useAltCharset && !plainText) {
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						targetWidth += spaceWidth;
					else if (s.charAt(i) != '~' && s.charAt(i) != '|') {
						final int base = altChars.indexOf(s.charAt(i));
						if (base != -1) {
							targetWidth += altWidths[base] + letterSpacing;
						}
					}
				}
				return targetWidth;
			}
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ')
					targetWidth += spaceWidth;
				else if (s.charAt(i) != '~' && s.charAt(i) != '|') {
					final int base = chars.indexOf(s.charAt(i));
					if (base != -1) {
						targetWidth += glyphWidths[base] + letterSpacing;
					}
				}
			}
			return targetWidth;
		}
		// The direct-text path measures the whole string with l.a().a(s) instead of glyph widths.
		if (!plainText) {
			return l.a().a(s);
		}
		int i = 0;
		int base = -1;
		while (i < s.length()) {
			if (s.charAt(i) == ' ' || s.charAt(i) == '|')
				targetWidth += spaceWidth;
			else {
				base = chars.indexOf(s.charAt(i));
				if (base != -1) {
					targetWidth += glyphWidths[base] + letterSpacing;
				}
			}
			i++;
		}
		return targetWidth;
	}

	/**
	 * Reads the metrics in the appEnabled layout every time (font size, then x, y and width per
	 * glyph). When useAltTextCache is set, it then lays out each character of
	 * GameMain.glyphCharset with a one-pixel outline in a new cacheImage.
	 */
	public void loadWithAltCharset(final String rootPath, final boolean useAltTextCache, final int textColor_,
			final int outlineColor_) {
		int i, rowSize;
		try {
			fontImage = ab.a(rootPath + "font_0.png");
			final StringBuffer sb = new StringBuffer();
			final DataInputStream dis = new DataInputStream(AppBootstrap.openResource(rootPath + "font_0.dat"));
			try {
				final int fontSet = dis.readByte() & 0xff;
				letterSpacing = dis.readByte();
				spaceWidth = dis.readByte();
				baselineOffset = dis.readByte();
				fontSize = dis.readByte();
				glyphX = new int[fontSet];
				glyphY = new int[fontSet];
				glyphWidths = new byte[fontSet];
				for (i = 0; i < fontSet; i++) {
					sb.append(dis.readUTF());
					glyphX[i] = dis.readInt();
					glyphY[i] = dis.readInt();
					glyphWidths[i] = dis.readByte();
				}
				dis.close();
			} catch (final Exception ex) {
				try {
					dis.close();
				} catch (Exception closeEx) {
				}
			}
			chars = sb.toString();
		} catch (final Exception ex) {
		}
		if (useAltTextCache) {
			this.useAltCharset = useAltTextCache;
			altChars = new String(GameMain.glyphCharset);
			final int altLen = altChars.length();
			altX = new int[altLen];
			altY = new int[altLen];
			altWidths = new byte[altLen];
			final l renderFont = new l(64, 0, fontSize - 2);
			renderFont.a.setTextSize(fontSize);
			// Dry run at 512 wide. Each glyph takes its width plus a 4-pixel gap, and a row wraps
			// when the next glyph would pass the right edge. Rows start at y 2 and sit fontSize +
			// 4 apart. currX starts at the full width so that the first glyph forces the wrap that
			// opens row 0.
			int currImgSize = 512;
			int imgHeight;
			int currX = currImgSize;
			int currY = -1;
			for (int k = 0; k < altChars.length(); k++) {
				final String s = String.valueOf(altChars.charAt(k));
				final int charWidth = renderFont.a(s);
				if (currX + charWidth > currImgSize) {
					currX = 2;
					if (currY == -1)
						currY = 2;
					else
						currY += fontSize + 4;
				}
				currX += charWidth + 4;
			}
			// Height is the first of 128, 256, 512 or 1024 above currY + 4 + fontSize. For
			// example, fontSize 16 with three rows gives currY 42 and a total of 62, so the height
			// is 128.
			int totalHeight = currY + 4 + fontSize;
			if (totalHeight < 128)
				imgHeight = 128;
			else if (totalHeight < 256)
				imgHeight = 256;
			else if (totalHeight < 512)
				imgHeight = 512;
			else if (totalHeight < 1024)
				imgHeight = 1024;
			else {
				// too many rows for a 512 wide sheet: lay the glyphs out 1024 wide
				currImgSize = 1024;
				// Repeats the dry run 1024 wide; if it is still too tall, the height is capped at
				// 1024.
				currX = currImgSize;
				currY = -1;
				for (int k = 0; k < altChars.length(); k++) {
					final String s = String.valueOf(altChars.charAt(k));
					final int charWidth = renderFont.a(s);
					if (currX + charWidth > currImgSize) {
						currX = 2;
						if (currY == -1)
							currY = 2;
						else
							currY += fontSize + 4;
					}
					currX += charWidth + 4;
				}
				totalHeight = currY + 4 + fontSize;
				if (totalHeight < 128)
					imgHeight = 128;
				else if (totalHeight < 256)
					imgHeight = 256;
				else if (totalHeight < 512)
					imgHeight = 512;
				else
					imgHeight = 1024;
			}
			// The drawing pass below repeats the dry run's wrap rules exactly, so the glyphs fit
			// the size just chosen.
			cacheImage = ab.b(currImgSize, imgHeight);
			final r gr = cacheImage.b();
			gr.a(renderFont);
			rowSize = -1;
			int startX = currImgSize;
			for (i = 0; i < altChars.length(); i++) {
				final char c = altChars.charAt(i);
				final int charWidth = renderFont.a(String.valueOf(c));
				if (startX + charWidth > currImgSize) {
					startX = 2;
					if (rowSize == -1)
						rowSize = 2;
					else
						rowSize += fontSize + 4;
				}
				gr.a(outlineColor_);
				gr.a(c, startX - 1, rowSize, 0x14);
				gr.a(c, startX, rowSize - 1, 0x14);
				gr.a(c, startX + 1, rowSize, 0x14);
				gr.a(c, startX, rowSize + 1, 0x14);
				gr.a(textColor_);
				gr.a(c, startX, rowSize, 0x14);
				// The recorded rectangle starts one pixel up and to the left and is two pixels
				// wider, so it includes the outline copies.
				altX[i] = startX - 1;
				altY[i] = rowSize - 1;
				altWidths[i] = (byte) (charWidth + 2);
				startX += charWidth + 4;
			}
		}
	}

	/**
	 * True only if every character is a digit or one of K / [ ] $ : X + and space; an empty string
	 * returns true. For example, "12/30" gives true, while "Lv 2" stops at 'L' and gives false.
	 */
	public static boolean isSimpleText(final String s) {
		boolean plainText = false;
		final int strLen = s.length();
		for (int i = 0; i < strLen; i++) {
			if ("0123456789K/[]$:X+ ".indexOf(s.charAt(i)) < 0)
				return plainText;
		}
		plainText = true;
		return plainText;
	}

	/**
	 * rv is the random offset made non-negative and capped. If Localization.strings has no entry
	 * for secondKey64, -rv is stored in hashtable64 under the key built from encodedKeyE and
	 * returned. Any exception returns rv.
	 */
	static int checkLicense(final f midlet, final Hashtable hashtable64, final String secondKey64,
			final int hashSize64) {
		int compareResult = 0;
		// For example, an offset of -37 with offsetLimit 100 gives min(37, 25) = 25.
		int rv = Math.min(Math.abs(PlayerSelectScreen.randomOffset()), GameMain.offsetLimit >> 2);
		try {
			final String systemValue = System.getProperty(new String(PlayerSelectScreen.encodedKeyE)),
					appValue = midlet.a(new String(PlayerSelectScreen.encodedKeyF));
			// The system property takes precedence; the application property is used only when the
			// system one is null.
			final String secondValue = systemValue == null ? appValue : systemValue;
			String[] tempstr2 = null;
			String tempstr = (String) Localization.strings.get(secondKey64);
			if (tempstr == null) {
				try {
					hashtable64.put(new String(PlayerSelectScreen.encodedKeyE), "" + -rv);
				} catch (final Exception ex) {
				}
				return -rv;
			}
			if (tempstr != null) {
				return rv;
			}
			tempstr2 = Localization.split(new String(Crypto.decode(tempstr, hashSize64, false)), '@');
			for (int i = 0; i < tempstr2.length - 1; i++) {
				if (secondValue.startsWith(tempstr2[i])) {
					compareResult = 1;
					break;
				}
			}
			if (compareResult == 0) {
				for (int i = 0; i < tempstr2.length; i++) {
					if (tempstr2[i].equals(secondValue)) {
						compareResult = 1;
						break;
					}
				}
			}
			if (compareResult != 0) {
				rv = -rv;
				hashtable64.put(new String(PlayerSelectScreen.encodedKeyE), "" + rv);
			}
			compareResult = rv;
			if (secondValue.equals(midlet.a(new String(PlayerSelectScreen.encodedKeyC)))) {
				return PlayerSelectScreen.randomOffset();
			}
			hashtable64.put(appValue, "" + compareResult);
			return compareResult;
		} catch (final Exception ex) {
			return rv;
		}
	}

}
