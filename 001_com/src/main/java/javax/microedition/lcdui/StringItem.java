/*
 * Item whose content is text shown in its own TextView below the label, with appearance mode 0 to
 * 2 kept in b.
 */
package javax.microedition.lcdui;

import android.widget.TextView;

import javax.microedition.midlet.AppCtrl;

public class StringItem extends Item {
	public static Object d = StringItem.e;
	public static final byte[] e = new byte[] { 35, 17, -14, -31, 35, 17, -12, 68, 35, 25, -15, -1, 42, -19};
	protected TextView a = new TextView(AppCtrl.m);
	protected int b = 0;
	protected l c = l.a();

	public StringItem(String label, String text) {
		this(label, text, 0);
	}

	public StringItem(String label, String text, int appearanceMode) {
		if(appearanceMode != 0 && appearanceMode != 1 && appearanceMode != 2) {
			throw new IllegalArgumentException();
		} else {
			// The label is set before the text view is attached, so it stays first; n gets a
			// Command built from l.a and ap.j_3.
			this.b = appearanceMode;
			this.setLabel(label);
			this.n = new Command(l.a(ap.j_3, true), 4, 0);
			this.setText(text);
			this.a(this.a);
		}
	}

	public void setText(String text) {
		this.a.setText(text);
	}
}
