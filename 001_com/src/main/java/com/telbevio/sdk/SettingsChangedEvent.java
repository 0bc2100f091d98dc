package com.telbevio.sdk;

/**
 * Posted on the EventBus when the SDK's settings (its locale pack) changed.
 */
public final class SettingsChangedEvent {
}
