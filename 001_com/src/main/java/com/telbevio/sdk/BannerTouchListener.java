package com.telbevio.sdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telbevio.sdk.ui.Banner;

/**
 * A tap on the banner (up near where it went down) counts as a click; the page gets the touch too.
 */
public final class BannerTouchListener implements View.OnTouchListener {
    private final Banner banner;
    private float downX;
    private float downY;

    public BannerTouchListener(final Banner banner, final boolean unused) {
        this.banner = banner;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                banner.notifyClicked();
            }
        }
        return false;
    }
}
