package com.telbevio.sdk;

/**
 * Buys an offer (or redeems a flyer) for the user's points; the reply is the coupon.
 */
public final class PurchaseRequest extends Request2 {
    public PurchaseRequest(final int offerId) {
        super(GetCouponResponse.class);
        put("i", offerId);
    }
}
