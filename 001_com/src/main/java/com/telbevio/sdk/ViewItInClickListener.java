package com.telbevio.sdk;

import android.content.Context;
import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * "View it in": the redeemed coupon is seen in the SDK's screens.
 */
public final class ViewItInClickListener implements View.OnClickListener {
    private final Context context;

    public ViewItInClickListener(final Flyer flyer, final Context context) {
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        TelbeVio.displaySdkHomeScreen(context);
    }
}
