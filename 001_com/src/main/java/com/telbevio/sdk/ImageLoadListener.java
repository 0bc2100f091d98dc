package com.telbevio.sdk;

import android.graphics.Bitmap;

import com.telbevio.sdk.ui.ImageFlipper;
import com.telbevio.sdk.ui.RoundImageView;

/**
 * Hands a flipper's loaded image (or null, when it failed) back to the flipper.
 */
public final class ImageLoadListener extends ImageLoadingListener {
    private final ImageFlipper flipper;
    private final RoundImageView imageView;

    public ImageLoadListener(final ImageFlipper flipper, final RoundImageView imageView) {
        this.flipper = flipper;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingComplete(final Bitmap bitmap) {
        ImageFlipper.getHandler(flipper).obtainMessage(2, imageView).sendToTarget();
    }

    @Override
    public void onLoadingFailed() {
        ImageFlipper.getHandler(flipper).obtainMessage(2, null).sendToTarget();
    }
}
