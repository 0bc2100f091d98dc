package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * The registration came back: the form's listener hears whether it worked, with the e-mail, or the
 * error's text; a working one closes the form.
 */
public final class RegisterRequestCallback implements ProfileCallback {
    private final RegisterForm form;
    private final LoadingDialog dialog;

    public RegisterRequestCallback(final RegisterForm form, final LoadingDialog dialog) {
        this.form = form;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        dialog.dismiss();
        tell(true, RegisterForm.getEmail(form));
        form.hide();
    }

    @Override
    public void onFailure(final BaseResponse response) {
        dialog.dismiss();
        tell(false, response.getErrorMessage());
    }

    @SuppressWarnings("unchecked")
    private void tell(final boolean ok, final String text) {
        ResultCallback<Pair<Boolean, String>> listener = RegisterForm.getOnRegisterListener(form);
        if (listener != null) {
            listener.onResult(new Pair<Boolean, String>(ok, text));
        }
    }
}
