package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.ui.TopMenu;

/**
 * After a registration the menu shows the user; the caller hears the result.
 */
public final class RegisterCallbackWrapper implements ResultCallback<Pair<Boolean, String>> {
    private final TopMenu menu;
    private final ResultCallback<Pair<Boolean, String>> callback;

    public RegisterCallbackWrapper(final TopMenu menu, final ResultCallback<Pair<Boolean, String>> callback) {
        this.menu = menu;
        this.callback = callback;
    }

    @Override
    public void onResult(final Pair<Boolean, String> result) {
        menu.updateMenu();
        callback.onResult(result);
    }
}
