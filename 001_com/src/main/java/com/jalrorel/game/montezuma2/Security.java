package com.jalrorel.game.montezuma2;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nonces of the billing requests and the check of the purchase data the market signs with the
 * key of the game. The public key is the one the game configures (Utils.cachedString); with
 * none, no signed purchase passes.
 */
final class Security
{
	private static final SecureRandom random = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	static long generateNonce()
	{
		long nonce = random.nextLong();
		synchronized (knownNonces)
		{
			knownNonces.add(nonce);
		}
		return nonce;
	}

	static void removeNonce(long nonce)
	{
		synchronized (knownNonces)
		{
			knownNonces.remove(nonce);
		}
	}

	static boolean isNonceKnown(long nonce)
	{
		synchronized (knownNonces)
		{
			return knownNonces.contains(nonce);
		}
	}

	/**
	 * The orders of signedData. Null when the data is missing or malformed, its nonce was not
	 * sent by us, or a signature is given that does not verify. Without a signature the orders
	 * still count, except purchased ones.
	 */
	static ArrayList<PurchaseRecord> verifyPurchase(String signedData, String signature)
	{
		if (signedData == null)
			return null;
		boolean verified = false;
		if (signature != null && signature.length() > 0)
		{
			verified = verify(Utils.cachedString, signedData, signature);
			if (!verified)
				return null;
		}
		ArrayList<PurchaseRecord> purchases = new ArrayList<PurchaseRecord>();
		long nonce;
		try
		{
			JSONObject json = new JSONObject(signedData);
			nonce = json.optLong("nonce");
			if (!isNonceKnown(nonce))
				return null;
			JSONArray orders = json.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				int state = order.getInt("purchaseState");
				if (state == PurchaseState.PURCHASED.ordinal() && !verified)
					continue;
				// PurchaseRecord's fields are notification id, product id, order id in this order.
				purchases.add(new PurchaseRecord(state,
						order.has("notificationId") ? order.getString("notificationId") : null,
						order.getString("productId"), order.optString("orderId", ""),
						order.getLong("purchaseTime"), order.optString("developerPayload", null)));
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		removeNonce(nonce);
		return purchases;
	}

	/** SHA1withRSA over data with the Base64 X.509 public key; false without a key. */
	private static boolean verify(String publicKey, String data, String signature)
	{
		if (publicKey == null)
			return false;
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
