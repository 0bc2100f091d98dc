package com.telbevio.sdk;

import com.telbevio.sdk.ui.TopMenu;

/**
 * After a login the menu shows the user; the caller is told when it worked.
 */
public final class LoginCallbackWrapper implements ResultCallback<Boolean> {
    private final TopMenu menu;
    private final ResultCallback<Void> callback;

    public LoginCallbackWrapper(final TopMenu menu, final ResultCallback<Void> callback) {
        this.menu = menu;
        this.callback = callback;
    }

    @Override
    public void onResult(final Boolean ok) {
        if (ok) {
            menu.updateMenu();
            callback.onResult(null);
        }
    }
}
