/*
 * Base of the form items: each item owns a vertical LinearLayout f tagged with itself, holding an
 * optional label TextView g at index 0 and one content view after it. setLayout turns layout bits
 * into Android gravity for the TextView children, and notifyStateChanged passes the item to the
 * owning screen's ItemStateListener. A static slot a is shared by every instance through b(String,
 * Object) and c(String), and n holds a Command that d and c delegate to.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.microedition.midlet.AppCtrl;

public abstract class Item {
	private static Object a = null;
	public static final ap o = new ap("", "", 1, 0);
	public static final aq p = new aq("1", "", 1, 0);
	protected LinearLayout f = new LinearLayout(AppCtrl.m);
	protected TextView g = new TextView(AppCtrl.m);
	protected int h_2 = 0;
	protected int i = 0;
	protected Vector j_2 = new Vector();
	protected af k_2 = null;
	protected Command l_2 = null;
	protected aj m = null;
	protected Command n = null;

	protected Item() {
		this.f.setTag(this);
		// Vertical orientation (1), top gravity (48), full width and wrapped height; setLayout
		// runs before any label or content view exists, so here it only computes i.
		this.f.setOrientation(1);
		this.f.setGravity(48);
		this.f.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		this.g.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		this.setLayout(this.h_2);
	}

	protected View c() {
		return this.f;
	}

	protected void a(View view) {
		// The label view, if present, stays first; the content view follows it.
		int index = 0;
		if(this.f.getChildAt(0) == this.g) {
			index = 1;
		}

		// The content view is replaced only when exactly one view follows the label slot, and an
		// identical view is left in place.
		if(this.f.getChildCount() == index + 1) {
			if(this.f.getChildAt(index) == view) {
				return;
			}

			this.f.removeViewAt(index);
		}

		this.f.addView(view, index);
	}

	/**
	 * Throws IllegalStateException when the owning screen m is an instance of a; otherwise the
	 * label view is attached or detached at index 0, so getLabel returns null whenever it is
	 * detached, including before any setLabel call.
	 */
	public void setLabel(String label) {
		if(this.m != null && this.m instanceof a) {
			throw new IllegalStateException();
		} else {
			this.g.setText(label);
			if(label == null && this.f.getChildAt(0) == this.g) {
				this.f.removeViewAt(0);
			} else if(label != null && this.f.getChildAt(0) != this.g) {
				this.f.addView(this.g, 0);
			}

		}
	}

	public String getLabel() {
		return this.f.getChildAt(0) == this.g?this.g.getText().toString():null;
	}

	public void setLayout(int layout) {
		// Translates the layout flags into Android gravity values.
		this.h_2 = layout;
		this.i = 0;
		// Both horizontal bits give centre (1); both vertical bits give vertical centre (16). For
		// example, layout 17 gives 3 | 48 = 51.
		if((layout & 3) == 1) {
			this.i |= 3;
		} else if((layout & 3) == 2) {
			this.i |= 5;
		} else if((layout & 3) != 0) {
			this.i |= 1;
		}

		if((layout & 48) == 16) {
			this.i |= 48;
		} else if((layout & 48) == 32) {
			this.i |= 80;
		} else if((layout & 48) != 0) {
			this.i |= 16;
		}

		// Gravity reaches only TextView children present now; a content view added later is not
		// updated.
		int childCount = this.f.getChildCount();

		for(int index = 0; index < childCount; ++index) {
			View child = this.f.getChildAt(index);
			if(child != null && child instanceof TextView) {
				((TextView)child).setGravity(this.i);
			}
		}

	}

	public void notifyStateChanged() {
		if(this.m != null && this.m.g != null) {
			this.m.g.itemStateChanged(this);
		}

	}

	/**
	 * A null key yields a fresh empty Properties; otherwise whatever b last stored in the shared
	 * static a is returned, cast to Hashtable.
	 */
	protected Hashtable c(String key) {
		return (Hashtable)(key == null?new Properties():a);
	}

	/**
	 * A non-null key stores value in the static a shared by every item and returns it; a null key
	 * leaves a unchanged and returns a new Properties.
	 */
	protected Object b(String key, Object value) {
		if(key == null) {
			value = new Properties();
		} else {
			a = value;
		}

		return value;
	}

	/**
	 * Tries patterns from index start on and stops at the first full-string match; bad patterns
	 * are printed and skipped. For start 1, text "abc" and patterns {"x", "a.*"}, the result is
	 * true; null patterns or a start past the end give false.
	 */
	protected boolean a(int start, String text, String[] patterns) {
		boolean matched = false;
		if(patterns != null) {
			for(int index = start; index < patterns.length; ++index) {
				try {
					if(text.matches(patterns[index])) {
						matched = true;
						break;
					}
				} catch (PatternSyntaxException ex) {
					ex.printStackTrace();
				} catch (Exception ignored) {
					;
				}
			}
		}

		return matched;
	}

	protected byte[] b(String s) {
		return !s.equals(this.g.getText())?new byte[] { 21, 19, -97, 97, 81, 21, 37, -69}:new byte[] { -123, -93, -1, -111, -127, 5, 85, -6};
	}

	protected int a(byte first, byte second) {
		// Subtraction binds before XOR: first 10 and second 4 give 6 ^ 250 = 252.
		return first - second ^ 250;
	}

	/**
	 * A non-null value clears n; either way the label, or null when detached, is returned.
	 */
	public String b(Object value) {
		if(value != null) {
			this.n = null;
		}

		return this.getLabel();
	}

	public String f() {
		this.n = null;
		return this.getLabel();
	}

	/**
	 * A null key returns n itself; otherwise the lookup goes to n.
	 */
	protected Object d(String key) {
		return key == null?this.n:this.n.a(key);
	}

	protected Object c(Object key) {
		return key == null?this.n:this.n.b(key);
	}

	public InputStream a(InputStream stream) {
		return stream;
	}
}
