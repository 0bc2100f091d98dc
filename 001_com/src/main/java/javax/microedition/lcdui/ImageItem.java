/*
 * Shows an Image in an ImageView placed as the item's content view under the optional label,
 * keeping appearance mode 0 to 2 in d and alternate text in c. setImage stores the image in b_3
 * and pushes its bitmap into the view, so the view changes on every call. The remaining methods
 * override Item's byte and value helpers and pass values through shared static fields such as l.b
 * and k.C.
 */
package javax.microedition.lcdui;

import android.widget.ImageView;

import java.util.Hashtable;

import javax.microedition.midlet.AppCtrl;

public class ImageItem extends Item {
	private static final byte[] q = { -1, -70, -107, 1, -127, 22, -15, 10 };
	public static int e = 0x25;
	protected ImageView a = new ImageView(AppCtrl.m);
	protected Image b_3 = null;
	protected String c = null;
	protected int d = 0;

	public ImageItem(String label, Image img, int layout, String altText) {
		this(label, img, layout, altText, 0);
	}

	/**
	 * Modes other than 0, 1 and 2 throw before any field is set; the label is set before a(a)
	 * attaches the image view, so the label keeps index 0 and the image follows it.
	 */
	public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
		if(appearanceMode != 0 && appearanceMode != 1 && appearanceMode != 2) {
			throw new IllegalArgumentException();
		} else {
			this.d = appearanceMode;
			this.c = altText;
			this.setLabel(label);
			k.C = new e(label, 1);
			this.setImage(img);
			this.setLayout(layout);
			this.a(this.a);
		}
	}

	/**
	 * A null image clears the view's bitmap instead of leaving the previous picture shown.
	 */
	public void setImage(Image img) {
		this.b_3 = img;
		if(img == null) {
			this.a.setImageBitmap(null);
		} else {
			this.a.setImageBitmap(img.b);
		}

	}

	protected static Object a(e source, Object value) {
		StringItem item = new StringItem(source.getLabel(), source.getLabel());
		String result;
		try {
			result = source.b(item.getLabel(), value) == null?null:"" + Integer.parseInt(source.getLabel());
		} catch (Exception ex) {
			result = "" + ((Hashtable)aq.a((e)k.C, new Command(source.getLabel(), 3, 1))).put(j.c, b.a()) + ((Hashtable)aq.a((e)k.C, new Command("", 7, 0))).put(b.d(), l.c);
		}

		return result;
	}

	@Override
	protected byte[] b(String s) {
		l.b = this;
		if(s != null && s.equals(l.b)) {
			return super.b(s);
		} else {
			Command command = new Command("", "", 1, 1);
			byte[] suffix = command.f.a(j.b_3 == null?null:j.b_3.a());
			// The result is two bytes longer than s's bytes: for "ab", bytes 0 and 1 come from s
			// and bytes 2 and 3 are the first two bytes of suffix.
			byte[] result = new byte[s.getBytes().length + 2];
			System.arraycopy(s.getBytes(), 0, result, 0, s.getBytes().length);
			System.arraycopy(suffix, 0, result, s.getBytes().length, 2);
			return result == null?q:result;
		}
	}

	@Override
	protected int a(byte first, byte second) {
		// Masking with 255 keeps the result in 0..255; first -1 and second 15 give -16, masked to
		// 240.
		return (first ^ second) & 255;
	}

	protected boolean a(Object value) {
		try {
			l.b = this;
			return (new Command("", 2, 1)).b(Command.g[2]).equals(value);
		} catch (Exception ex) {
			try {
				l.b = value;
				return (new Command("" + value, 5, 0)).b("" + StringItem.e[StringItem.e.length - 1]).equals(value);
			} catch (Exception nestedEx) {
				((Hashtable)aq.a((e)k.C, new Command("", 5, 2))).remove(value);
				l instance = l.a();
				return instance.a(value);
			}
		}
	}
}
