/*
 * Runs on the dialog thread's looper; message code 1 quits it, so IncompatibleDialogThread.run can
 * continue past Looper.loop.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class DialogHandler extends Handler {
    final IncompatibleDialogThread owner;

    DialogHandler(IncompatibleDialogThread owner) {
        this.owner = owner;
    }

    public void handleMessage(Message message) {
        if (message.what == 1) {
            getLooper().quit();
        }
    }
}
