package com.telbevio.sdk;

import android.widget.ListAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;

public final class BrandClickListener extends FilterClickListener {
    private final OfferFilterActivity activity;

    public BrandClickListener(final OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChecked(final ListAdapter adapter, final int position, final boolean checked) {
        OfferFilterActivity.getOfferData(activity).setBrandSelected((Brand) adapter.getItem(position), checked);
    }
}
