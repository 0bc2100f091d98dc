/*
 * Stand-in: Facebook SDK 3's login session, with the members the rewards SDK calls. Sign-in
 * services are not rebuilt: a session asked to open fails at once (CLOSED_LOGIN_FAILED), as on a
 * device without Facebook.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session active;

    private SessionState state = SessionState.CREATED;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        StatusCallback callback;

        public OpenRequest(final Fragment fragment) {
        }

        public OpenRequest setPermissions(final List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(final StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(final Context context) {
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(final Session session) {
        active = session;
    }

    public static Session restoreSession(final Context context, final Object cache, final StatusCallback callback,
            final Bundle bundle) {
        return null;
    }

    public static Session openActiveSession(final Context context, final Fragment fragment, final boolean allowUi,
            final StatusCallback callback) {
        Session session = new Session(context);
        setActiveSession(session);
        session.fail(callback);
        return session;
    }

    public static void saveSession(final Session session, final Bundle bundle) {
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void openForRead(final OpenRequest request) {
        fail(request.callback);
    }

    private void fail(final StatusCallback callback) {
        state = SessionState.CLOSED_LOGIN_FAILED;
        Exception e = new IllegalStateException("Facebook is not on this device");
        if (callback != null) {
            callback.call(this, state, e);
        }
        for (StatusCallback c : new ArrayList<StatusCallback>(callbacks)) {
            c.call(this, state, e);
        }
    }

    public void addCallback(final StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(final StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean onActivityResult(final Activity activity, final int requestCode, final int resultCode,
            final Intent data) {
        return false;
    }
}
