package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * A registered user redeems the flyer.
 */
public final class RegisteredClickListener implements View.OnClickListener {
    private final Flyer flyer;

    public RegisteredClickListener(final Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void onClick(final View v) {
        Flyer.submitRegistration(flyer, null, null);
    }
}
