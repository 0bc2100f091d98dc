package com.telbevio.sdk;

/**
 * A named statistics event about a banner.
 */
public final class StatEvent {
    public final String name;
    public final BannerInfo info;

    public StatEvent(final String name, final BannerInfo info) {
        this.name = name;
        this.info = info;
    }
}
