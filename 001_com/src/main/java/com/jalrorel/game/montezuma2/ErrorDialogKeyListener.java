/*
 * Key listener for the incompatibility dialog. It returns true for every key, which consumes it,
 * so no key (back included) dismisses the dialog.
 */
package com.jalrorel.game.montezuma2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ErrorDialogKeyListener implements DialogInterface.OnKeyListener {
	final ErrorDialogThread thread;
	
	ErrorDialogKeyListener(ErrorDialogThread thread) {
		this.thread = thread;
	}
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent msg) {
        return true;
    }
}
