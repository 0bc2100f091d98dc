package com.telbevio.sdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the terms of use in the browser.
 */
public final class TermsClickListener implements LinkUtils.OnLinkClickListener {
    private final View view;

    public TermsClickListener(final View view) {
        this.view = view;
    }

    @Override
    public void onLinkClick(final String url) {
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
