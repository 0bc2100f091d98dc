package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.telbevio.sdk.ui.PendingImageView;

import java.util.List;

/**
 * The home gallery's banners (offers), each its picture at the gallery's size.
 */
public final class GalleryAdapter extends OfferListAdapter {
    private final Context context;
    private int width;
    private int height;

    public GalleryAdapter(final Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public void setItems(final List banners, final int width, final int height) {
        items.clear();
        items.addAll(banners);
        this.width = width;
        this.height = height;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        PendingImageView view = new PendingImageView(context);
        view.setLayoutParams(new Gallery.LayoutParams(width, height));
        view.setImgUrl(getItem(position).ti);
        return view;
    }
}
