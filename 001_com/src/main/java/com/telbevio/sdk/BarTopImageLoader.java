package com.telbevio.sdk;

import com.telbevio.sdk.ui.AbstractBar;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows the user's avatar in the bar whenever it comes.
 */
public class BarTopImageLoader implements ResultCallback<String> {
    private final PendingImageView image;

    public BarTopImageLoader(final AbstractBar bar, final PendingImageView image) {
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
        return o instanceof BarTopImageLoader && ((BarTopImageLoader) o).image == image;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(image);
    }
}
