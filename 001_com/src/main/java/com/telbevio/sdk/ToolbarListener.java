package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.AbstractActivity;
import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * The offers' filter button: the filter lists are loaded (from the server the first time) and
 * the filter screen opens.
 */
public final class ToolbarListener implements View.OnClickListener {
    private final FeaturedOffersActivity activity;

    public ToolbarListener(final FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        ZeeApplication.getConfig().loadFilters(new ResultCallback<FilterStoreApi>() {
            public void onResult(final FilterStoreApi store) {
                if (store != null) {
                    activity.lastResponse = store;
                    AbstractActivity.openFilter(activity);
                }
            }
        });
    }
}
