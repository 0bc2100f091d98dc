/*
 * Dialog key listener for an AlertDialogThread; it returns true for every key, so all keys are
 * consumed.
 */
package com.jalrorel.game.montezuma2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyBlockListener implements DialogInterface.OnKeyListener {
	final AlertDialogThread owner;
	
	KeyBlockListener(AlertDialogThread owner) {
		this.owner = owner;
	}
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent msg) {
        return true;
    }
}
