package com.telbevio.sdk;

public final class ProfileRequest extends Request2 {
    public ProfileRequest() {
        super(GetProfileResponse.class);
    }
}
