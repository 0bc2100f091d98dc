package com.telbevio.sdk;

import android.content.Context;
import android.widget.TextView;

import com.telbevio.sdk.ui.Flyer;

/**
 * Fills the header of a paid flyer with the user's name and points; the flyer can be redeemed
 * only with points enough for its cost.
 */
public final class AuthCallback implements ProfileCallback {
    private final TextView userName;
    private final TextView userPoints;
    private final GetFlyerResponse flyer;
    private final TextView redeem;

    public AuthCallback(final Flyer card, final TextView userName, final Context context, final TextView userPoints,
            final GetFlyerResponse flyer, final TextView redeem) {
        this.userName = userName;
        this.userPoints = userPoints;
        this.flyer = flyer;
        this.redeem = redeem;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        GetProfileResponse profile = (GetProfileResponse) response;
        userName.setText(profile.getUserAccountName());
        userPoints.setText(String.valueOf(profile.getPoints()));
        redeem.setEnabled(profile.getPoints() >= flyer.getCost());
    }

    @Override
    public void onFailure(final BaseResponse response) {
        redeem.setEnabled(false);
    }
}
