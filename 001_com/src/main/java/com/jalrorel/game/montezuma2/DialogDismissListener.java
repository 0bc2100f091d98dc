/*
 * Click handler for the dialog held in LicenseVerifier.dialog. It cancels the dialog, waits until
 * it is no longer showing, and then sends a stop message through LicenseVerifier.dialogHandler.
 */
package com.jalrorel.game.montezuma2;

import android.content.DialogInterface;
import android.os.SystemClock;

/**
 * Класс DialogDismissListener.
 *
 */
class DialogDismissListener implements android.content.DialogInterface.OnClickListener {

    final AlertDialogThread owner;

    DialogDismissListener(AlertDialogThread dialogowner) {
        super();
        owner = dialogowner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        LicenseVerifier.dialog.cancel();
        // Polls every 20 ms and blocks the clicking thread, so the stop message goes out only
        // after the dialog has gone.
        for (; LicenseVerifier.dialog.isShowing(); SystemClock.sleep(20L)) {
        }
        LicenseVerifier.sendStopMessage(LicenseVerifier.dialogHandler);
    }
}
