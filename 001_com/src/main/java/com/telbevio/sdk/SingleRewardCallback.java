package com.telbevio.sdk;

import android.app.Dialog;
import android.content.Context;

import com.telbevio.sdk.fragment.SingleRewardFragment;
import com.telbevio.sdk.ui.CuponF;

/**
 * The coupon came: it is shown whole (images, price, points, validity, QR code) or as its own
 * picture, with its code and pin; its validity then ticks.
 */
public final class SingleRewardCallback implements ProfileCallback {
    private final SingleRewardFragment fragment;
    private final Context context;
    private final Dialog dialog;

    public SingleRewardCallback(final SingleRewardFragment fragment, final Context context, final Dialog dialog) {
        this.fragment = fragment;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        dialog.dismiss();
        GetCouponResponse coupon = (GetCouponResponse) response;
        CuponF view = SingleRewardFragment.getCuponView(fragment);
        if (coupon.hasCouponImage()) {
            view.inflateCustom(context);
            view.setCouponImageUrl(coupon.getCouponImage());
        } else {
            view.inflateFull(context);
            view.setTitle(coupon.getOfferTitle());
            view.setDescription(coupon.getOfferDescription());
            view.setPoints(String.valueOf(coupon.getCouponPoints()));
            view.setImages(coupon.getTags());
            view.setQRImageUrl(coupon.getPictureUrl());
            view.getDiscount().setPrice(coupon.getDiscountPercent(), coupon.getSalePrice(),
                    coupon.getDiscountPrice(), coupon.getDiscountAmount(), coupon.getCouponSubtitle());
        }
        view.setCodeAndPin(coupon.getPromoCode(), coupon.getPromoName());
        SingleRewardFragment.setRequest(fragment, coupon.getCoupon());
        SingleRewardFragment.getHandler(fragment).sendEmptyMessage(10);
    }

    @Override
    public void onFailure(final BaseResponse response) {
        dialog.dismiss();
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), context);
    }
}
