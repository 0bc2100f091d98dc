package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarLevel;

/**
 * Shows the user's new points in the level bar.
 */
public final class BarLevelUpdateCallback implements ResultCallback<Integer> {
    private final BarLevel bar;

    public BarLevelUpdateCallback(final BarLevel bar) {
        this.bar = bar;
    }

    @Override
    public void onResult(final Integer points) {
        bar.score = points;
        bar.handler.sendEmptyMessage(-91);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof BarLevelUpdateCallback && ((BarLevelUpdateCallback) o).bar == bar;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(bar);
    }
}
