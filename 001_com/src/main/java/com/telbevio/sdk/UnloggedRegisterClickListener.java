package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

public final class UnloggedRegisterClickListener implements View.OnClickListener {
    private final TopMenu form;

    public UnloggedRegisterClickListener(final TopMenu form) {
        this.form = form;
    }

    @Override
    public void onClick(final View v) {
        form.switchToRegister();
    }
}
