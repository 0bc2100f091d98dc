package com.jalrorel.game.montezuma2;

public enum PurchaseState {
    PURCHASED,          // User has successfully purchased the item
    CANCELED,           // User has canceled
    REFUNDED;            // User has successfully been refunded for the item

    public static PurchaseState fromOrdinal(int index) {
        PurchaseState[] values = PurchaseState.values();
        // Any index outside 0..2 is treated as CANCELED.
        return (index >= 0 && index < values.length) ? values[index] : CANCELED;
    }
}
