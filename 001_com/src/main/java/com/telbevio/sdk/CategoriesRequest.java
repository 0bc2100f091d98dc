package com.telbevio.sdk;

public final class CategoriesRequest extends Request2 {
    public CategoriesRequest() {
        super(CategoriesResult.class);
    }
}
