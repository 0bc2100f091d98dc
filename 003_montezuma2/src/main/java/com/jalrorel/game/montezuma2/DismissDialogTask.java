/*
 * Cancels the activity's dialog, then polls every 20 ms until it stops showing before clearing the
 * reference. When no dialog is set, it does nothing.
 */
package com.jalrorel.game.montezuma2;

import android.os.SystemClock;

final class DismissDialogTask implements Runnable
{
    private Activity2 activity;

    DismissDialogTask(Activity2 app)
    {
        activity = app;
    }

    @Override
    public final void run()
    {
        if (activity.dialog != null)
        {
            activity.dialog.cancel();
            while(activity.dialog.isShowing())
                SystemClock.sleep(20L);
            activity.dialog = null;
        }
    }
}
