package com.telbevio.sdk;

/**
 * A page of the user's coupons (rewards).
 */
public final class RewardRequest extends Request2 {
    public RewardRequest(final int count, final Integer page) {
        super(ExtendedPagedItemsResponse.class);
        put("n", count);
        put("pg", page);
    }
}
