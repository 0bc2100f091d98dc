package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarTop;

/**
 * Shows the fresh profile in the bar.
 */
public final class BarTopUserCallback implements ProfileCallback {
    private final BarTop bar;

    public BarTopUserCallback(final BarTop bar) {
        this.bar = bar;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        bar.showProfile((GetProfileResponse) response);
    }

    @Override
    public void onFailure(final BaseResponse response) {
    }
}
