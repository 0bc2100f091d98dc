package com.telbevio.sdk;

import com.telbevio.sdk.ui.FlyerCard;

/**
 * The report of a banner needs no answer.
 */
public final class ImpressionCallback implements ProfileCallback {
    public ImpressionCallback(final FlyerCard card) {
    }

    @Override
    public void onSuccess(final BaseResponse response) {
    }

    @Override
    public void onFailure(final BaseResponse response) {
    }
}
