package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * Opens the leaderboard.
 */
public final class LeaderboardClickListener implements View.OnClickListener {
    public LeaderboardClickListener(final View menu) {
    }

    public LeaderboardClickListener(final TopMenuFragment menu) {
    }

    @Override
    public void onClick(final View v) {
        v.getContext().startActivity(new Intent().setClassName(v.getContext(),
                "com.telbevio.sdk.activity.LeaderboardActivity"));
    }
}
