/*
 * Builds a Dialog on AppCtrl.activity from the activity's title and content view, sets window
 * flags 1024|4, makes it non-cancelable and shows it. The dialog is stored in activity.dialog,
 * where DismissDialogTask later closes it. Afterwards false is passed to Activity2.access$1400.
 */
package com.jalrorel.game.montezuma2;

import android.app.Dialog;

final class ShowDialogTask implements Runnable
{
    private Activity2 activity;

    ShowDialogTask(Activity2 app)
    {
        activity = app;
    }

    @Override
    public final void run()
    {
        activity.dialog = new Dialog(AppCtrl.activity);
        activity.dialog.setTitle(activity.title);
        activity.dialog.getWindow().setFlags(1024|4, 1024|4);
        activity.dialog.setCancelable(false);
        activity.dialog.setContentView(activity.contentView);
        activity.dialog.show();
        Activity2.access$1400(activity, false);
    }
}
