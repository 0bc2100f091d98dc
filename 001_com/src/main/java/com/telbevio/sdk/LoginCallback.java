package com.telbevio.sdk;

import com.telbevio.sdk.fragment.TopMenuFragment;
import com.telbevio.sdk.ui.LoginForm;

/**
 * The login came back: the form's listener hears whether it worked, and a working one closes the
 * form. As the form's listener in the top menu, a working login shows the menu of a user with a
 * session.
 */
public class LoginCallback implements ProfileCallback, ResultCallback<Boolean> {
    private final LoginForm form;
    private final LoadingDialog dialog;
    private final TopMenuFragment menu;

    public LoginCallback(final LoginForm form, final LoadingDialog dialog) {
        this.form = form;
        this.dialog = dialog;
        this.menu = null;
    }

    public LoginCallback(final TopMenuFragment menu) {
        this.form = null;
        this.dialog = null;
        this.menu = menu;
    }

    @Override
    public void onResult(final Boolean loggedIn) {
        if (loggedIn) {
            TopMenuFragment.refreshMenu(menu);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(final BaseResponse response) {
        dialog.dismiss();
        ResultCallback<Boolean> listener = LoginForm.getOnLogin(form);
        if (listener != null) {
            listener.onResult(true);
        }
        form.hide();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onFailure(final BaseResponse response) {
        dialog.dismiss();
        Navigator.showError(response.getErrorCode(), response.getErrorMessage(), form.getContext());
        ResultCallback<Boolean> listener = LoginForm.getOnLogin(form);
        if (listener != null) {
            listener.onResult(false);
        }
    }
}
