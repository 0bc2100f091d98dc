package com.telbevio.sdk;

/**
 * The statistics event that the SDK runs in the app, with the app's version.
 */
public final class IntegrationEvent {
    public final String version = ZeeApplication.getVersionName();
}
