package com.telbevio.sdk;

/**
 * The user's state as the screens ask it.
 */
public final class Auth {
    private Auth() {
    }

    public static boolean isLoggedIn() {
        return AuthService.getInstance().isLoggedIn();
    }

    /** A user with a session has registered (or logged in). */
    public static boolean isRegistered() {
        return AuthService.getInstance().isAuthorized();
    }

    public static void logout() {
        AuthService.getInstance().logout();
    }
}
