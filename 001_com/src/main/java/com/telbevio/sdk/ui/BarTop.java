/*
 * Top bar that chooses its two layouts by name. For a logged-in user it fills in the profile and
 * subscribes an image loader for the personal image. A subscription is made on each refresh, and
 * an unsubscribe is sent when the bar leaves its window.
 */
package com.telbevio.sdk.ui;

import android.content.Context;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.BarTopUserCallback;
import com.telbevio.sdk.BarTopImageLoader;

/***
 * Top bar, displayed on top of the screen.
 */
public class BarTop extends AbstractBar {

    public BarTop(Context context) {
        super(context);
    }

    @Override
    protected final String getUnregisterLayoutName() {
        return "bar_top_unregister";
    }

    @Override
    protected final String getRegisterLayoutName() {
        return "bar_top_register";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // refreshContent subscribes again when the bar is back in a window.
        AuthService.getInstance().unsubscribe(new BarTopImageLoader(this, (PendingImageView) findViewById(
                ResourceHelper.getResourceId(getContext(), "id", "barPersonalImg"))));
    }

    /***
     * Refreshes bar content for a logged-in user.
     */
    @Override
    public final void refreshContent() {
        // Does nothing for a logged-out user. A null profile from getProfile leaves the views
        // unchanged in showProfile, and the BarTopUserCallback is given this bar. Each call
        // subscribes a new loader for the personal image view.
        if (AuthService.getInstance().isLoggedIn()) {
            PendingImageView imgView = (PendingImageView) findViewById(ResourceHelper.getResourceId(getContext(), "id", "barPersonalImg"));

            showProfile(AuthService.getInstance().getProfile(new BarTopUserCallback(this)));

            AuthService.getInstance().subscribe(new BarTopImageLoader(this, imgView));
        }
    }
}
