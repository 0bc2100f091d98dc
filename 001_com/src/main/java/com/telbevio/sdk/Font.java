package com.telbevio.sdk;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * The test screen's font button: the button takes the SDK's bold font.
 */
public final class Font implements View.OnClickListener {
    private final TestGameActivity activity;

    public Font(final TestGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        ((TextView) v).setTypeface(Typeface.createFromFile(ResourceHelper.getFontPath(activity, "plumbc_b")));
    }
}
