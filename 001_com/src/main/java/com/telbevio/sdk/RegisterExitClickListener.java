package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.RegisterForm;

public final class RegisterExitClickListener implements View.OnClickListener {
    private final RegisterForm form;

    public RegisterExitClickListener(final RegisterForm form) {
        this.form = form;
    }

    @Override
    public void onClick(final View v) {
        RegisterForm.hideKeyboard(form);
        form.hide();
    }
}
