package com.jalrorel.game.montezuma2;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

class RequestPurchase extends BillingRequest {
	public final String productId;
	public final String developerPayload;
	
	final BillingService service;
	
	public RequestPurchase(BillingService service, String productId, String developerPayload) {
        super(service, -1);
        this.service = service;
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

	/**
	 * The purchase flow is launched before the id is returned and registered.
	 */
	protected long submit() throws RemoteException {
        // Request the purchase of the given product.
        Bundle request = createBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);

        // Include a developer payload with the request if one was provided.
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD",
            		developerPayload);
        }

        // Send the request and handle the response.
        Bundle response = BillingService.marketService.sendBundle(request);
        // The response code here is read but not used. The outcome arrives later through a
        // RESPONSE_CODE broadcast.
        response.getInt("RESPONSE_CODE");

        // The response includes a pending intent used to start a purchase flow.
        // The response bundle contains a request id that we can use to match
        // the response with the original request when we get the response code.
        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        // Without a purchase intent no flow is started and the request is not registered for a
        // response.
        if (pendingIntent == null) {
        	return Timestamps.NO_REQUEST_ID;
        } else {
        	// An empty fill-in intent is passed, so the pending intent is sent unchanged.
        	BillingManager.sendPendingIntent(pendingIntent, new Intent());
        	return response.getLong("REQUEST_ID", Timestamps.NO_REQUEST_ID);
        }
    }
	
	@Override
    protected void setResult(BillingResponse responseCode) {
        super.setResult(responseCode);
    }
	
	protected boolean isReady() {
        return true;
    }
}
