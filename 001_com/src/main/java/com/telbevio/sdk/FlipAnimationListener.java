package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.telbevio.sdk.ui.Flyer;

/**
 * At half of the flip the card's other side is shown (image or text), and the container turns
 * back from -90 to 0 degrees.
 */
public final class FlipAnimationListener implements Animation.AnimationListener {
    private final Flyer flyer;

    public FlipAnimationListener(final Flyer flyer, final byte unused) {
        this.flyer = flyer;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        View front = Flyer.getTopImage(flyer);
        View back = Flyer.getBackText(flyer);
        boolean toBack = front.getVisibility() == View.VISIBLE;
        front.setVisibility(toBack ? View.GONE : View.VISIBLE);
        back.setVisibility(toBack ? View.VISIBLE : View.GONE);
        View container = Flyer.getContainer(flyer);
        FlipAnimation second = new FlipAnimation(-90, 0, container.getWidth() / 2.0f,
                container.getHeight() / 2.0f, 310.0f, false);
        second.setDuration(500);
        second.setFillAfter(true);
        second.setInterpolator(new DecelerateInterpolator());
        container.startAnimation(second);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
