/*
 * Shows an error alert on a thread of its own. run() prepares a Looper and publishes a QuitHandler
 * and the dialog through static StorageHelper fields. It then shows the non-cancelable dialog and
 * blocks in Looper.loop(). When the loop ends, it clears those fields and calls
 * StorageHelper.setShowing(false).
 */
package com.jalrorel.game.montezuma2;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Html;

final class ErrorDialogThread extends Thread
{
    private String title;
    private String message;
    private String negativeLabel;
    
    @Override
    public final void run() {
        // Creating and showing the AlertDialog needs a Looper on this thread.
        Looper.prepare();
        if (Looper.myLooper() != null) {
            // The handler is made before the dialog and is published so that other code can reach
            // this thread's looper.
            StorageHelper.quitHandler = new QuitHandler(this);
            final AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
            builder.setOnKeyListener(new DialogKeyBlocker(this));
            if (this.title != null) {
                builder.setTitle(this.title);
            }
            if (this.message != null) {
                builder.setMessage(Html.fromHtml(this.message));
            }
            if (this.negativeLabel != null) {
                builder.setNegativeButton(this.negativeLabel, new DialogCancelListener(this));
            }
            StorageHelper.errorDialog = builder.create();
            StorageHelper.errorDialog.setCancelable(false);
            StorageHelper.errorDialog.show();
            // This call blocks until the looper quits; the cleanup below runs only after that.
            Looper.loop();
            StorageHelper.errorDialog = null;
            StorageHelper.quitHandler = null;
            StorageHelper.setShowing(false);
        }
    }
    
    ErrorDialogThread(final String title, final String message, final String negativeLabel) {
        this.title = title;
        this.message = message;
        this.negativeLabel = negativeLabel;
    }
}
