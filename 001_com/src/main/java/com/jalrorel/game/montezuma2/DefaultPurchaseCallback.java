/*
 * An EventHandler that records events with status 0 or 1 and a non-null third argument through
 * GameSession.addPurchase(), passing status == 0 as the flag. It always reports the event as
 * handled.
 */
package com.jalrorel.game.montezuma2;

public class DefaultPurchaseCallback implements EventHandler {

	public DefaultPurchaseCallback() {
		super();
	}

	@Override
	public boolean handleEvent(int status, String productId, String orderId,
			long timestamp, String developerPayload) {

		if ((status == 0 || status == 1)
				&& orderId != null) {
			GameSession.addPurchase(productId, orderId, developerPayload,
					status == 0);
		}

		return true;
	}
}
