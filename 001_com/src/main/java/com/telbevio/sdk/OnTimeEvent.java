package com.telbevio.sdk;

/**
 * The statistics event of a screen shown to a user with a session, and when.
 */
public final class OnTimeEvent {
    public final long time = System.currentTimeMillis();
}
