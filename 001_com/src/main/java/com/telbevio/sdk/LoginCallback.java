package com.telbevio.sdk;

import com.telbevio.sdk.ui.LoginForm;

/**
 * The login came back: the form's listener hears whether it worked, and a working one closes the
 * form.
 */
public class LoginCallback implements ProfileCallback {
    private final LoginForm form;
    private final LoadingDialog dialog;

    public LoginCallback(final LoginForm form, final LoadingDialog dialog) {
        this.form = form;
        this.dialog = dialog;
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
