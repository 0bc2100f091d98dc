package com.telbevio.sdk;

import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.telbevio.sdk.social.gms.GmsFragment;

/**
 * Gets a Google token for the account; the user is registered with the account as e-mail. When
 * Google asks the user first, its screen opens (12348) and the task runs again after it.
 */
public final class GmsTokenTask extends AsyncTask<String, Void, String> {
    private final GmsFragment fragment;
    private String account;

    public GmsTokenTask(final GmsFragment fragment, final byte unused) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(final String... accounts) {
        account = accounts[0];
        try {
            return GoogleAuthUtil.getToken(fragment.getActivity(), account, "oauth2:email");
        } catch (UserRecoverableAuthException e) {
            fragment.startActivityForResult(e.getIntent(), 12348);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String token) {
        if (token != null && GmsFragment.getLoginListener(fragment) != null) {
            UserProfile profile = new UserProfile();
            profile.email = account;
            profile.token = token;
            GmsFragment.getLoginListener(fragment).onProfileReceived(profile);
        }
    }
}
