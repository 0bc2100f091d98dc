package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.AbstractBar;

/**
 * A tap on a bar opens the SDK's home screen.
 */
public final class BarClickListener implements View.OnClickListener {
    public BarClickListener(final AbstractBar bar) {
    }

    @Override
    public void onClick(final View v) {
        TelbeVio.displaySdkHomeScreen(v.getContext());
    }
}
