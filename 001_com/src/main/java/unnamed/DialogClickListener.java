/*
 * Handles the OK button on the incompatibility dialog: it cancels the dialog, waits in 20 ms steps
 * until it is hidden, then sends the message that quits the dialog thread's looper.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.SystemClock;

class DialogClickListener implements DialogInterface.OnClickListener {
    final IncompatibleDialogThread owner;

    DialogClickListener(IncompatibleDialogThread owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        AppBootstrap.dialog.cancel();
        while (AppBootstrap.dialog.isShowing()) {
            SystemClock.sleep(20L);
        }
        AppBootstrap.sendQuitMessage(AppBootstrap.handler);
    }
}
