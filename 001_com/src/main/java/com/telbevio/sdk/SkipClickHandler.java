package com.telbevio.sdk;

import android.view.View;

/**
 * The host of the onboarding pages: its last page's tap skips the rest.
 */
public interface SkipClickHandler {
    void onSkipClicked(View view);
}
