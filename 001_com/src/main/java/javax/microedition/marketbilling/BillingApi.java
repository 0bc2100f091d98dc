/*
 * Gives callers purchase requests and a way to release the billing instance.
 */
package javax.microedition.marketbilling;

public interface BillingApi {
	public int requestPurchase(String productId, String developerPayload);
	public void release();
}
