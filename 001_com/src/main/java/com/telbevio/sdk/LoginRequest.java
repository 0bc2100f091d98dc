package com.telbevio.sdk;

public final class LoginRequest extends Request2 {
    public LoginRequest() {
        super(AuthResponse.class);
    }
}
