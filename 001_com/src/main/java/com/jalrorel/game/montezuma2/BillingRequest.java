package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

abstract class BillingRequest
{
    protected long requestId;
    final BillingService service;
    private final int requestCode;
    protected volatile BillingResponse result;
    
    public BillingRequest(BillingService s, int requestCode)
    {
        this.service = s;
        this.result = null;
        this.requestCode = requestCode;
    }
    
    public int getRequestCode()
    {
        return requestCode;
    }
    
    /**
     * Sends at once if the market service is connected. Otherwise it queues this request, starts
     * binding and polls up to 50 times at 50 ms (about 2.5 s) for the queue to drain; a request
     * still queued then is taken back and reported unsent. With allowWait the result is
     * isReady() rather than true.
     */
    public boolean execute(boolean allowWait)
    {
        if (this.sendRequest())
        {
            if (allowWait)
                return isReady();
            
            return true;
        }

        BillingService.pendingRequests.add(this);

        if (!service.bindMarketService())
        {
            // Takes back the request queued above when binding cannot start, so the queue holds
            // nothing that will never be sent.
            BillingService.pendingRequests.removeLast();
            return false;
        }

        // wait a little for the pending queue to be processed
        int count = 0;
        while (BillingService.pendingRequests.size() > 0 && count++ < 50)
        {
            SystemClock.sleep(50);
        }
        // Still queued: the service never connected, so no answer can come to wait for.
        if (BillingService.pendingRequests.remove(this))
            return false;

        if (allowWait)
            return isReady();
            
        return true;
    }
    
    public boolean sendRequest()
    {
        if (BillingService.marketService != null)
        {
            try
            {
                this.requestId = this.submit();
                // Only non-negative ids are tracked in requestsById, but the send still counts as
                // done either way.
                if (this.requestId >= 0L)
                {
                    BillingService.requestsById.put(Long.valueOf(this.requestId), this);
                }

                return true;
            }
            catch (RemoteException re)
            {
                this.onRemoteException(re);
            }
        }

        return false;
    }
    
    /**
     * Blocks the calling thread, polling every 200 ms, until setResult stores a non-null result.
     * It never returns if none arrives.
     */
    public void waitForResult()
    {
        System.currentTimeMillis();
        while (this.result == null)
        {
            SystemClock.sleep(200L);
        }
    }
    
    protected abstract long submit() throws RemoteException;

    protected abstract boolean isReady();
    
    protected void onRemoteException(RemoteException re)
    {
        // Dropping the connection makes later sendRequest calls return false, so execute queues
        // and rebinds.
        BillingService.marketService = null;
    }

    protected void setResult(BillingResponse result)
    {
        this.result = result;
    }

    protected Bundle createBundle(String method)
    {
        Bundle b = new Bundle();
        b.putString("BILLING_REQUEST", method);
        b.putInt("API_VERSION", 1);
        b.putString("PACKAGE_NAME", AppCtrl.activity.getPackageName());
        return b;
    }
    
    protected void handleResponse(String method, Bundle b)
    {
        BillingResponse.fromOrdinal(b.getInt("RESPONSE_CODE"));
    }
}
