package com.telbevio.sdk;

/**
 * The best players, with avatars of the given size.
 */
public final class LeaderboardRequest extends Request2 {
    public LeaderboardRequest(final int count, final ImageSize size) {
        super(PagedItemsSubResponse.class);
        put("n", count);
        setImageSize(size);
    }
}
