package com.telbevio.sdk;

/**
 * Where a part of a reply lies and what it is parsed into.
 */
public final class ChildSpec {
    private final String key;
    private final Class<? extends BaseResponse> responseClass;

    public ChildSpec(final String key, final Class<? extends BaseResponse> responseClass) {
        this.key = key;
        this.responseClass = responseClass;
    }

    public String getKey() {
        return key;
    }

    public Class<? extends BaseResponse> getResponseClass() {
        return responseClass;
    }
}
