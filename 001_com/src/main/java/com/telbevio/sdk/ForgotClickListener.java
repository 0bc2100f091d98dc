package com.telbevio.sdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telbevio.sdk.ui.LoginForm;

/**
 * Opens the server's page for a forgotten password in the browser.
 */
public final class ForgotClickListener implements View.OnClickListener {
    public ForgotClickListener(final LoginForm form) {
    }

    @Override
    public void onClick(final View v) {
        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConfig.getInstance().getServerUrl() + "forgot")));
    }
}
