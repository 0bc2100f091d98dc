package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

/**
 * The form goes when its hiding animation ends.
 */
public class LoginAnimationListener implements Animation.AnimationListener {
    private final View form;

    public LoginAnimationListener(final View form) {
        this.form = form;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        form.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
