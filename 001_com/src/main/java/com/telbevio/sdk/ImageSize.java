package com.telbevio.sdk;

public final class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
