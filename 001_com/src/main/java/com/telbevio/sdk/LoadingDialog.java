package com.telbevio.sdk;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A shown progress dialog while a request runs; each factory shows it.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(final Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }

    public static LoadingDialog create(final Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }

    public static LoadingDialog show(final Context context) {
        return create(context);
    }

    public static LoadingDialog showLoading(final Context context) {
        return create(context);
    }
}
