package com.telbevio.sdk;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * The list's end was reached: the next page is asked for.
 */
public final class OffersLoadListener {
    private final FeaturedOffersActivity activity;

    public OffersLoadListener(final FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    void onLoadMore(final FeaturedOffersAdapter adapter) {
        FeaturedOffersActivity.requestOffers(activity, adapter.getCount());
    }
}
