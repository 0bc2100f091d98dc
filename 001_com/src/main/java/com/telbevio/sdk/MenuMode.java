package com.telbevio.sdk;

/**
 * What the top menu shows a user with a session.
 */
public enum MenuMode {
    LOGINED, FILTER, NO_POINTS, PERSONAL, ENTRY
}
