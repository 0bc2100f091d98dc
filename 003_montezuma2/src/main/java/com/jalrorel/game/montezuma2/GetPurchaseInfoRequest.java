package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;

final class GetPurchaseInfoRequest extends BillingTask
{
    private long nonce;
    private String[] notifyIds;

    public GetPurchaseInfoRequest(BillingService service, int id, String[] notifyIds)
    {
        super(service, id);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long execute()
            throws RemoteException
    {
        // Each execute makes a fresh nonce, stored so that onRemoteError can remove it.
        this.nonce = NonceGenerator.generateNonce();
        Bundle request = makeRequest("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", this.nonce);
        request.putStringArray("NOTIFY_IDS", this.notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        checkResponse(response);
        // Gives INVALID_REQUEST_ID when the response carries no REQUEST_ID.
        return response.getLong("REQUEST_ID", BillingConstants.INVALID_REQUEST_ID);
    }

    @Override
    protected final void onRemoteError(RemoteException e)
    {
        super.onRemoteError(e);
        // The nonce is dropped after a failed remote call, once the base handling has run.
        NonceGenerator.removeNonce(this.nonce);
    }
}
