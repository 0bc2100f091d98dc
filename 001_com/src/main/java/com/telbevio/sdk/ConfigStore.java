package com.telbevio.sdk;

import com.telbevio.sdk.activity.RewardsActivity;

/**
 * The end of the coupons list was reached: the next page is asked for.
 */
public final class ConfigStore {
    private final RewardsActivity activity;
    private int page;

    public ConfigStore(final RewardsActivity activity) {
        this.activity = activity;
    }

    void onLoadMore() {
        RewardsActivity.requestRewards(activity, ++page);
    }
}
