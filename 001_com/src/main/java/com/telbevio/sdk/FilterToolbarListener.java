package com.telbevio.sdk;

import android.app.Activity;
import android.view.View;

import com.telbevio.sdk.activity.OfferFilterActivity;

/**
 * The filter screen: its lists are filled from the filter store as it is made; the button applies
 * the choice (the store already keeps it) and goes back.
 */
public final class FilterToolbarListener implements View.OnClickListener {
    private final OfferFilterActivity activity;

    public FilterToolbarListener(final OfferFilterActivity activity) {
        this.activity = activity;
        ZeeApplication.getConfig().loadFilters(new ResultCallback<FilterStoreApi>() {
            public void onResult(final FilterStoreApi store) {
                if (store != null) {
                    show(store);
                }
            }
        });
    }

    private void show(final FilterStoreApi store) {
        FilterSelection selection = store.getSelection();
        OfferFilterActivity.setOfferData(activity, store);
        OfferFilterActivity.showBrands(activity, store.getBrands(), store.getSelectedBrands());
        activity.showTypes(store.getOffers(), store.getSelectedOffers());
        activity.showLocations(store.getLocations(), selection.location);
        activity.showCategories(store.getCategories(), selection.category);
        OfferFilterActivity.showSorting(activity, selection);
    }

    @Override
    public void onClick(final View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
