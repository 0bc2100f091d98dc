/*
 * Dialog key listener that reports every key event as handled, so keys such as Back never reach
 * the dialog's own handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyBlockingListener implements DialogInterface.OnKeyListener {
    final AlertThread owner;

    KeyBlockingListener(AlertThread owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;// Consume all keys
    }
}
