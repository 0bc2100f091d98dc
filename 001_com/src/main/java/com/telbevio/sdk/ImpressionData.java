package com.telbevio.sdk;

import com.telbevio.sdk.ui.Banner;

/**
 * How long a banner was seen.
 */
public final class ImpressionData {
    final long id;
    final String title;
    String url;
    long visibleSeconds;
    Banner banner;

    public ImpressionData(final long id, final String title) {
        this.id = id;
        this.title = title;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setVisibleSeconds(final long seconds) {
        visibleSeconds = seconds;
    }

    public void setBanner(final Banner banner) {
        this.banner = banner;
    }
}
