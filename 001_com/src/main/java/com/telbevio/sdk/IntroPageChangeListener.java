package com.telbevio.sdk;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.telbevio.sdk.activity.GetStartedActivity;

/**
 * The onboarding turned a page: its marker is checked.
 */
public final class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    private final GetStartedActivity activity;

    public IntroPageChangeListener(final GetStartedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        RadioGroup markers = GetStartedActivity.getMarkerGroup(activity);
        markers.check(markers.getChildAt(position).getId());
    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
