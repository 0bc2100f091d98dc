package com.telbevio.sdk;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

import java.util.List;

/**
 * A page of offers came: it is added to the list; a full page (10) may have a next one.
 */
public final class OffersResultListener implements ProfileCallback {
    private final FeaturedOffersActivity activity;

    public OffersResultListener(final FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        FeaturedOffersActivity.getLoadingDialog(activity).dismiss();
        List<FeaturedOffer> items = ((PagedItemsResponse) response).getItems();
        FeaturedOffersAdapter adapter = FeaturedOffersActivity.getOffersAdapter(activity);
        adapter.setAppendMode(items.size() >= 10);
        adapter.addAll(items);
    }

    @Override
    public void onFailure(final BaseResponse response) {
        FeaturedOffersActivity.getLoadingDialog(activity).dismiss();
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
