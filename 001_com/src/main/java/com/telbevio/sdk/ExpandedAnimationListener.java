package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * The folding content goes when its animation ends.
 */
public final class ExpandedAnimationListener implements Animation.AnimationListener {
    private final ExpandedLayout layout;

    public ExpandedAnimationListener(final ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        ExpandedLayout.getExpandedContent(layout).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
