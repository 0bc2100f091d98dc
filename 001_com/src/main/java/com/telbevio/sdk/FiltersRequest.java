package com.telbevio.sdk;

public final class FiltersRequest extends Request2 {
    public FiltersRequest() {
        super(FilterResult.class);
    }
}
