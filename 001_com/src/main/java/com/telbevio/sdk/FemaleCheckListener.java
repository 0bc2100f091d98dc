package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * "Female" was checked: the profile's sex is 0.
 */
public final class FemaleCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PersonalActivity activity;

    public FemaleCheckListener(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {
        if (checked) {
            PersonalActivity.getProfile(activity).setSex(0);
        }
    }
}
