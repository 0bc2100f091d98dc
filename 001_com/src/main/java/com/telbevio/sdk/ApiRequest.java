package com.telbevio.sdk;

/**
 * The banners of the home's gallery, sized to it.
 */
public final class ApiRequest extends Request2 {
    public ApiRequest(final int count, final ImageSize size) {
        super(PagedItemsResponse.class);
        put("n", count);
        setImageSize(size);
    }
}
