package com.telbevio.sdk;

import android.widget.ListAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;

public final class CategoryClickListener extends FilterClickListener {
    private final OfferFilterActivity activity;

    public CategoryClickListener(final OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChecked(final ListAdapter adapter, final int position, final boolean checked) {
        OfferFilterActivity.getOfferData(activity).selectCategory((Category) adapter.getItem(position));
    }
}
