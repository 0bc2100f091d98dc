package com.telbevio.sdk;

public final class OfferRequest extends Request2 {
    public OfferRequest(final int offerId) {
        super(GetOfferResponse.class);
        put("i", offerId);
    }
}
