package com.telbevio.sdk;

/**
 * How ImageLoader loads and keeps an image; a target size of 0 or less means the image's own.
 */
public final class DisplayOptions {
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final CacheStrategy cacheStrategy;
    final int targetWidth;
    final int targetHeight;

    DisplayOptions(final DisplayOptionsBuilder b) {
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        cacheStrategy = b.cacheStrategy;
        targetWidth = b.targetWidth;
        targetHeight = b.targetHeight;
    }
}
