package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * The name was edited: the profile takes it.
 */
public final class NameCompleteListener implements OnCompleteListener {
    private final PersonalActivity activity;

    public NameCompleteListener(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(final CharSequence text) {
        PersonalActivity.getProfile(activity).setName(text.toString());
    }
}
