package com.telbevio.sdk;

import com.telbevio.sdk.ui.AbstractBar;

/**
 * Shows the fresh profile in the bar.
 */
public class BarTopUserCallback implements ProfileCallback {
    private final AbstractBar bar;

    public BarTopUserCallback(final AbstractBar bar) {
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
