/*
 * Sends a GET_PURCHASE_INFORMATION bundle holding a fresh nonce and the given notification ids
 * through BillingService.marketService, passes the reply to handleResponse, and returns its
 * request id. The nonce is kept in a field because onRemoteException runs after a failed send and
 * must remove that same nonce from Security. isReady always returns true, so nothing has to happen
 * before submit is called.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;

final class GetPurchaseInfoRequest extends BillingRequest
{
    private long nonce;
    private String[] notifyIds;

    public GetPurchaseInfoRequest(BillingService service, int id, String[] notifyIds)
    {
        super(service, id);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long submit()
            throws RemoteException
    {
        // Each execute makes a fresh nonce, stored so that onRemoteException can remove it.
        this.nonce = Security.generateNonce();
        Bundle request = createBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", this.nonce);
        request.putStringArray("NOTIFY_IDS", this.notifyIds);
        // The request goes out synchronously. The reply bundle is read here for both logging and
        // the request id.
        Bundle response = BillingService.marketService.sendBundle(request);
        handleResponse("getPurchaseInformation", response);
        // Gives NO_REQUEST_ID when the response carries no REQUEST_ID.
        return response.getLong("REQUEST_ID", Timestamps.NO_REQUEST_ID);
    }

    @Override
    protected final boolean isReady()
    {
        return true;
    }

    @Override
    protected final void onRemoteException(RemoteException e)
    {
        super.onRemoteException(e);
        Security.removeNonce(this.nonce);
    }
}
