package com.telbevio.sdk;

public final class BannerInfo {
    public final String title;
    public final int x;
    public final int y;

    public BannerInfo(final String title, final int x, final int y) {
        this.title = title;
        this.x = x;
        this.y = y;
    }
}
