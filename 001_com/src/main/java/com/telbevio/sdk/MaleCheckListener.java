package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * "Male" was checked: the profile's sex is 1.
 */
public final class MaleCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PersonalActivity activity;

    public MaleCheckListener(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {
        if (checked) {
            PersonalActivity.getProfile(activity).setSex(1);
        }
    }
}
