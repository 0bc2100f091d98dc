/*
 * On a button click, cancels the shared DialogManager dialog, then polls every 20 ms until it
 * stops showing, and only then sends DialogManager's stop message to its handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.SystemClock;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AlertThread owner;

    CancelClickListener(AlertThread owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogManager.dialog.cancel();
        while (DialogManager.dialog.isShowing()) {
            SystemClock.sleep(20L);// Wait until the dialog is dismissed
        }

        DialogManager.sendStopMessage(DialogManager.dialogHandler);
    }
}
