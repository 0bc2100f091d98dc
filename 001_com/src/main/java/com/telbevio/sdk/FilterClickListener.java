package com.telbevio.sdk;

import android.widget.ListAdapter;

/**
 * Hears that an item of a filter list was checked or unchecked.
 */
public abstract class FilterClickListener {
    public abstract void onItemChecked(ListAdapter adapter, int position, boolean checked);
}
