package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.telbevio.sdk.ui.LoginForm;

/**
 * The form goes when its hiding animation ends.
 */
public final class LoginAnimationListener implements Animation.AnimationListener {
    private final LoginForm form;

    public LoginAnimationListener(final LoginForm form) {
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
