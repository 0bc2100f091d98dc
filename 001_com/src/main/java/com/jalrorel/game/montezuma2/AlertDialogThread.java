package com.jalrorel.game.montezuma2;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Html;

/**
 * Thread that runs its own looper to show a blocking alert dialog.
 */
final class AlertDialogThread extends Thread {
	final String title;
	final String message;
	final String buttonText;
	
	AlertDialogThread(String title, String message, String buttonText) {
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
	}

	@Override
	public void run() {
		// Gives this thread a message queue so the dialog can be built and shown from it.
		Looper.prepare();

		if (Looper.myLooper() != null) {
			LicenseVerifier.dialogHandler = new LooperQuitHandler(this);

			AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.activity);
			builder.setOnKeyListener(new KeyBlockListener(this));
			if (title != null) {
				builder.setTitle(title);
			}
			if (message != null) {
				builder.setMessage(Html.fromHtml(message));
			}
			if (buttonText != null) {
				builder.setNegativeButton(buttonText, new DialogDismissListener(this));
			}

			LicenseVerifier.dialog = builder.create();
			// The dialog cannot be cancelled; it closes only through its listeners.
			LicenseVerifier.dialog.setCancelable(false);
			LicenseVerifier.dialog.show();

			// Blocks until this thread's looper quits; the shared fields below are cleared only
			// after that.
			Looper.loop(); //run dialog and block thread

			LicenseVerifier.dialog = null;
			LicenseVerifier.dialogHandler = null;
			LicenseVerifier.dialogShowing = false;
		}
	}
}
