package com.telbevio.sdk;

import android.widget.ListAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;

public final class LocationClickListener extends FilterClickListener {
    private final OfferFilterActivity activity;

    public LocationClickListener(final OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChecked(final ListAdapter adapter, final int position, final boolean checked) {
        OfferFilterActivity.getOfferData(activity).selectLocation((Feature) adapter.getItem(position));
    }
}
