/*
 * Builds a featured-offers panel whose background and offer title color can be set from XML
 * attributes when the fragment is declared in a layout. onInflate reads those attributes into
 * fields, onCreateView applies the background and keeps the slider and progress views, and onStart
 * sends a FeaturedOffersRequest over the EventBus with a FeaturedRewardsCallback that holds this
 * fragment and its activity. The static accessors hand out the slider, the progress bar and the
 * title color; the two views stay null until onCreateView has run.
 */
package com.telbevio.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.FeaturedRewardsCallback;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.FeaturedOffersRequest;

public class FeaturedRewardsFragment extends Fragment {

    /**
     * Defaults to white and is replaced by the offerTitleColor attribute in onInflate or later by
     * setOfferTitleColor.
     */
    private int offerTitleColor = Color.WHITE;

    /**
     *  background color and featured offers container
     */
    private int backgroundColor = Color.WHITE;
    private Drawable backgroundDrawable;

    private LinearLayout offersSlider;
    private ProgressBar progressBar;

    /**
     * The order here matters because the switch in onInflate uses positions in this array: 0 is
     * backgroundColor, 1 is offerTitleColor and 2 is backgroundCompat.
     */
    private static final String[] attributeNames = {
            "backgroundColor",
            "offerTitleColor",
            "backgroundCompat",
    };

    public static LinearLayout getOffersSlider(FeaturedRewardsFragment fragment) {
        return fragment.offersSlider;
    }

    public static ProgressBar getProgressBar(FeaturedRewardsFragment fragment) {
        return fragment.progressBar;
    }

    public static int getOfferTitleColor(FeaturedRewardsFragment fragment) {
        return fragment.offerTitleColor;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        TypedArray attributes = activity.obtainStyledAttributes(attrs, ResourceHelper.getStyleableIds(activity, attributeNames));
        final int attrsCount = attributes.getIndexCount();

        // Only attributes actually set in the XML are returned, so getIndexCount can be below
        // three and any unset field keeps its default; getIndex gives the position in the
        // requested id array, which is what the cases match.
        for(int i = 0; i < attrsCount; ++i) {
            final int index = attributes.getIndex(i);
            switch(index) {
                case 0:
                    backgroundColor = attributes.getColor(index, Color.WHITE);
                    break;
                case 1:
                    offerTitleColor = attributes.getColor(index, Color.WHITE);
                    break;
                case 2:
                    backgroundDrawable = attributes.getDrawable(index);
                    break;
            }
        }

        // A TypedArray has to be recycled once its values have been read.
        attributes.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Context context = getActivity();
        // Layout and view ids are looked up by name at run time through ResourceHelper, so these
        // names must match the resources shipped with the app.
        final View view = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "featured_rewards_fragment"), container, false);

        offersSlider = (LinearLayout) view.findViewById(ResourceHelper.getResourceId(context, "id", "mainFeaturedOffersSlider"));
        progressBar = (ProgressBar) view.findViewById(ResourceHelper.getResourceId(context, "id", "mainFeaturedProgress"));

        // A backgroundCompat drawable takes precedence over backgroundColor; with neither
        // attribute set the panel is white.
        if(backgroundDrawable != null) {
            view.setBackgroundDrawable(backgroundDrawable);
        }else {
            view.setBackgroundColor(backgroundColor);
        }

        return view;
    }

    public final void setOfferTitleColor(int color){
        offerTitleColor = color;
    }

    @Override
    public void onStart() {
        super.onStart();
        final FragmentActivity activity = this.getActivity();

        // A new request is built on each onStart, so every return to the screen asks for offers
        // again.
        final FeaturedOffersRequest fo = new FeaturedOffersRequest(10, 0);
        fo.setImageSize(180,144);
        fo.setCallback(new FeaturedRewardsCallback(this, activity));
        EventBus.getInstance().send(fo);
    }
}
