package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * Hears that an item of a filter list was checked or unchecked; as the top menu's filter button,
 * it opens the offers, where the filter is.
 */
public class FilterClickListener implements View.OnClickListener {
    private final TopMenuFragment menu;

    protected FilterClickListener() {
        menu = null;
    }

    public FilterClickListener(final TopMenuFragment menu) {
        this.menu = menu;
    }

    public void onItemChecked(final ListAdapter adapter, final int position, final boolean checked) {
    }

    @Override
    public void onClick(final View v) {
        menu.startActivity(new Intent(menu.getActivity(), TelbeVio.getEntryActivityClass()));
    }
}
