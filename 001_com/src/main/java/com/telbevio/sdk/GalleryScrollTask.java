package com.telbevio.sdk;

import android.os.Handler;

import com.telbevio.sdk.ui.ZeeGallery;

/**
 * Moves the gallery to its next banner (after the last, the first) every 5 s.
 */
public final class GalleryScrollTask implements Runnable {
    private final ZeeGallery gallery;
    private final Handler handler;

    public GalleryScrollTask(final ZeeGallery gallery, final Handler handler, final byte unused) {
        this.gallery = gallery;
        this.handler = handler;
    }

    @Override
    public void run() {
        int count = gallery.getCount();
        if (count > 0) {
            gallery.setSelection((gallery.getSelectedItemPosition() + 1) % count, true);
        }
        handler.postDelayed(this, 5000L);
    }
}
