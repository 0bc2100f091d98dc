/*
 * OK button handler: cancels the dialog, waits in 20 ms steps until it stops showing, then posts
 * the quit message that ends the dialog thread's loop.
 */
package com.jalrorel.game.montezuma2;

import android.content.DialogInterface;
import android.os.SystemClock;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
	final ErrorDialogThread thread;
	
	ErrorDialogOkListener(ErrorDialogThread thread) {
		this.thread = thread;
	}
	@Override
	public void onClick(DialogInterface dialog, int button) {
		Bootstrap.errorDialog.cancel();
		while (Bootstrap.errorDialog.isShowing()) {
			SystemClock.sleep(20);
		}
		Bootstrap.sendQuit(Bootstrap.dialogHandler);
	}
}
