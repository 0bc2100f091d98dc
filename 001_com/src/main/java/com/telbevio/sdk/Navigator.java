package com.telbevio.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a server's error to the user.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void showError(final int code, final String message, final Context context) {
        Toast.makeText(context, message != null ? message : ResourceHelper.getString(context,
                "toast_cant_connect_to_zee"), Toast.LENGTH_LONG).show();
    }
}
