package com.telbevio.sdk;

import android.app.Dialog;

import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.IPublicCard;

/**
 * The flyer that Flyer.loadCard asked for: it is bound to the card; when none came, the card hides.
 */
public final class BannerLoadListener implements ProfileCallback {
    private final Flyer flyer;
    private final Dialog dialog;
    private final IPublicCard.OnCardLoadListener listener;

    public BannerLoadListener(final Flyer flyer, final Dialog dialog, final IPublicCard.OnCardLoadListener listener) {
        this.flyer = flyer;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        dialog.dismiss();
        BaseResponse flyerData = ((ChildResponse) response).getChild(response.key, GetFlyerResponse.class);
        if (flyerData.isSuccess()) {
            Flyer.applyCard(flyer, (GetFlyerResponse) flyerData, listener);
        } else {
            onFailure(flyerData);
        }
    }

    @Override
    public void onFailure(final BaseResponse response) {
        dialog.dismiss();
        flyer.hide(false);
    }
}
