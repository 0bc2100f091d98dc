package com.telbevio.sdk.ui;

/**
 * Both load variants are deprecated, but implementers must still provide them.
 */
public interface IPublicCard {

  @Deprecated
  void load();

  @Deprecated
  void load(OnCardLoadListener listener);

  /** Told when a card has its content. */
  interface OnCardLoadListener {
    void onCardLoaded(Card card);
  }
}
