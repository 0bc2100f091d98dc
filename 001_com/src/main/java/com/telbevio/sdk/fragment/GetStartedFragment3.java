/*
 * Last get-started page: like the other pages it decodes the step_3 drawable to screen size as the
 * background of gs_step3_bg, and it also wires the button_tap view so that a tap reaches the host
 * activity's SkipClickHandler.onSkipClicked. onAttach requires the host to implement
 * SkipClickHandler, so this page can only be placed in such an activity.
 */
package com.telbevio.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SkipClickHandler;
import com.telbevio.sdk.BitmapUtils;

public class GetStartedFragment3 extends GetStartedBaseFragment implements View.OnClickListener{

    /**
     * Set in onAttach to the host activity; the null check in onClick covers a click arriving
     * before attach.
     */
    private SkipClickHandler listener;

    public GetStartedFragment3() {
    }

    @Override
    public void onClick(final View v) {
        if(listener != null) {
            listener.onSkipClicked(v);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof SkipClickHandler) {
            listener = (SkipClickHandler) activity;
        }else {
            // Fails at attach time with both class names in the message, instead of failing later
            // on the first tap.
            throw new IllegalArgumentException(String.format("%s should implement %s", activity.getClass().getName(), SkipClickHandler.class.getName()));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        final View view = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "get_started3"), container, false);

        // The fragment itself is the click listener, and the tapped view is passed on to the
        // handler unchanged.
        view.findViewById(ResourceHelper.getResourceId(context, "id", "button_tap")).setOnClickListener(this);

        final DisplayMetrics metrics = getDisplayMetrics();
        final View layout = view.findViewById(ResourceHelper.getResourceId(context, "id", "gs_step3_bg"));
        final Bitmap bitmap = BitmapUtils.decodeScaledBitmap(getResources(), metrics.widthPixels, metrics.heightPixels,
                ResourceHelper.getResourceId(getActivity(), "drawable", "step_3"), bitmapOptions);

        layout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));

        return view;
    }
}
