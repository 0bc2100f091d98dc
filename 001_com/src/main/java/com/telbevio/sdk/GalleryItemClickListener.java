package com.telbevio.sdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.fragment.ZeeGalleryFragment;

/**
 * A banner of the gallery was tapped: its offer opens.
 */
public final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    private final ZeeGalleryFragment fragment;
    private final FragmentActivity activity;

    public GalleryItemClickListener(final ZeeGalleryFragment fragment, final FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Intent intent = new Intent(activity, SingleOfferActivity.class);
        intent.putExtra("OFFER_ID", ZeeGalleryFragment.getAdapter(fragment).getItem(position).i);
        activity.startActivity(intent);
    }
}
