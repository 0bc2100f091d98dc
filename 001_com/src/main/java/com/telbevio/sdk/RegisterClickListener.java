package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.fragment.TopMenuFragment;
import com.telbevio.sdk.ui.RegisterForm;

/**
 * Registers the e-mail typed in the form; as the top menu's register button, it shows the form.
 */
public final class RegisterClickListener implements View.OnClickListener {
    private final RegisterForm form;
    private final TopMenuFragment menu;

    public RegisterClickListener(final RegisterForm form) {
        this.form = form;
        this.menu = null;
    }

    public RegisterClickListener(final TopMenuFragment menu) {
        this.form = null;
        this.menu = menu;
    }

    @Override
    public void onClick(final View v) {
        if (menu != null) {
            menu.showRegisterPanel();
            return;
        }
        RegisterForm.hideKeyboard(form);
        RegisterForm.submitEmail(form);
    }
}
