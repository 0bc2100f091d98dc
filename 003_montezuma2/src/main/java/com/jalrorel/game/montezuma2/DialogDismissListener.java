/*
 * Any button click closes the dialog through DialogHost.close(null), while onKey swallows every
 * key event so keys cannot act on the dialog.
 */
package com.jalrorel.game.montezuma2;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogDismissListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    protected DialogDismissListener() {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // every key is consumed
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        DialogHost.close(null);
    }
}
