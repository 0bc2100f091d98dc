package com.telbevio.sdk;

import com.telbevio.sdk.ui.Card;
import com.telbevio.sdk.ui.FlyerCard;
import com.telbevio.sdk.ui.IPublicCard;

/**
 * The banner's page has loaded: the card shows it (15).
 */
public final class BannerCallback implements IPublicCard.OnCardLoadListener {
    private final FlyerCard card;

    public BannerCallback(final FlyerCard card, final byte unused) {
        this.card = card;
    }

    @Override
    public void onCardLoaded(final Card loaded) {
        FlyerCard.getHandler(card).sendEmptyMessage(15);
    }
}
