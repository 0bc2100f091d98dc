package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.GetStartedActivity;

/**
 * Skips the onboarding: back to the screen that opened it.
 */
public final class SkipClickListener implements View.OnClickListener {
    private final GetStartedActivity activity;

    public SkipClickListener(final GetStartedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.finish();
    }
}
