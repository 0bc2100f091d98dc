package com.telbevio.sdk;

import com.telbevio.sdk.ui.Banner;
import com.telbevio.sdk.ui.Card;
import com.telbevio.sdk.ui.FlyerCard;
import com.telbevio.sdk.ui.OnCardVisibilityListener;

/**
 * A shown banner is told it appeared; a hidden one is reported with its visible time.
 */
public final class BannerVisibilityListener implements OnCardVisibilityListener {
    private final FlyerCard card;

    public BannerVisibilityListener(final FlyerCard card, final byte unused) {
        this.card = card;
    }

    @Override
    public void onVisibilityShown() {
        FlyerCard.startBanner(card);
    }

    @Override
    public void onVisibilityHidden(final Card hidden) {
        FlyerCard.reportBanner(card, (Banner) hidden);
    }
}
