package com.telbevio.sdk;

import android.graphics.Bitmap;

/**
 * Hears how an image load goes, on the main thread. A cancelled listener is not loaded for.
 */
public abstract class ImageLoadingListener {
    public boolean cancelled;

    public void onLoadingStarted() {
    }

    public void onLoadingComplete(final Bitmap bitmap) {
    }

    public void onLoadingFailed() {
    }
}
