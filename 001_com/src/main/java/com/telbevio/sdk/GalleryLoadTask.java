package com.telbevio.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.telbevio.sdk.ui.ZeeGallery;

/**
 * Decodes the gallery's default banner (resource id, width, height) away from the main thread
 * and sets it as the gallery's background.
 */
public final class GalleryLoadTask extends AsyncTask<Integer, Void, Bitmap> {
    private final Resources resources;
    private final ZeeGallery gallery;

    public GalleryLoadTask(final Resources resources, final ZeeGallery gallery) {
        this.resources = resources;
        this.gallery = gallery;
    }

    @Override
    protected Bitmap doInBackground(final Integer... args) {
        return BitmapUtils.decodeScaledBitmap(resources, args[1], args[2], args[0], new BitmapFactory.Options());
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        gallery.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
    }
}
