package com.telbevio.sdk;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Shows the user's points in the top menu.
 */
public final class PointsCallback implements ProfileCallback {
    private final TopMenu menu;

    public PointsCallback(final TopMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        menu.setPoints(((GetProfileResponse) response).getPoints());
    }

    @Override
    public void onFailure(final BaseResponse response) {
    }
}
