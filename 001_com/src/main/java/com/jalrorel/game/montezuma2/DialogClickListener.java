package com.jalrorel.game.montezuma2;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogClickListener implements DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener {
    protected DialogClickListener() { }

    
    /**
     * The positive button sets busy to true and any other button sets it to false. Either way the
     * dialog reference is cleared.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, final int which) {
        Utils.busy   = (which == DialogInterface.BUTTON_POSITIVE);
        Utils.dialog = null;
    }

    
    /**
     * Consumes every key, including back, so the dialog closes only through its buttons.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return true;
    }
}
