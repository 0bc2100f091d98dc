package com.telbevio.sdk;

import com.telbevio.sdk.ui.LoginForm;

/**
 * The reply of AuthService.login, told as LoginCallback tells a login's.
 */
public final class LoginResponseCallback extends LoginCallback {
    public LoginResponseCallback(final LoginForm form, final LoadingDialog dialog) {
        super(form, dialog);
    }
}
