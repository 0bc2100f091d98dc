/*
 * Holds the public purchase fields that Purchase fills and serializes.
 */
package javax.microedition.marketbilling;

public abstract class PurchaseBase {
	public int purchaseState = 0;
	public String notificationId = null;
	public String productId = null;
	public String orderId = null;
	public long purchaseTime = 0;
	public String developerPayload = null;
}
