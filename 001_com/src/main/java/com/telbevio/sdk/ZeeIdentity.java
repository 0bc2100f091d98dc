package com.telbevio.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * The device's identity: its id (udid), made once and kept, and its install attributions from
 * Facebook (fbAttr) and Google (gaAttr). Neither attribution source is on this device, so each
 * is known to be empty.
 */
public final class ZeeIdentity {
    public static String udid;
    public static String fbAttr;
    public static String gaAttr;

    private ZeeIdentity() {
    }

    public static void init() {
        udid = null;
        fbAttr = null;
        gaAttr = null;
    }

    public static String generateUdid(final Context context) {
        String androidId = ZeeApplication.getAndroidId();
        return androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()).toString()
                : UUID.randomUUID().toString();
    }

    /** Looks the attributions up and keeps them; when they changed, the refreshable syncs again. */
    public static void updateAttributions(final Context context, final Refreshable refreshable) {
        boolean changed = !"".equals(fbAttr) || !"".equals(gaAttr);
        fbAttr = "";
        gaAttr = "";
        ResourceHelper.putPreference(context, "fb_attr", fbAttr);
        ResourceHelper.putPreference(context, "ga_attr", gaAttr);
        context.getSharedPreferences("zr_prefs", 0).edit()
                .putLong("last_social_upd_time", System.currentTimeMillis()).apply();
        if (changed && refreshable != null) {
            refreshable.refreshLater();
        }
    }
}
