package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Buying an offer asks first.
 */
public final class BuyClickListener implements View.OnClickListener {
    private final SingleOfferActivity activity;

    public BuyClickListener(final SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        ResourceHelper.showConfirmDialog(activity, ResourceHelper.getString(activity, "confirmation_title"),
                ResourceHelper.getString(activity, "confirmation_buy_offer"), new ConfirmBuyListener(activity));
    }
}
