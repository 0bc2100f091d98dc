package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleGameActivity;

/**
 * The game came: its page shows it.
 */
public final class LevelFlags implements ProfileCallback {
    private final SingleGameActivity activity;

    public LevelFlags(final SingleGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        activity.showGame((ProductResponse) response);
    }

    @Override
    public void onFailure(final BaseResponse response) {
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
