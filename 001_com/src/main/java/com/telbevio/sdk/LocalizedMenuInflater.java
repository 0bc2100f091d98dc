package com.telbevio.sdk;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Inflates menus with the locale pack's titles.
 */
public final class LocalizedMenuInflater extends MenuInflater {
    private final Context context;

    public LocalizedMenuInflater(final Context context) {
        super(context);
        this.context = context;
    }

    /** Sets each item's title again from the (localized) resources. */
    public void localize(final Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != 0) {
                int title = context.getResources().getIdentifier(
                        context.getResources().getResourceEntryName(item.getItemId()), "string", context.getPackageName());
                if (title != 0) {
                    item.setTitle(context.getResources().getText(title));
                }
            }
        }
    }
}
