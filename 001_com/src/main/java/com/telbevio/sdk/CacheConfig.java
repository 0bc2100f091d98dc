package com.telbevio.sdk;

import android.content.Context;

import java.io.File;

/**
 * Where and how much ImageLoader caches: an eighth of the memory the app may use, and the cache
 * folder's "images".
 */
public final class CacheConfig {
    int memoryBytes;
    File diskDir;

    public CacheConfig build(final Context context) {
        memoryBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        diskDir = new File(context.getCacheDir(), "images");
        diskDir.mkdirs();
        return this;
    }
}
