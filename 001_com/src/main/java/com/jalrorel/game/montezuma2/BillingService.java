/*
 * Runs as an Android service that connects the app to the market billing service and turns its
 * broadcasts into purchase-state updates. Intents arriving through onStart are sent by action to
 * confirm notifications, fetch purchase information, verify signed purchase data, or deliver a
 * response code to the request waiting under its id. A request that cannot be sent yet is queued
 * in pendingRequests and the service is bound; onServiceConnected stores the binder interface and
 * drains the queue. pendingRequests, requestsById and marketService are static and shared with the
 * request classes. checkBillingSupported, requestPurchase and restoreTransactions block until
 * their request finishes.
 */
package com.jalrorel.game.montezuma2;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {
	/**
	 * Requests waiting for a market connection, kept in FIFO order; runPendingRequests sends them
	 * from the head.
	 */
	static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Maps each request id the market returned to the request waiting for its response code;
	 * responseReceived removes the entry.
	 */
	static HashMap<Long, BillingRequest> requestsById = new HashMap<Long, BillingRequest>();
	/**
	 * Null until onServiceConnected runs and again after a disconnect, so requests check it before
	 * sending.
	 */
	static MarketBillingInterface marketService;

	/**
	 * Gives a service created with new, rather than by the system, a base Context so that
	 * bindService and unbindService can work.
	 */
	public void attachContext(Context context)
	{
		this.attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Clients cannot bind to this service; it only receives started intents.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent, startId);
	}

	/**
	 * A null intent or an unknown action is ignored.
	 */
	public void handleIntent(Intent intent, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			if ("com.example.dungeons.CONFIRM_NOTIFICATION".equals(action)) {
				String[] notifyIds = intent.getStringArrayExtra("notification_id");
				confirmNotifications(startId, notifyIds);
			} else if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
				String notifyId = intent.getStringExtra("notification_id");
				// The single notification id is wrapped so both paths share the array-based
				// request.
				getPurchaseInformation(startId, new String[] { notifyId });
			} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
				String signedData = intent.getStringExtra("inapp_signed_data");
				String signature = intent.getStringExtra("inapp_signature");
				purchaseStateChanged(startId, signedData, signature);
			} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
				// A missing request id yields -1, which responseReceived simply fails to find.
				long requestId = intent.getLongExtra("request_id", -1L);
				int responseCodeIndex = intent.getIntExtra("response_code",
						BillingResponse.RESULT_ERROR.ordinal());
				BillingResponse responseCode = BillingResponse.fromOrdinal(responseCodeIndex);
				responseReceived(requestId, responseCode);
			}
			
		}
	}

	/**
	 * Returns true only when bindService accepts the bind; a SecurityException counts as a
	 * failure, and setPackage limits the bind to the market package.
	 */
	final boolean bindMarketService() {
		try {
			Intent bindIntent = new Intent(
					"com.android.vending.billing.MarketBillingService.BIND");
			bindIntent.setPackage("com.android.vending");
			if (bindService(bindIntent,
					this, Context.BIND_AUTO_CREATE)) {
				return true;
			}
		} catch (SecurityException ee) {
		}
		return false;
	}

	public boolean checkBillingSupported() {
		CheckBillingSupported req = new CheckBillingSupported(this);
		if (req.execute(false)) {
			req.waitForResult();
			return req.result == BillingResponse.RESULT_OK;
		}
		return false;
	}

	public int requestPurchase(String productId, String developerPayload) {
		RequestPurchase req = new RequestPurchase(this, productId, developerPayload);
		if (req.execute(true)) {
			req.waitForResult();
			// 7 and 8 lie past the last BillingResponse ordinal (RESULT_ERROR = 6), so callers can
			// tell them apart from market codes. 8 means the request could not be sent at all.
			return (req.result == null) ? 7 : req.result.ordinal();
		} else {
			return 8;
		}
	}

	/**
	 * Returns true once the request was sent and waited for, whatever response code came back.
	 */
	public boolean restoreTransactions()
	{
		RestoreTransactions req = new RestoreTransactions(this);
		if (req.execute(false)) {
			req.waitForResult();
			return true;
		}
		return false;
	}
	
	private boolean confirmNotifications(int startId, String[] notifyIds) {
		ConfirmNotificationsRequest req = new ConfirmNotificationsRequest(this, startId, notifyIds);
		return req.execute(false);
	}

	private boolean getPurchaseInformation(int startId, String[] notifyIds) {
		GetPurchaseInfoRequest req = new GetPurchaseInfoRequest(this, startId, notifyIds);
		return req.execute(false);
	}

	private void purchaseStateChanged(int startId, String signedData, String signature) {
		// A null result means verification failed, so nothing is stored, confirmed or saved.
		ArrayList<PurchaseRecord> purchases = Security.verifyPurchase(signedData, signature);
		if (purchases == null) {
			return;
		}
		// Locking the shared purchase list keeps these additions from interleaving with loading or
		// saving.
		synchronized (BillingManager.purchases)
		{
			ArrayList<String> notifyList = new ArrayList<String>();
			boolean dirty = false;
			for (PurchaseRecord pd : purchases) {
				dirty = true;
				// Only purchases the observer accepted (returned true) and that carry a
				// notification id (PurchaseRecord.productId) are confirmed. Every verified
				// purchase is stored either way.
				if (BillingManager.addPurchase(pd) && pd.productId != null) {
					notifyList.add(pd.productId);
				}
			}
			if (!notifyList.isEmpty()) {
				String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
				confirmNotifications(startId, notifyIds);
			}
			// dirty is true whenever at least one verified purchase came in, even if none were
			// confirmed.
			if(dirty)
				BillingManager.saveState();
		}
	}

	/**
	 * The id is removed even when no request matches, so a late or repeated response is dropped.
	 */
	private void responseReceived(long requestId, BillingResponse responseCode) {
		BillingRequest request = requestsById.get(requestId);
		if (request != null) {
			request.setResult(responseCode);
		}
		requestsById.remove(requestId);
	}

	/**
	 * Sends queued requests in order, removing each only after a successful send. On the first
	 * failure it rebinds and returns, leaving that request at the head for the next connection.
	 * The service is stopped with the largest start id sent: ids 3 and 5 give stopSelf(5), while
	 * requests built with -1 leave maxStartId at -1 and skip stopSelf.
	 */
	private void runPendingRequests() {
		int maxStartId = -1;
		for (;;) {
			BillingRequest req = pendingRequests.peek();
			if (req != null) {
				if (req.sendRequest()) {
					int startId = req.getRequestCode();
					if (maxStartId < startId) {
						maxStartId = startId;
					}
					pendingRequests.remove();
				} else {
					bindMarketService();
					return;
				}
			} else {
				break;
			}
		}
		if (maxStartId >= 0) {
			stopSelf(maxStartId);
		}
	}

	/**
	 * Runs when the bind completes; the queued requests can only be sent once the interface is
	 * stored.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		marketService = MarketBillingStub.asInterface(service);
		runPendingRequests();
	}

	public void onServiceDisconnected(ComponentName name) {
		marketService = null;
	}
	
	/**
	 * unbindService throws IllegalArgumentException when the service is not bound, which is
	 * swallowed here.
	 */
	public void unbind()
	{
		try {
			unbindService(this);
		} catch(IllegalArgumentException e) {
		}
	}
}
