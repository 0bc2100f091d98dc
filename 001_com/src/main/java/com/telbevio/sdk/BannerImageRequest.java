package com.telbevio.sdk;

public final class BannerImageRequest extends Request2 {
    public BannerImageRequest() {
        super(ChildResponse.class);
    }
}
