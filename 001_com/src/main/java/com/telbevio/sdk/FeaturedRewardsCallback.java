package com.telbevio.sdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.fragment.FeaturedRewardsFragment;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * The featured offers came: the strip shows each (picture over title, in the strip's title
 * colour); a tap opens the offer.
 */
public final class FeaturedRewardsCallback implements ProfileCallback {
    private final FeaturedRewardsFragment fragment;
    private final FragmentActivity activity;

    public FeaturedRewardsCallback(final FeaturedRewardsFragment fragment, final FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        FeaturedRewardsFragment.getProgressBar(fragment).setVisibility(View.GONE);
        LinearLayout slider = FeaturedRewardsFragment.getOffersSlider(fragment);
        slider.removeAllViews();
        int width = ResourceHelper.getDimensionPixelSize(activity, "featured_offer_width");
        for (final FeaturedOffer offer : ((PagedItemsResponse) response).getItems()) {
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(8, 8, 8, 8);
            item.addView(new PendingImageView(activity, offer.ti), new LinearLayout.LayoutParams(width, width * 4 / 5));
            TextView title = new TextView(activity);
            title.setText(offer.t);
            title.setTextColor(FeaturedRewardsFragment.getOfferTitleColor(fragment));
            item.addView(title, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    activity.startActivity(new Intent(activity, SingleOfferActivity.class).putExtra("OFFER_ID", offer.i));
                }
            });
            slider.addView(item);
        }
    }

    @Override
    public void onFailure(final BaseResponse response) {
        FeaturedRewardsFragment.getProgressBar(fragment).setVisibility(View.GONE);
    }
}
