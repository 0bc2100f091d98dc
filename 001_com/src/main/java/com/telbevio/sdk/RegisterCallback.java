package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * The top menu's registration came back: a working one shows the menu of a user with a session.
 */
public final class RegisterCallback implements ResultCallback<Pair<Boolean, String>> {
    private final TopMenuFragment menu;

    public RegisterCallback(final TopMenuFragment menu) {
        this.menu = menu;
    }

    @Override
    public void onResult(final Pair<Boolean, String> result) {
        if (result.first) {
            TopMenuFragment.refreshMenu(menu);
        }
    }
}
