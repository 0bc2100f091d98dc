/*
 * An abstract holder of public purchase fields: status, product and order ids, signature,
 * timestamp and developer payload.
 */
package com.jalrorel.game.montezuma2;

public abstract class PurchaseData {

	public int status = 0;

	public String productId = null;
	public String orderId = null;
	public String signature = null;

	public long timestamp = 0;
	public String developerPayload = null;
}
