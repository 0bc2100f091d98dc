/*
 * Consumes every key event on the incompatibility dialog by returning true, so no key, Back
 * included, can dismiss it.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyBlocker implements DialogInterface.OnKeyListener {
    final IncompatibleDialogThread owner;

    DialogKeyBlocker(IncompatibleDialogThread owner) {
        this.owner = owner;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
