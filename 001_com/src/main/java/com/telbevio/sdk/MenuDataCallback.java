package com.telbevio.sdk;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * The top menu's statistics events were taken: the menu shows the user's points, and the name and
 * avatar of the profile kept last.
 */
public final class MenuDataCallback implements ProfileCallback {
    private final TopMenuFragment menu;

    public MenuDataCallback(final TopMenuFragment menu, final OnTimeEvent onTime, final IntegrationEvent integration) {
        this.menu = menu;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        menu.setPoints(EventBus.getPoints());
        GetProfileResponse profile = AuthService.getInstance().getStoredProfile();
        if (profile != null) {
            menu.setName(profile.getUserAccountName());
            menu.setAvatar(profile.getData().optString("av", null));
        }
    }

    @Override
    public void onFailure(final BaseResponse response) {
    }
}
