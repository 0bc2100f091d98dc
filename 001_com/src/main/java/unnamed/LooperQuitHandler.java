/*
 * Handler that quits the looper it runs on when a message with what equal to 0 arrives and ignores
 * all others.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class LooperQuitHandler extends Handler {
    final AlertThread owner;

    LooperQuitHandler(AlertThread owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            this.getLooper().quit();
        }

    }
}
