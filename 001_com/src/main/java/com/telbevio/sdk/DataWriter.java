package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * The offer came: the screen shows it.
 */
public final class DataWriter implements ProfileCallback {
    private final SingleOfferActivity activity;
    private final LoadingDialog dialog;

    public DataWriter(final SingleOfferActivity activity, final LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        dialog.dismiss();
        activity.showOffer((GetOfferResponse) response);
    }

    @Override
    public void onFailure(final BaseResponse response) {
        dialog.dismiss();
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
