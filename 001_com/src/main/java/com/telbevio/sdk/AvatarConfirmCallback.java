package com.telbevio.sdk;

import android.content.DialogInterface;
import android.net.Uri;

import com.telbevio.sdk.activity.PersonalActivity;

import java.io.FileNotFoundException;

/**
 * The user confirmed the picked picture: it is uploaded, 110x110 at most, and made the avatar.
 */
public final class AvatarConfirmCallback implements DialogInterface.OnClickListener, ProfileCallback {
    private final PersonalActivity activity;
    private final Uri uri;

    public AvatarConfirmCallback(final PersonalActivity activity, final Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                AvatarRequest request = new AvatarRequest(PersonalActivity.decodeAvatar(activity, uri, 110, 110));
                request.setCallback(this);
                EventBus.getInstance().post(request);
            } catch (FileNotFoundException e) {
                Navigator.showError(RequestExecutor.ERROR_TRANSPORT, e.getMessage(), activity);
            }
        }
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        PersonalActivity.loadAvatar(activity, response.getData().optInt("i"));
    }

    @Override
    public void onFailure(final BaseResponse response) {
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), activity);
    }
}
