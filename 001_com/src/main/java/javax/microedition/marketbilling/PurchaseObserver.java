/*
 * Receives each verified purchase; returning true lets it be confirmed.
 */
package javax.microedition.marketbilling;

public interface PurchaseObserver {
	public boolean onPurchaseState(int state, String productId, String orderId, long purchaseTime, String developerPayload);
}
