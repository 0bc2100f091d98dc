package com.telbevio.sdk;

public final class FlyerRequest extends Request2 {
    public FlyerRequest() {
        super(GetFlyerResponse.class);
    }
}
