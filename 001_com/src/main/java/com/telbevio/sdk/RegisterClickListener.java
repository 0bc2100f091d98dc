package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Registers the e-mail typed in the form.
 */
public final class RegisterClickListener implements View.OnClickListener {
    private final RegisterForm form;

    public RegisterClickListener(final RegisterForm form) {
        this.form = form;
    }

    @Override
    public void onClick(final View v) {
        RegisterForm.hideKeyboard(form);
        RegisterForm.submitEmail(form);
    }
}
