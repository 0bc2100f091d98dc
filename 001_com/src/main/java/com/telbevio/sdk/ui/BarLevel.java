package com.telbevio.sdk.ui;

import android.content.Context;

import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.BarLevelUpdateCallback;

/***
 * Level bar.
 */
public class BarLevel extends AbstractBar {

    public BarLevel(Context context) {
        super(context);
    }

    @Override
    protected final String getUnregisterLayoutName() {
        return "bar_level_unregister";
    }

    @Override
    protected final String getRegisterLayoutName() {
        return "bar_level_register";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // refreshContent subscribes again when the bar is back in a window.
        EventBus.getInstance().unsubscribe(new BarLevelUpdateCallback(this));
    }

    /***
     * Refreshes bar content for a logged-in user.
     */
    @Override
    public final void refreshContent() {
        // Nothing to refresh when logged out. A new callback is subscribed each time the bar
        // refreshes.
        if (AuthService.getInstance().isLoggedIn()) {
            EventBus.getInstance().subscribe(new BarLevelUpdateCallback(this));
        }
    }
}
