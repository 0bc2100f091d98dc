/*
 * Shows a login button and drives a Facebook login with the Session API of the Facebook SDK.
 * onCreateView makes sure an active session exists, restoring one from saved state or creating a
 * new one, so the other callbacks can call Session.getActiveSession without a null check. A click
 * opens the session, and the login result comes back through onActivityResult. One shared status
 * callback is registered while the fragment is started. requestProfile asks for the user's profile
 * once the session is open.
 */
package com.telbevio.sdk.social.fb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Request;
import com.facebook.Session;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ProfileListener;
import com.telbevio.sdk.FbProfileCallback;
import com.telbevio.sdk.FbSessionCallback;

import java.util.Arrays;

/**
 * Fragment for FaceBook login.
 *
 */
public class FbFragment extends Fragment implements View.OnClickListener {
    private ProfileListener loginListener;
    /**
     * One instance is shared by restore, open and the start/stop registration, so removeCallback
     * in onStop removes exactly what onStart added.
     */
    private Session.StatusCallback statusCallback = new FbSessionCallback(this, (byte) 0);

    public static ProfileListener getLoginListener(FbFragment fragment) {
        return fragment.loginListener;
    }

    /**
     * Method provides user login listener.
     *
     * @param listener login listener
     */
    public final void setLoginListener(ProfileListener listener) {
        loginListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        View root = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "fb_fragment"),
                container, false);
        root.findViewById(ResourceHelper.getResourceId(context, "id", "fb_button"))
                .setOnClickListener(this);

        // An already active session is kept as is; restore or creation only happens when none
        // exists.
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(getActivity(), null, statusCallback, savedInstanceState);
            }

            // if the session is null, then we just set up a new session object
            // for a potential future login
            if (session == null) {
                session = new Session(getActivity());
            }

            // sets the activeSession to be the newly restored/created session object
            Session.setActiveSession(session);
        }

        return root;
    }

    @Override
    public void onClick(View view) {
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed has not been opened yet, so it is opened for
        // reading with the email and birthday permissions. An opened or closed session goes
        // through openActiveSession with the login UI allowed.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email", "user_birthday")).setCallback(statusCallback));
        } else {
            Session.openActiveSession(getActivity(), this, true, statusCallback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Session.getActiveSession().addCallback(statusCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login activity's result to the session so it can finish opening and fire the
        // status callback.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the session so restoreSession in onCreateView can rebuild it after the fragment is
        // recreated.
        Session.saveSession(Session.getActiveSession(), outState);
    }

    /**
     * Requests the user's profile once the session is open.
     */
    public static void requestProfile(FbFragment fragment, Session session) {
        // A null or unopened session sends no request; the profile arrives asynchronously in
        // FbProfileCallback.
        if (session != null && session.isOpened()) {
            Request.newMeRequest(session, new FbProfileCallback(fragment)).executeAsync();
        }
    }
}
