package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * The avatar is the user's now: the profile is fetched again, so the bars show it.
 */
public final class AvatarUploadCallback implements ProfileCallback {
    private final PersonalActivity activity;

    public AvatarUploadCallback(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        AuthService.getInstance().requestProfile(null);
    }

    @Override
    public void onFailure(final BaseResponse response) {
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
