package com.telbevio.sdk;

import com.telbevio.sdk.activity.LeaderboardActivity;

/**
 * The leaderboard came: its entries fill the list.
 */
public final class LeaderboardListener implements ProfileCallback {
    private final LeaderboardActivity activity;

    public LeaderboardListener(final LeaderboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        LeaderboardActivity.getLoadingDialog(activity).dismiss();
        LeaderboardActivity.getAdapter(activity).setEntries(((PagedItemsSubResponse) response).getItems());
    }

    @Override
    public void onFailure(final BaseResponse response) {
        LeaderboardActivity.getLoadingDialog(activity).dismiss();
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
