/*
 * Saves the completed text as the profile's nick whenever PersonalActivity's name field reports
 * completion.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

public final class PersonalNameWatcher implements OnCompleteListener {
    private PersonalActivity activity;

    public PersonalNameWatcher(PersonalActivity personalActivity) {
        this.activity = personalActivity;
    }

    @Override
    public final void onComplete(CharSequence cs) {
        PersonalActivity.getProfile(activity).setNick(cs.toString());
    }
}
