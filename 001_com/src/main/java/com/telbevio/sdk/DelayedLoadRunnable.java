package com.telbevio.sdk;

import com.telbevio.sdk.ui.Flyer;

public final class DelayedLoadRunnable implements Runnable {
    private final Flyer flyer;

    public DelayedLoadRunnable(final Flyer flyer, final byte unused) {
        this.flyer = flyer;
    }

    @Override
    public void run() {
        Flyer.loadCard(flyer, Flyer.getLoadListener(flyer));
    }
}
