package com.telbevio.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * OK opens the link (the message's object) in the browser.
 */
public final class ConfirmOutListener implements DialogInterface.OnClickListener {
    private final SingleOfferActivity activity;
    private final String url;

    public ConfirmOutListener(final SingleOfferActivity activity, final Message msg) {
        this.activity = activity;
        this.url = (String) msg.obj;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
