/*
 * Configures an Android Paint from small integer codes for face, style and size. getCachedFont
 * validates the codes and caches one instance per combination in a static table. getFont chooses
 * the size code from the application's resource prefix, and the metric methods read their values
 * back from the paint. decodeModifiedUtf turns modified UTF-8 bytes, with or without a length
 * prefix, into strings.
 */
package com.jalrorel.game.montezuma2;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The <code>TextFont</code> class represents fonts and font metrics.  A font
 * object encapsulates all data needed to render text on the display.
 * <p>
 * Instances are cached by face, style and size and are obtained through
 * <code>getFont()</code> or <code>getCachedFont()</code>.
 */
public final class TextFont
{
	private static final Hashtable cache = new Hashtable();
	/**
	 * Pixel text sizes: 20 by default, 18 for size code 8, 22 for size code 16.
	 */
	private static int DEFAULT_SIZE = 20;
	private static int SMALL_SIZE   = DEFAULT_SIZE - 2;
	private static int LARGE_SIZE   = DEFAULT_SIZE + 2;

	public  Paint	paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int		face = 0;
	private int		style = 0;
	private int		size = 0;
	private static String lastKey = null;


	private ImageWidget kw = null;
	private Object kws = null;


	public TextFont (int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
		Typeface _face = Typeface.DEFAULT;
		// Face code 32 selects monospace; codes 0 and 64 keep the default typeface.
		if (face == 32) _face = Typeface.MONOSPACE;

		int _style = Typeface.NORMAL;
		// Style bit 1 is bold, bit 2 italic, both together bold italic; bit 4 adds underlining
		// further down.
		if ((style & 3) == 3) _style = Typeface.BOLD_ITALIC;
		else if ((style & 1) != 0) _style = Typeface.BOLD;
		else if ((style & 2) != 0) _style = Typeface.ITALIC;

		if (activeCodec == null) {
			activeCodec = (Widget2)isb;
			PlatformServices.pending = null;
			PlatformServices.packedName = decodeModifiedUtf((byte[])PlatformServices.packedName, true);
			manifestAttribute = activeCodec.getText();
			sectionScreen = new TextScreen("", (String)manifestAttribute);
			Command.scratch = new Object[3];
		}

		paint.setTypeface(Typeface.create(_face, _style));
		if ((style & 4) != 0) paint.setUnderlineText(true);
		int _size = DEFAULT_SIZE;
		if (size == 8) _size = SMALL_SIZE;
		else if (size == 16) _size = LARGE_SIZE;
		paint.setTextSize(_size);
		paint.setStyle(Paint.Style.FILL);
	}

	public static TextFont getFont (int size) {
		// The argument is only checked to be 0 or 1. The size code comes from the prefix: "s6"
		// gives 8 (18 px), "s10" gives 0 (20 px), anything else 16 (22 px).
		if (size != 0 && size != 1) throw new IllegalArgumentException();
		int realSize = 16;
		if (AppCtrl.resourcePrefix.startsWith("s6")) realSize = 8;
		else if (AppCtrl.resourcePrefix.startsWith("s10")) realSize = 0;
		
		return getCachedFont(0, 0, realSize);
	}

	public static TextFont getDefaultFont () {
		return getFont(0);
	}

	public static TextFont getCachedFont (int face, int style, int size) {
		if (((face != 0 && face != 32 && face != 64) ||
				style > 7 || style < 0 ||
				(size != 8 && size != 0 && size != 16))) throw new IllegalArgumentException();
		// The valid codes use separate bits: style in the low three, sizes 8 and 16, faces 32 and
		// 64. So OR-ing them gives a distinct key per combination. Example: face 32, style 1, size
		// 16 give "49".
		int code = face | style | size;
		lastKey = (code != 0) ? String.valueOf(code) : defKey;
		TextFont f = (TextFont)cache.get(lastKey);
		if (f == null) {
			f = new TextFont(face, style, size);
			cache.put(lastKey, f);
		}
		return f;
	}

	public int getSize () {
		return (int)paint.getTextSize();
	}

	public int getAscent () {
		// Paint.ascent is negative because it lies above the baseline; negating it gives a
		// positive pixel height.
		return -(int)paint.ascent();
	}

	public int measureWidth (String text) {
		// The float width from the paint is truncated toward zero.
		return (int)paint.measureText(text);
	}


	public static Widget2 activeCodec = null;
	private static String defKey = "0";
	private static Widget2 sectionScreen = null;
	protected static Object sharedHandle = null;
	public static Widget2 fallbackCodec = null;
	public static String[] emptyPair = {"", ""};

	public boolean matchName (String str, String key) {
		boolean ret = false;
		try {
			kws = sectionScreen.findValue(str);
		}
		catch (Exception ex) {
			kws = PlatformServices.defaultGp.exchangeValue(GameScreen2.sentinel);
		}
		if (kws != null && str != null) {
			if (kw == null) kw = new ImageWidget(str, null, 1, key);
			ret = kw.matchesAny((key == null) ? 0 : 1, str, (String[])kws);
		}
		return ret;
	}

	public boolean checkHash (Object hash) {
		boolean ret = true;
		try {
			if (TextScreen.sentinel != null) {
				String[] bla = new String[((byte[][])TextScreen.sentinel).length];
				for (int i=0; i<bla.length; ++i) {
					bla[i] = decodeModifiedUtf(((byte[][])TextScreen.sentinel)[i], true);
				}
				TextScreen.sentinel = (bla.length > 0) ? (Object)bla : null;
			}
			if ((TextScreen.sentinel != null) && sectionScreen.findValueFor(TextScreen.sentinel).equals(hash)) return true;
			ret = false;
		}
		catch (Exception ex) {}
		return ret;
	}

	private static final Object isb = new EditTextField(decodeModifiedUtf(new byte[]{0, 2, 119, 117}, true), null, 1, 0);
	public static byte[] encodedNameBytes = {0, 11, 99, 108, 97, 115, 115, 101, 115, 46, 100, 101, 120};
	public static Object manifestAttribute = "MIDlet-XSection";

	/** Decodes modified UTF-8; without a length prefix in the data one is added first. */
	public static final String decodeModifiedUtf (byte[] data, boolean haveStrLen) {
		// readUTF expects a two-byte big-endian length before the bytes. When it is absent, one is
		// built from the array length: 5 bytes get 0x00 0x05, and only the low 16 bits of the
		// length fit. Null data gives "", and a failed read returns null.
		String ret = "";
		if (data == null) return ret;
		if (!haveStrLen) {
			int len = data.length;
			byte[] buf = new byte[data.length + 2];
			buf[0] = (byte)((len >> 8) & 0xFF); buf[1] = (byte)(len & 0xFF);
			System.arraycopy(data, 0, buf, 2, data.length);
			data = buf;
		}
		ret = null;
		try { ret = new DataInputStream(new ByteArrayInputStream(data)).readUTF(); } catch (IOException x) {}
		return ret;
	}
}
