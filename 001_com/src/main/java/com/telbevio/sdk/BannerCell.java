package com.telbevio.sdk;

/**
 * One game, for its page.
 */
public final class BannerCell extends Request2 {
    public BannerCell(final int gameId) {
        super(ProductResponse.class);
        put("i", gameId);
    }
}
