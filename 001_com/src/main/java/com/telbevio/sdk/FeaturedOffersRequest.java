package com.telbevio.sdk;

/**
 * The featured offers of the SDK's home.
 */
public final class FeaturedOffersRequest extends Request2 {
    public FeaturedOffersRequest(final int count, final int offset) {
        super(PagedItemsResponse.class);
        put("n", count);
        put("o", offset);
    }
}
