package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * Hears every reply of the SDK's server: its meta carries the ad flags (sh, bfsh, admp), which are
 * stored, and, for a user with a session, the user's points (p).
 */
final class SdkListener implements ProfileCallback {
    @Override
    public void onSuccess(final BaseResponse response) {
        JSONObject meta = response.getMeta();
        if (meta == null) {
            return;
        }
        AdFlagsStoreApi flags = ZeeApplication.getConfig().getAdFlagsStore();
        if (meta.has("sh")) {
            flags.setShowAds(meta.optInt("sh") == 1);
        }
        if (meta.has("bfsh")) {
            flags.setBeforeFirstShow(meta.optInt("bfsh") == 1);
        }
        if (meta.has("admp")) {
            flags.setAdPopup(meta.optInt("admp") == 1);
        }
        if (meta.has("p")) {
            EventBus.getInstance().setPoints(meta.optInt("p"));
        }
    }

    @Override
    public void onFailure(final BaseResponse response) {
        onSuccess(response);
    }
}
