package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.OfferBought;

public final class OfferExitListener implements View.OnClickListener {
    private final OfferBought view;

    public OfferExitListener(final OfferBought view) {
        this.view = view;
    }

    @Override
    public void onClick(final View v) {
        OfferBought.hide(view);
    }
}
