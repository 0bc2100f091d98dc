package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Card;

public final class CardCloseClickListener implements View.OnClickListener {
    private final Card card;

    public CardCloseClickListener(final Card card) {
        this.card = card;
    }

    @Override
    public void onClick(final View v) {
        card.hide(true);
    }
}
