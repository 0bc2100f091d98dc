package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarBottom;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows the user's avatar in the bottom bar, as in the top bar.
 */
public final class BarBottomImageLoader extends BarTopImageLoader {
    public BarBottomImageLoader(final BarBottom bar, final PendingImageView image) {
        super(bar, image);
    }
}
