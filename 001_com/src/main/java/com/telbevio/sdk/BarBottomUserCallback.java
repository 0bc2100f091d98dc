package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarBottom;

/**
 * Shows the fresh profile in the bar.
 */
public final class BarBottomUserCallback implements ProfileCallback {
    private final BarBottom bar;

    public BarBottomUserCallback(final BarBottom bar) {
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
