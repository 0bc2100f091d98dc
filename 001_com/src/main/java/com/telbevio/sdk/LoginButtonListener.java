package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.LoginForm;

public final class LoginButtonListener implements View.OnClickListener {
    private final LoginForm form;

    public LoginButtonListener(final LoginForm form) {
        this.form = form;
    }

    @Override
    public void onClick(final View v) {
        form.attemptLogin();
    }
}
