package com.telbevio.sdk;

import android.os.Handler;

import com.telbevio.sdk.ui.FlyerCard;

/**
 * A banner came: the card builds it from its data (13); none came: the card hides (16).
 */
public final class ImageLoadCallback implements ProfileCallback {
    private final FlyerCard card;
    private final Handler handler;

    public ImageLoadCallback(final FlyerCard card, final Handler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        handler.obtainMessage(13, ((ChildResponse) response).getChild(response.key, AuthResponse.class)).sendToTarget();
    }

    @Override
    public void onFailure(final BaseResponse response) {
        handler.sendEmptyMessage(16);
    }
}
