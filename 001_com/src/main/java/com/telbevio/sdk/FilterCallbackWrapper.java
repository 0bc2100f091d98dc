package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

public final class FilterCallbackWrapper implements View.OnClickListener {
    private final ResultCallback<Void> callback;

    public FilterCallbackWrapper(final TopMenu menu, final ResultCallback<Void> callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(final View v) {
        callback.onResult(null);
    }
}
