package com.telbevio.sdk;

import com.telbevio.sdk.ui.AbstractBar;

/**
 * Tells a bar that the SDK's settings changed.
 */
public final class BarEventListener implements ResultCallback<Object> {
    private final AbstractBar bar;

    public BarEventListener(final AbstractBar bar, final byte unused) {
        this.bar = bar;
    }

    @Override
    public void onResult(final Object event) {
        bar.onSettingChanged();
    }
}
