package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

public final class UnloggedLoginClickListener implements View.OnClickListener {
    private final TopMenu form;

    public UnloggedLoginClickListener(final TopMenu form) {
        this.form = form;
    }

    @Override
    public void onClick(final View v) {
        form.switchToLogin();
    }
}
