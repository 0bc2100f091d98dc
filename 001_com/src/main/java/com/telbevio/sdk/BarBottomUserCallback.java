package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarBottom;

/**
 * Shows the fresh profile in the bottom bar, as in the top bar.
 */
public final class BarBottomUserCallback extends BarTopUserCallback {
    public BarBottomUserCallback(final BarBottom bar) {
        super(bar);
    }
}
