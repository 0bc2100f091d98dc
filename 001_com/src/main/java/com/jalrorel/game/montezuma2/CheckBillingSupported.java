package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;

class CheckBillingSupported extends BillingRequest
{
    final BillingService service2;
    
    public CheckBillingSupported(BillingService service)
    {
        super(service, -1);
        this.service2 = service;
    }
    
    @Override
    protected boolean isReady()
    {
        return true;
    }

    /**
     * Stores OK or ERROR right away and reports the state to BillingManager. It returns
     * Timestamps.NO_REQUEST_ID as the id, so the request is not tracked in requestsById.
     */
    @Override
    protected long submit() throws RemoteException
    {
        Bundle b;
        b = this.createBundle("CHECK_BILLING_SUPPORTED");
        boolean res = BillingService.marketService.sendBundle(b).getInt("RESPONSE_CODE") == BillingResponse.RESULT_OK.ordinal();

        if (res)
        {
            result = BillingResponse.RESULT_OK;
        }
        else
        {
            result = BillingResponse.RESULT_ERROR;
        }

        BillingManager.onStateChanged(res);

        return Timestamps.NO_REQUEST_ID;
    }
}
