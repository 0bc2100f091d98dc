package com.telbevio.sdk;

/**
 * What the top menu shows a user without a session: the login and register buttons, or a welcome.
 */
public enum LoginState {
    NON_LOGINED, WELCOME
}
