package com.telbevio.sdk;

import android.view.View;
import android.widget.RelativeLayout;

import com.telbevio.sdk.activity.TestGameActivity;
import com.telbevio.sdk.ui.UpdatedLayout;

/**
 * The test screen's second button: a top bar into the first layout, a bottom bar and a level bar
 * into the second.
 */
public final class SecondButtonListener implements View.OnClickListener {
    private final TestGameActivity activity;
    private final RelativeLayout first;
    private final RelativeLayout second;

    public SecondButtonListener(final TestGameActivity activity, final RelativeLayout first, final RelativeLayout second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(final View v) {
        if (TestGameActivity.getLayoutFirst(activity) == null) {
            UpdatedLayout top = TelbeVio.createBar(activity, ZeeBarType.TOP);
            first.addView(top);
            TestGameActivity.setLayoutFirst(activity, top);
            UpdatedLayout bottom = TelbeVio.createBar(activity, ZeeBarType.BOTTOM);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            second.addView(bottom, params);
            TestGameActivity.setLayoutSecond(activity, bottom);
            UpdatedLayout level = TelbeVio.createBar(activity, ZeeBarType.LEVEL);
            second.addView(level);
            TestGameActivity.setLayoutThird(activity, level);
        }
    }
}
