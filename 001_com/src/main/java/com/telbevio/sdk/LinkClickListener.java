package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * A link of the offer asks to be confirmed (9) before it opens.
 */
public final class LinkClickListener implements LinkUtils.OnLinkClickListener {
    private final SingleOfferActivity activity;

    public LinkClickListener(final SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLinkClick(final String url) {
        SingleOfferActivity.getHandler(activity).obtainMessage(9, url).sendToTarget();
    }
}
