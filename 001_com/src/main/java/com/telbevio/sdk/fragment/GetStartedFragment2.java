/*
 * Second get-started page: inflates get_started2 and sets the background of its gs_step2_bg view
 * to the step_2 drawable, decoded by BitmapUtils against the screen's pixel width and height with
 * the options inherited from GetStartedBaseFragment.
 */
package com.telbevio.sdk.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.BitmapUtils;

public class GetStartedFragment2 extends GetStartedBaseFragment {

    /**
     * The public no-argument constructor lets the framework re-create the fragment when the
     * activity is restored.
     */
    public GetStartedFragment2() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        final DisplayMetrics metrics = getDisplayMetrics();
        final View view = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "get_started2"), container, false);

        final View layout = view.findViewById(ResourceHelper.getResourceId(context, "id", "gs_step2_bg"));
        // Screen size is read in pixels each time the view is built, so a rotation that re-creates
        // the view decodes the image for the new width and height.
        final Bitmap bitmap = BitmapUtils.decodeScaledBitmap(getResources(), metrics.widthPixels, metrics.heightPixels,
                ResourceHelper.getResourceId(getActivity(), "drawable", "step_2"), bitmapOptions);

        layout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));

        return view;
    }
}
