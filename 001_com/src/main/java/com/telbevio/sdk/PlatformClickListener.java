package com.telbevio.sdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telbevio.sdk.activity.SingleGameActivity;

/**
 * A platform button of a game: its store page (the button's tag) opens in the browser.
 */
public final class PlatformClickListener implements View.OnClickListener {
    private final SingleGameActivity activity;

    public PlatformClickListener(final SingleGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
    }
}
