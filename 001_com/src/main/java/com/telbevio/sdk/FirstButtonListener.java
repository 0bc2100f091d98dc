package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * The test screen's first button: the player earns 100 points.
 */
public final class FirstButtonListener implements View.OnClickListener {
    public FirstButtonListener(final TestGameActivity activity) {
    }

    @Override
    public void onClick(final View v) {
        TelbeVio.sendPoints(100, 0);
    }
}
