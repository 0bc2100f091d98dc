package com.telbevio.sdk;

import com.telbevio.sdk.ui.BarBottom;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows the user's avatar in the bar whenever it comes.
 */
public final class BarBottomImageLoader implements ResultCallback<String> {
    private final PendingImageView image;

    public BarBottomImageLoader(final BarBottom bar, final PendingImageView image) {
        this.image = image;
    }

    @Override
    public void onResult(final String url) {
        if (image != null && url != null && !url.equals(image.getImgUrl())) {
            image.setImgUrl(url);
        }
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof BarBottomImageLoader && ((BarBottomImageLoader) o).image == image;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(image);
    }
}
