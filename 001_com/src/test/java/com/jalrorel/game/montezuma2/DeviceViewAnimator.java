package com.jalrorel.game.montezuma2;

import android.view.ViewGroup;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The device's ViewAnimator: a displayed child past either end wraps round, as on Android
 * (Robolectric's own stand-in keeps the index as given, and then shows the wrong child).
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewAnimator {
    @Implementation
    @Override
    protected void setDisplayedChild(int whichChild) {
        int count = ((ViewGroup) realView).getChildCount();
        super.setDisplayedChild(whichChild >= count ? 0 : whichChild < 0 ? count - 1 : whichChild);
    }
}
