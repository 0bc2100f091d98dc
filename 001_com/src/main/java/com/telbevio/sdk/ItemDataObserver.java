package com.telbevio.sdk;

import android.database.DataSetObserver;

import com.telbevio.sdk.ui.DualCheckedListView;

/**
 * The sort list's rows are made again when its adapter changes.
 */
public final class ItemDataObserver extends DataSetObserver {
    private final DualCheckedListView list;

    public ItemDataObserver(final DualCheckedListView list, final byte unused) {
        this.list = list;
    }

    @Override
    public void onChanged() {
        list.removeAllViews();
        list.rebuildItems();
    }
}
