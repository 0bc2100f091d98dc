package com.telbevio.sdk;

import android.os.Handler;

import com.telbevio.sdk.ui.FlyerCard;

/**
 * A flyer came: the card builds it (14); none came: the card falls back as its flags say.
 */
public final class FlyerLoadCallback implements ProfileCallback {
    private final FlyerCard card;
    private final Handler handler;

    public FlyerLoadCallback(final FlyerCard card, final Handler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        handler.obtainMessage(14, response).sendToTarget();
    }

    @Override
    public void onFailure(final BaseResponse response) {
        FlyerCard.scheduleLoad(card, handler);
    }
}
