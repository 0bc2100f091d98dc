package com.telbevio.sdk;

/**
 * One coupon of the user's, with its images sized to the screen and to the coupon.
 */
public final class CuponRequest extends Request2 {
    public CuponRequest(final int cuponId) {
        super(GetCouponResponse.class);
        put("i", cuponId);
    }

    public void setCuponSize(final ImageSize size) {
        put("cw", size.width);
        put("ch", size.height);
    }
}
