package com.telbevio.sdk;

/**
 * Hears whether a coupon's own image came.
 */
public interface OnImageLoadingListener {
    void onImageLoaded(boolean loaded);
}
