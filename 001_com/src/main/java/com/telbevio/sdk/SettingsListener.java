package com.telbevio.sdk;

/**
 * Told when the locale settings change.
 */
public interface SettingsListener {
    void onSettingChanged();

    void onSettingCleared();
}
