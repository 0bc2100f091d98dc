package com.telbevio.sdk;

import com.telbevio.sdk.ui.Card;
import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.IPublicCard;

/**
 * The flyer has its content: it shows, and its load listener, if any, is told.
 */
public final class CardListener implements IPublicCard.OnCardLoadListener {
    private final Flyer flyer;

    public CardListener(final Flyer flyer, final byte unused) {
        this.flyer = flyer;
    }

    @Override
    public void onCardLoaded(final Card card) {
        flyer.show();
        IPublicCard.OnCardLoadListener listener = Flyer.getLoadListener(flyer);
        if (listener != null) {
            listener.onCardLoaded(card);
        }
    }
}
