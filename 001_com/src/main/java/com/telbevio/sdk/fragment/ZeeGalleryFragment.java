/*
 * Shows a gallery sized from the screen. It starts with a default banner image and is then filled
 * from a server request. onCreateView computes the sizes and builds the gallery, adapter and click
 * listener. onStart sends the request, whose handler is given this fragment. updateItems swaps the
 * adapter data and posts an auto-scroll task on the shared Handler, after removing the previous
 * task. The static getters expose the adapter and both sizes to other classes.
 */
package com.telbevio.sdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.GalleryAdapter;
import com.telbevio.sdk.GalleryItemClickListener;
import com.telbevio.sdk.GalleryResponseHandler;
import com.telbevio.sdk.GalleryLoadTask;
import com.telbevio.sdk.GalleryScrollTask;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.ApiRequest;
import com.telbevio.sdk.ui.ZeeGallery;

import java.util.List;

public class ZeeGalleryFragment extends Fragment {
    private ZeeGallery gallery;
    private GalleryAdapter adapter;
    /**
     * Bound to the looper of the thread that creates the fragment; every scroll task is posted and
     * removed through this one handler.
     */
    private Handler handler = new Handler();
    private GalleryScrollTask scrollTask;

    private int galleryWidth;
    private int itemHeight;

    public static GalleryAdapter getAdapter(ZeeGalleryFragment fragment) {
        return fragment.adapter;
    }

    public static int getGalleryWidth(ZeeGalleryFragment fragment) {
        return fragment.galleryWidth;
    }

    public static int getItemHeight(ZeeGalleryFragment fragment) {
        return fragment.itemHeight;
    }

    /**
     * itemHeight is not recomputed here, so the reloaded banner keeps the height chosen in
     * onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View currentView = getView();
        View rootView = currentView.getRootView();
        // Reloads the default banner after a configuration change, passing the root view's current
        // width. getView() must be non-null here.
        new GalleryLoadTask(getResources(), gallery)
                .execute(getBannerResId(), rootView.getWidth(), itemHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Using the shorter screen side gives the same size in both orientations: a 1080 x 1920
        // display gives galleryWidth 1080 and itemHeight (int)(1080 * 0.4) = 432.
        galleryWidth = Math.min(dm.widthPixels, dm.heightPixels);
        itemHeight = (int) (galleryWidth * 0.4f);

        gallery = new ZeeGallery(activity);
        // The default banner is loaded at the full display width, which on a landscape screen is
        // wider than galleryWidth.
        new GalleryLoadTask(getResources(), gallery).execute(getBannerResId(), dm.widthPixels, itemHeight);
        adapter = new GalleryAdapter(activity);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new GalleryItemClickListener(this, activity));

        return gallery;
    }

    /**
     * Runs after onCreateView, so gallery already exists; the view spans its parent's width and is
     * exactly itemHeight tall.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gallery.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight));
    }

    /**
     * Content is requested each time the fragment starts, with images sized galleryWidth by
     * itemHeight; the response goes to a GalleryResponseHandler that holds this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        ImageSize imgSize = new ImageSize(galleryWidth, itemHeight);
        ApiRequest request = new ApiRequest(10, imgSize);
        request.setResponseHandler(new GalleryResponseHandler(this));
        EventBus.getInstance().sendRequest(request);
    }

    /**
     * Stops the auto-scroll while the fragment is stopped; only updateItems starts a new task.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(scrollTask);
    }

    /**
     * The drawable is looked up by name at run time, not through a generated R constant.
     */
    private int getBannerResId() {
        return ResourceHelper.getResourceId(getActivity(), "drawable", "default_banner");
    }

    /**
     * A null list leaves the gallery untouched, including any running scroll task. Otherwise the
     * old scroll task is removed first so it cannot keep running over the new data. The adapter
     * then gets the list and both heights. A fresh scroll task is posted only when the list has at
     * least one item, so an empty list leaves the gallery still.
     */
    public static void updateItems(ZeeGalleryFragment fr, List items, int outerHeight, int galleryHeight) {
        if (items != null) {
            fr.handler.removeCallbacks(fr.scrollTask);
            GalleryAdapter adapter = fr.adapter;
            fr.getActivity();
            adapter.setItems(items, outerHeight, galleryHeight);
            if (items.size() > 0) {
                fr.scrollTask = new GalleryScrollTask(fr.gallery, fr.handler, (byte) 0);
                fr.handler.post(fr.scrollTask);
            }
        }
    }
}
