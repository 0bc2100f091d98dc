/*
 * Carries out one queued dialog step at a time: the screen sets pendingAction and pendingArg, then
 * run() acts on them and always resets pendingAction to 0 afterwards. Step 1 builds the dialog and
 * its views, so it has to run before steps 2 to 6, which use holder.dialog and holder.contentLock.
 * The same object listens for clicks on the command buttons it creates and passes their Command to
 * the owner's listener. It also listens for keys on the dialog.
 */
package com.jalrorel.game.montezuma2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Runs the dialog step picked by holder.pendingAction with holder.pendingArg, and also handles button
 * clicks and keys for the dialog.
 */
final class DialogActions implements DialogInterface.OnKeyListener,
		View.OnClickListener, Runnable {

	/**
	 * Screen whose pending step, dialog and views run() reads and fills.
	 */
	final UiDialogScreen holder;

	/**
	 * Screen reported to the listener when a command button is clicked.
	 */
	private UiDialogScreen owner = null;

	public DialogActions(UiDialogScreen holder, UiDialogScreen owner) {
		this.holder = holder;
		this.owner = owner;
	}

	public void run() {
		try {
			// Codes 1 to 6 are handled here and all others go to holder.handleUiMessage.
			switch (holder.pendingAction) {
			// init dialog
			case 1:
				holder.dialog = new Dialog(AppCtrl.activity);

				// pendingArg must be a Boolean[] of at least two non-null items: [hasIcon, isFull].
				Boolean[] props = (Boolean[]) holder.pendingArg;
				Boolean hasIcon = props[0];
				Boolean isFull = props[1];

				if (hasIcon) {
					try {
						PackageManager pm = AppCtrl.activity.getPackageManager();
						PackageInfo info = pm.getPackageInfo(
								AppCtrl.activity.getPackageName(), 0);

						// A left icon is requested only when the app icon loads. If the window
						// refuses the feature, the drawable is cleared so step 2 does not try to
						// set it.
						if ((holder.backgroundDrawable = info.applicationInfo.loadIcon(pm)) != null) {
							if (!holder.dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON))
								holder.backgroundDrawable = null;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				// Makes the title able to wrap. A failed lookup or cast is ignored, leaving the
				// default title.
				try {
					TextView tw = (TextView) holder.dialog.findViewById(android.R.id.title);
					tw.setSingleLine(false);
				} catch (Exception e) {
				}
				
				holder.scrollView = new ScrollView(AppCtrl.activity);
				holder.scrollView.setPadding(3, 3, 3, 3);
				holder.titleLayout = new LinearLayout(AppCtrl.activity);
				holder.contentLock = new LinearLayout(AppCtrl.activity);
				
				holder.contentLayout = new LinearLayout(AppCtrl.activity);
				holder.contentLayout.setOrientation(LinearLayout.VERTICAL);

				holder.scrollView.addView(holder.contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				holder.contentLock.setOrientation(LinearLayout.HORIZONTAL);

				DisplayMetrics metrics = new DisplayMetrics();

				AppCtrl.activity.getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);

				// Both indents start from the screen width. At 720x1280, not full: each is 102,
				// the height one grows to 153 because the height is at least 1024, giving minimum
				// sizes of 618 by 1127.
				int minHeightIndent = (int) (metrics.widthPixels / 7.0);
				int minWidthIndent = (int) (metrics.widthPixels / 7.0);

				// Full mode at 720x1280: the width indent is 475 and the height indent 1180, so
				// the minimums become 245 by 100.
				if (isFull) {
					minWidthIndent = (int) ((double) metrics.widthPixels * 0.66);

					minHeightIndent = metrics.heightPixels - 100;
				} else {
					if (metrics.widthPixels >= 1024) {
						minWidthIndent = (int) (((double) minWidthIndent) * 1.5);
					}

					if (metrics.heightPixels >= 1024) {
						minHeightIndent = (int) (((double) minHeightIndent) * 1.5);
					}
				}

				holder.titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.titleLayout.setOrientation(LinearLayout.VERTICAL);

				holder.titleLayout.setMinimumWidth(metrics.widthPixels - minWidthIndent);
				holder.titleLayout.setMinimumHeight(metrics.heightPixels - minHeightIndent);
				holder.titleLayout.setPadding(2, 2, 2, 2);
				// Weight 1 lets the scroll area take the spare height, keeping the horizontal
				// button row below it at its natural height.
				holder.titleLayout.addView(holder.scrollView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								1));

				holder.titleLayout.addView(holder.contentLock, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				holder.dialog.setTitle(holder.title);

				holder.dialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
						WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

				// Not cancelable, so the back key does not dismiss it. The dialog closes only
				// through step 3.
				holder.dialog.setCancelable(false);

				holder.dialog.setOnKeyListener(this);

				holder.dialog.setContentView(holder.titleLayout);

				// Lets the screen add its content once every view exists.
				holder.onPrepare();

				break;

				// show dialog
			case 2:
				holder.dialog.show();

				try {
					// The icon is applied only after show().
					if (holder.backgroundDrawable != null)
						holder.dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON,
								holder.backgroundDrawable);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;

				// hide dialog
			case 3:
				holder.dialog.dismiss();

				break;

			case 4:
				holder.dialog.setTitle((String) holder.pendingArg);
				break;

			case 5: // add a command button
				Command aax = (Command) holder.pendingArg;

				Button b = new Button(AppCtrl.activity);

				b.setTag(aax);
				b.setText(aax.longLabel != null ? aax.longLabel : aax.shortLabel);

				b.setOnClickListener(this);

				// Priority is used as the insertion index in the button row. With two buttons,
				// priority 1 puts the new one between them, while 0, a negative value or 5 appends
				// it at index 2.
				int loc = aax.priority;

				if (loc <= 0 || loc > holder.contentLock.getChildCount())
					loc = holder.contentLock.getChildCount();

				holder.contentLock.addView(b, loc, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 /* weight */));

				break;

			case 6: // remove a command button
				Command baax = (Command) holder.pendingArg;

				int cnt = holder.contentLock.getChildCount();

				for (int i = 0; i < cnt; i++) {
					// Buttons are matched by identity of the Command tag, and only the first match
					// is removed.
					if (holder.contentLock.getChildAt(i).getTag() == baax) {
						holder.contentLock.removeViewAt(i);
						break;
					}
				}

				break;

				// pass request to parent obj
			default:
				holder.handleUiMessage(holder.pendingAction, holder.pendingArg);
			}
		} finally {
			// Runs even when a step throws, so the screen always sees the step as finished.
			holder.pendingAction = 0;
		}
	}

	public void onClick(View v) {
		// Only views tagged with a Command, meaning the buttons from step 5, reach the listener.
		// Clicks are dropped while no listener is set.
		if (v != null && owner.listener != null
				&& (v.getTag() instanceof Command))
			owner.listener.onCommand((Command) v.getTag(), owner);
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// swallow the search key so it does not act on the dialog
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		// Returning false leaves every other key to the dialog's default handling.
		return false;
	}
}
