package com.telbevio.sdk;

import com.telbevio.sdk.activity.RewardsActivity;

import java.util.List;

/**
 * A page of the user's coupons came: it is added to the list; a full page (7) may have a next one.
 */
public final class CryptoUtil implements ProfileCallback {
    private final RewardsActivity activity;

    public CryptoUtil(final RewardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        RewardsActivity.getDialog(activity).dismiss();
        List<FeaturedOffer> items = ((ExtendedPagedItemsResponse) response).getItems();
        RewardsActivity.getAdapter(activity).addPage(items, items.size() >= 7);
    }

    @Override
    public void onFailure(final BaseResponse response) {
        RewardsActivity.getDialog(activity).dismiss();
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
