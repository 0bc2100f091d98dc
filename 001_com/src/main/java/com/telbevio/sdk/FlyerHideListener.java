package com.telbevio.sdk;

import android.view.animation.Animation;

import com.telbevio.sdk.ui.Flyer;

public final class FlyerHideListener implements Animation.AnimationListener {
    private final Flyer flyer;

    public FlyerHideListener(final Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        Flyer.hideInternal(flyer);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
