/*
 * Copies a compound button's checked state into the PersonalActivity profile's subscribed flag on
 * every change.
 */
package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

public final class PersonalCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private PersonalActivity activity;

    public PersonalCheckedListener(PersonalActivity personalActivity) {
        this.activity = personalActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PersonalActivity.getProfile(activity).setSubscribed(isChecked);
    }
}
