/*
 * Shows a non-cancelable incompatibility dialog on a dedicated looper thread and publishes the
 * dialog and its handler through AppBootstrap's volatile fields. Looper.loop blocks until
 * DialogHandler quits the looper, which happens after the OK button sends message 1. The thread
 * then sets both fields to null and clears running. That releases the waits in dismissDialog and
 * showIncompatibleDialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Html;

import javax.microedition.midlet.AppCtrl;

final class IncompatibleDialogThread extends Thread {
    IncompatibleDialogThread() {
    }

    public void run() {
        Looper.prepare();
        if (Looper.myLooper() != null) {
            AppBootstrap.handler = new DialogHandler(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.m);
            builder.setOnKeyListener(new DialogKeyBlocker(this));
            builder.setTitle((CharSequence) "We are really sorry");
            builder.setMessage(Html.fromHtml((String) ("Your device (screen resolution " + AppCtrl.j + "x" + AppCtrl.k + ") is not compatible with this game. Please, cancel your purchase or contact us at support@studio.example.")));
            builder.setNegativeButton((CharSequence) "OK", new DialogClickListener(this));
            AppBootstrap.dialog = builder.create();
            AppBootstrap.dialog.setCancelable(false);
            AppBootstrap.dialog.show();
            Looper.loop();
            AppBootstrap.dialog = null;
            AppBootstrap.handler = null;
            AppBootstrap.running = false;
        }
    }
}
