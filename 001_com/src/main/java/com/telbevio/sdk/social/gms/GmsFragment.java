/*
 * Lets the user pick a Google account and then fetches a token for it in the background. Without
 * Google Play services it returns a hidden placeholder view with no button, so no pick can start.
 * A click launches the account picker. A successful result passes the chosen account name to
 * GmsTokenTask, which is given this fragment. The login listener is stored here and read back
 * through the static getter.
 */
package com.telbevio.sdk.social.gms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ProfileListener;
import com.telbevio.sdk.GmsTokenTask;

/**
 * Fragment needed for start AccountManager activity for getting appropriate token.
 */
public class GmsFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult handles both the same way.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 12347;
    private static final int REQUEST_CODE_USER_ACCOUNT = 12348;

    private Account account;
    private ProfileListener loginListener;

    public static ProfileListener getLoginListener(GmsFragment fragment) {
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

        View root;
        // The placeholder is GONE so it takes no space, and account stays null.
        if (!isGMSApkInstalled(context)) {
            root = new View(context);
            root.setTag("fake view");
            root.setVisibility(View.GONE);
        } else {
            root = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "gms_fragment"),
                    container, false);
            root.findViewById(ResourceHelper.getResourceId(context, "id", "gms_button"))
                    .setOnClickListener(this);

            Account[] accounts = AccountManager.get(context).getAccounts();
            // Preselects the first account the AccountManager returns, of any type; with no
            // accounts the picker gets no preselection.
            account = (accounts.length > 0) ? accounts[0] : null;
        }

        return root;
    }

    @Override
    public void onClick(View view) {
        // Only Google accounts are offered, and the picker is shown even when a single account
        // exists.
        Intent intent = AccountPicker.newChooseAccountIntent(account, null,
                new String[]{"com.google"}, true, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and other request codes start nothing here; the
        // superclass is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_ACCOUNT:
                case REQUEST_CODE_USER_ACCOUNT:
                    // Receiving a result from the AccountPicker
                    String userName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    new GmsTokenTask(this, (byte) 0).execute(userName);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isGMSApkInstalled(Context context) {
        // Any status other than SUCCESS counts as not installed, including statuses the user could
        // resolve.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            return false;
        }

        return true;
    }
}
