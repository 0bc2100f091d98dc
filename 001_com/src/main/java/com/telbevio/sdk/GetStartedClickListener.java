package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.GetStartedActivity;
import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * The top menu's "Get started": the onboarding opens.
 */
public final class GetStartedClickListener implements View.OnClickListener {
    private final TopMenuFragment fragment;

    public GetStartedClickListener(final TopMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), GetStartedActivity.class));
    }
}
