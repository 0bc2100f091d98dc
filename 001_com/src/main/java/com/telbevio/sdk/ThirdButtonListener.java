package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * The test screen's third button: the bars are taken away.
 */
public final class ThirdButtonListener implements View.OnClickListener {
    private final TestGameActivity activity;

    public ThirdButtonListener(final TestGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        remove(TestGameActivity.getLayoutFirst(activity));
        remove(TestGameActivity.getLayoutSecond(activity));
        remove(TestGameActivity.getLayoutThird(activity));
        TestGameActivity.setLayoutFirst(activity, null);
        TestGameActivity.setLayoutSecond(activity, null);
        TestGameActivity.setLayoutThird(activity, null);
    }

    private static void remove(final View bar) {
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
