package com.telbevio.sdk;

import android.graphics.Bitmap;

import com.telbevio.sdk.ui.CuponF;

/**
 * Tells the coupon's image listener, if it has one, whether its picture came.
 */
public final class CouponImageListener extends ImageLoadingListener {
    private final CuponF cupon;

    public CouponImageListener(final CuponF cupon, final byte unused) {
        this.cupon = cupon;
    }

    @Override
    public void onLoadingComplete(final Bitmap bitmap) {
        tell(true);
    }

    @Override
    public void onLoadingFailed() {
        tell(false);
    }

    private void tell(final boolean loaded) {
        OnImageLoadingListener listener = CuponF.getImageLoadingListener(cupon);
        if (listener != null) {
            listener.onImageLoaded(loaded);
        }
    }
}
