/*
 * Runs the device-incompatibility dialog on a thread with its own Looper. It publishes its handler
 * and dialog through Bootstrap's volatile fields, shows a non-cancelable dialog whose keys are
 * swallowed, and blocks in Looper.loop until a quit message arrives. Afterwards it clears those
 * fields and sets Bootstrap.running to false, which releases showErrorDialog and
 * dismissErrorDialog.
 */
package com.jalrorel.game.montezuma2;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;

final class ErrorDialogThread extends Thread {
	@Override
	public void run() {
	    Looper.prepare();
	    if (Looper.myLooper() != null) {
		    Bootstrap.dialogHandler = new ErrorDialogHandler(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.activity);
			builder.setOnKeyListener(new ErrorDialogKeyListener(this));
			builder.setTitle("We are really sorry");
			Spanned message = Html.fromHtml("Your device (screen resolution " + AppCtrl.displayWidth + "x" + AppCtrl.displayHeight + ") is not compatible with this game. Please, cancel your purchase or contact us at support@studio.example.");
			builder.setMessage(message);
			builder.setNegativeButton("OK", new ErrorDialogOkListener(this));
			Bootstrap.errorDialog = builder.create();
			Bootstrap.errorDialog.setCancelable(false);
			Bootstrap.errorDialog.show();
			Looper.loop();
			Bootstrap.errorDialog = null;
			Bootstrap.dialogHandler = null;
			Bootstrap.running = false;
	    }
	}
}
