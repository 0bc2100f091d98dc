package com.telbevio.sdk.ui;

/**
 * Told when a card is shown and when it is hidden.
 */
public interface OnCardVisibilityListener {
    void onVisibilityShown();

    void onVisibilityHidden(Card card);
}
