package com.telbevio.sdk;

import android.content.DialogInterface;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * OK buys the offer; either way the request to buy is done with.
 */
public final class ConfirmBuyListener implements DialogInterface.OnClickListener {
    private final SingleOfferActivity activity;

    public ConfirmBuyListener(final SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SingleOfferActivity.requestPurchase(activity);
        }
        SingleOfferActivity.resetBuyRequested(activity, false);
    }
}
