package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * A new user registers with the e-mail typed on the flyer, and redeems it.
 */
public final class UnregisteredClickListener implements View.OnClickListener {
    private final Flyer flyer;

    public UnregisteredClickListener(final Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void onClick(final View v) {
        Flyer.submitRegistration(flyer, Flyer.getMailText(flyer).getText().toString(), null);
    }
}
