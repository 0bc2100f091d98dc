/*
 * Cancels StorageHelper's shared progress dialog when this dialog button is pressed, blocks in 20
 * ms steps until it stops showing, then resumes StorageHelper with its stored result holder.
 */
package com.jalrorel.game.montezuma2;

import android.content.DialogInterface;
import android.os.SystemClock;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    DialogCancelListener(ErrorDialogThread dialogThread) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StorageHelper.progressDialog.cancel();

        // Wait until the progress dialog is actually gone
        while (StorageHelper.progressDialog.isShowing()) {
            SystemClock.sleep(20L);
        }

        StorageHelper.continueAfterDialog(StorageHelper.resultHolder);
    }
}
