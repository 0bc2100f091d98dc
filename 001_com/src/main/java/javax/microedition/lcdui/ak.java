/*
 * Carries out aj's pending action on the UI thread and listens to its dialog: run reads the code
 * in j_2 and argument in k_2, builds or changes the dialog, and always resets j_2 to 0 so the
 * caller waiting in aj.a resumes. Command buttons created here are tagged with their Command,
 * which onClick passes with screen b to b.y.a.
 */
package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import javax.microedition.midlet.AppCtrl;

final class ak implements DialogInterface.OnKeyListener, View.OnClickListener, Runnable {
	final aj a;
	private aj b = null;

	/**
	 * aj passes itself for both, so owner a supplies the dialog fields and b the listener target.
	 */
	public ak(aj owner, aj screen) {
		this.a = owner;
		this.b = null;
		this.b = screen;
	}

	@Override
	public void run() {
		try {
			Command command;
			Button button;
			switch(this.a.j_2) {
			case 1:
				this.a.b = new Dialog(AppCtrl.m);
				Boolean[] flags = (Boolean[])this.a.k_2;
				Boolean showIcon = flags[0];
				Boolean compact = flags[1];
				// Feature 3 asks for a left icon; if refused, h is cleared so action 2 does not
				// try to set it.
				if(showIcon.booleanValue()) {
					try {
						PackageManager packageManager = AppCtrl.m.getPackageManager();
						PackageInfo packageInfo = packageManager.getPackageInfo(AppCtrl.m.getPackageName(), 0);
						this.a.h = packageInfo.applicationInfo.loadIcon(packageManager);
						if(this.a.h != null && !this.a.b.requestWindowFeature(3)) {
							this.a.h = null;
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}

				try {
					((TextView)this.a.b.findViewById(android.R.id.title)).setSingleLine(false);
				} catch (Exception ignored) {
					;
				}

				// Root d stacks scroll view c, which holds item column f_2 and takes spare height
				// through weight 1, above the horizontal button row e.
				this.a.c = new ScrollView(AppCtrl.m);
				this.a.c.setPadding(3, 3, 3, 3);
				this.a.d = new LinearLayout(AppCtrl.m);
				this.a.e = new LinearLayout(AppCtrl.m);
				this.a.f_2 = new LinearLayout(AppCtrl.m);
				this.a.f_2.setOrientation(1);
				this.a.c.addView(this.a.f_2, new LinearLayout.LayoutParams(-1, -2));
				this.a.e.setOrientation(0);
				DisplayMetrics metrics = new DisplayMetrics();
				AppCtrl.m.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Space left free around the dialog, subtracted from the screen size.
				int heightMargin = metrics.widthPixels / 7;
				int widthMargin;
				if(compact.booleanValue()) {
					widthMargin = (int)((double)metrics.widthPixels * 0.66D);
					heightMargin = metrics.heightPixels - 100;
				} else {
					widthMargin = heightMargin;
					if(metrics.widthPixels >= 1024) {
						widthMargin = (int)((double)heightMargin * 1.5D);
					}

					if(metrics.heightPixels >= 1024) {
						heightMargin = (int)((double)heightMargin * 1.5D);
					}
				}

				this.a.d.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				this.a.d.setOrientation(1);
				this.a.d.setMinimumWidth(metrics.widthPixels - widthMargin);
				this.a.d.setMinimumHeight(metrics.heightPixels - heightMargin);
				this.a.d.setPadding(2, 2, 2, 2);
				this.a.d.addView(this.a.c, new LinearLayout.LayoutParams(-1, -2, 1.0F));
				this.a.d.addView(this.a.e, new LinearLayout.LayoutParams(-1, -2));
				this.a.b.setTitle(this.a.w);
				this.a.b.getWindow().setFlags(1028, 1028);
				// Not cancelable, so only action 3 dismisses the dialog.
				this.a.b.setCancelable(false);
				this.a.b.setOnKeyListener(this);
				this.a.b.setContentView(this.a.d);
				// Subclass hook to fill the new dialog, still on the UI thread.
				this.a.b();
				break;
			case 2:
				this.a.b.show();

				try {
					if(this.a.h != null) {
						this.a.b.setFeatureDrawable(3, this.a.h);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 3:
				this.a.b.dismiss();
				break;
			case 4:
				this.a.b.setTitle((String)this.a.k_2);
				break;
			case 5:
				command = (Command)this.a.k_2;
				button = new Button(AppCtrl.m);
				button.setTag(command);
				button.setText(command.b != null?command.b:command.a);
				button.setOnClickListener(this);
				// Priority d from 1 to the current button count is used as the index; anything
				// else appends. With three buttons, priority 2 inserts at index 2, while 0 or 7 go
				// to index 3.
				int priority = command.d;
				int insertAt = 0;
				if(priority > 0 && priority <= this.a.e.getChildCount()) {
					insertAt = priority;
				} else {
					insertAt = this.a.e.getChildCount();
				}

				// Weight 1 makes buttons share the row's spare width equally.
				this.a.e.addView(button, insertAt, new LinearLayout.LayoutParams(-2, -2, 1.0F));
				break;
			case 6:
				command = (Command)this.a.k_2;
				int childCount = this.a.e.getChildCount();

				for(int position = 0; position < childCount; ++position) {
					// Matches by identity and removes only the first button tagged with that
					// Command.
					if(this.a.e.getChildAt(position).getTag() == command) {
						this.a.e.removeViewAt(position);
						break;
					}
				}
				break;
			default:
				this.a.b(this.a.j_2, this.a.k_2);
			}
		} finally {
			// Reached even when an action throws, so aj.a stops spinning on a failed action.
			this.a.j_2 = 0;
		}

	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored when no listener y is set or the tag is not a Command.
		if(view != null && this.b.y != null && view.getTag() instanceof Command) {
			this.b.y.a((Command)view.getTag(), this.b);
		}

	}

	// Swallows the search key.
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == 84;
	}
}
