package com.telbevio.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings, from the application's manifest meta-data: com.telbevio.sdk.applicationId,
 * com.telbevio.sdk.serverUrl (the base address of the SDK's server), and the comma lists
 * com.telbevio.sdk.orientations and com.telbevio.sdk.features.
 */
public final class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public String[] orientations = {};
    public String[] features = {};
    private String applicationId;
    private String serverUrl;

    public static AppConfig getInstance() {
        return instance;
    }

    public AppConfig load(final Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                applicationId = value(meta, "applicationId");
                serverUrl = value(meta, "serverUrl");
                orientations = list(value(meta, "orientations"));
                features = list(value(meta, "features"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return this;
    }

    private static String value(final Bundle meta, final String name) {
        Object value = meta.get("com.telbevio.sdk." + name);
        return value == null ? null : String.valueOf(value);
    }

    private static String[] list(final String value) {
        return value == null ? new String[0] : value.split(",");
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
