package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * The profile was saved: the reply is kept as the user's profile and the user is told.
 */
public final class ProfileSaveCallback implements ProfileCallback {
    private final PersonalActivity activity;

    public ProfileSaveCallback(final PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        AuthService.getInstance().keepProfile((GetProfileResponse) response);
        Toast.makeText(activity, ResourceHelper.getString(activity, "personal_saved"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(final BaseResponse response) {
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
