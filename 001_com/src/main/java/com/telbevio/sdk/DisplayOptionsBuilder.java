package com.telbevio.sdk;

public class DisplayOptionsBuilder {
    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    public CacheStrategy cacheStrategy = CacheStrategy.QUALITY;
    public int targetWidth;
    public int targetHeight;

    public DisplayOptions build() {
        return new DisplayOptions(this);
    }
}
