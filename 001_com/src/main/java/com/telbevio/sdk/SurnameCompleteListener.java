package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * The surname was edited: the profile takes it.
 */
public final class SurnameCompleteListener implements OnCompleteListener {
    private final PersonalActivity activity;

    public SurnameCompleteListener(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(final CharSequence text) {
        PersonalActivity.getProfile(activity).setSurname(text.toString());
    }
}
