package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.ui.OfferBought;

/**
 * The offer is bought: the screen shows its code.
 */
public final class PurchaseListener implements ProfileCallback {
    private final SingleOfferActivity activity;
    private final LoadingDialog dialog;

    public PurchaseListener(final SingleOfferActivity activity, final LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        dialog.dismiss();
        OfferBought bought = SingleOfferActivity.getBoughtView(activity);
        bought.setCode(((GetCouponResponse) response).getPromoCode());
        bought.show();
        SingleOfferActivity.resetBuyRequested(activity, false);
    }

    @Override
    public void onFailure(final BaseResponse response) {
        dialog.dismiss();
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
