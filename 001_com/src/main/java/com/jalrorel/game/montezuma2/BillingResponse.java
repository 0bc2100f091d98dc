package com.jalrorel.game.montezuma2;

/**
 * Known response codes from MarketBillingService.
 */
public enum BillingResponse {
    // Responses to any request
    RESULT_OK,                  // Everything OK, no error
    
    // Normal user cancel
    RESULT_USER_CANCELED,
    
    // Error responses
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,    // Requested product is not available for purchase    
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;               // An unexpected error.
    
    /**
     * Ordinals are the wire values, so reordering constants changes how every code is read. For
     * example, 0 must stay RESULT_OK.
     */
    public static BillingResponse fromOrdinal(int index) {
        BillingResponse[] values = BillingResponse.values();
        // Out-of-range indexes, such as 7 or -1, become RESULT_ERROR.
        return (index >= 0 && index < values.length) ? values[index] : RESULT_ERROR;
    }
}
