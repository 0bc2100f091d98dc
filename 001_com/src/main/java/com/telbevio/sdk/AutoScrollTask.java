package com.telbevio.sdk;

import android.os.Handler;
import android.support.v4.view.SmoothViewPager;

/**
 * Turns the onboarding to its next page (after the last, the first) every 5 s.
 */
public final class AutoScrollTask implements Runnable {
    private final SmoothViewPager pager;
    private final Handler handler;

    public AutoScrollTask(final SmoothViewPager pager, final Handler handler) {
        this.pager = pager;
        this.handler = handler;
    }

    @Override
    public void run() {
        pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount(), true);
        handler.postDelayed(this, 5000L);
    }
}
