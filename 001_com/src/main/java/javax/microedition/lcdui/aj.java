/*
 * Screen shown as an Android Dialog whose widgets are touched only on the UI thread. Each change
 * is an action code in j_2 with its argument in k_2, posted to helper ak, and the caller waits
 * until ak resets j_2 to 0: 1 builds the dialog, 2 shows it, 3 dismisses it, 4 sets the title, 5
 * adds a command button, other codes go to b(byte, Object).
 */
package javax.microedition.lcdui;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import javax.microedition.midlet.AppCtrl;

public abstract class aj extends k {
	public static final String[] i = new String[] { "", "", "" };
	protected volatile Dialog b = null;
	protected ScrollView c = null;
	protected LinearLayout d = null;
	protected LinearLayout e = null;
	protected LinearLayout f_2 = null;
	protected ItemStateListener g = null;
	protected Drawable h = null;
	private ak a = null;
	volatile byte j_2 = 0;
	Object k_2 = null;

	public aj() {
		this(false, false);
	}

	/**
	 * Both flags reach ak as a Boolean array; action 1 must come first, since it creates the
	 * dialog and layouts that later actions and locks use.
	 */
	public aj(boolean showIcon, boolean compact) {
		this.a = new ak(this, this);
		this.a((byte)1, new Boolean[] { new Boolean(showIcon), new Boolean(compact) });
	}

	@Override
	public void b(String title) {
		super.b(title);
		this.a((byte)4, title);
	}

	@Override
	protected void j() {
		synchronized(this.d) {
			this.a((byte)2, (Object)null);
		}
	}

	@Override
	protected void k() {
		synchronized(this.d) {
			this.a((byte)3, (Object)null);
		}
	}

	@Override
	public int h() {
		// Width of the item column, 0 until Android has laid it out.
		return this.f_2.getWidth();
	}

	@Override
	public int i() {
		return this.f_2.getHeight();
	}

	@Override
	public void a(Command command) {
		synchronized(this.e) {
			super.a(command);
			this.a((byte)5, command);
		}
	}

	// Hands the action to the UI thread and blocks until it has been handled.
	protected final void a(byte action, Object arg) {
		this.j_2 = action;
		this.k_2 = arg;
		AppCtrl.m.runOnUiThread(this.a);
		Thread.yield();

		// j_2 returning to 0 means ak's finally has run; show and dismiss then also wait until
		// isShowing matches.
		while(this.j_2 != 0) {
			SystemClock.sleep(5L);
		}

		if(action == 2) {
			while(!this.b.isShowing()) {
				SystemClock.sleep(10L);
			}
		} else if(action == 3) {
			while(this.b.isShowing()) {
				SystemClock.sleep(10L);
			}
		}

	}

	protected void b(byte action, Object arg) {
	}

	protected void b() {
	}
}
