package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.view.View;

import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows the view's preloader while its image loads, and its default image when the load fails.
 */
public final class PendingImageViewListener extends ImageLoadingListener {
    private final PendingImageView view;

    public PendingImageViewListener(final PendingImageView view) {
        this.view = view;
    }

    @Override
    public void onLoadingStarted() {
        setPreloader(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(final Bitmap bitmap) {
        setPreloader(View.INVISIBLE);
    }

    @Override
    public void onLoadingFailed() {
        setPreloader(View.INVISIBLE);
        view.showDefaultDrawable();
    }

    private void setPreloader(final int visibility) {
        View preloader = PendingImageView.getPreloader(view);
        if (preloader != null) {
            preloader.setVisibility(visibility);
        }
    }
}
