package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * The top menu's login button: the login form shows.
 */
public final class LoginClickListener implements View.OnClickListener {
    private final TopMenuFragment menu;

    public LoginClickListener(final TopMenuFragment menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(final View v) {
        menu.showLoginPanel();
    }
}
