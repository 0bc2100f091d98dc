/*
 * Stand-in: the state of a Facebook SDK 3 session. Facebook's SDK is not served by a registry;
 * sign-in services are not rebuilt, so no session here ever opens.
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
