package javax.microedition.marketbilling;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import javax.microedition.midlet.AppCtrl;

/**
 * A request stays unanswered until responseCode is non-null. Only requests with an id of 0 or more
 * are matched to RESPONSE_CODE broadcasts.
 */
abstract class BillingRequest {
    protected long requestId;
	protected volatile ResponseCode responseCode;
    private final int startId;
	
    final BillingService service;
    
	/**
	 * @param service The billing service
	 * @param startId Identifier for this request, passed to stopSelf once
	 *            the request has been sent.
	 */
	public BillingRequest(BillingService service, int startId)
	{
		this.service = service;
		responseCode = null;
		this.startId = startId;
	}
	
	public int getStartId()
	{
		return startId;
	}
	
	/**
	 * When the service is not bound, the request is queued and a bind is started. The call then
	 * waits for the queue to drain.
	 */
	public boolean execute(boolean synced)
	{
		if(sendRequest())
		{
			if(synced)
				return verifyResponse();
		}
		else
		{
			BillingService.pendingRequests.add(this);
			if(service.bindMarketService())
			{
				// wait until the connected service has sent the pending requests
				int sleepCount = 0;
				while(BillingService.pendingRequests.size() > 0)
				{
					// The wait is capped at 50 sleeps of 50 ms, about 2.5 s. After that execute
					// carries on even if the request is still queued.
					if(sleepCount++ >= 50) break;
					SystemClock.sleep(50L);
				}
			}
			else
			{
				// Relies on this request still being the last one queued, since it was added just
				// above.
				BillingService.pendingRequests.removeLast();
				return false;
			}
			if(synced)
				return verifyResponse();
		}
		
		return true;
	}
	
	public boolean sendRequest()
	{
		if(BillingService.billingInterface != null)
		{
			try
			{
				// The id must be registered before any broadcast for it arrives, or
				// responseReceived drops the response.
				requestId = callService();
				if(requestId >= 0)
				{
					BillingService.requestsById.put(requestId, this);
				}
				return true;
			}
			catch(RemoteException e)
			{
				onRemoteException(e);
			}
		}
		return false;
	}
	
	/**
	 * Blocks the calling thread with no timeout, polling every 200 ms until setResponseCode runs.
	 */
	public void waitForResponse()
	{
		System.currentTimeMillis();
		while(responseCode == null)
		{
			SystemClock.sleep(200L);
		}
	}

    /**
     * Called when a remote exception occurs while trying to send a request to
     * Android Market.
     * @param e The exception.
     */
    protected void onRemoteException(RemoteException e) {
    	// Dropping the interface makes the next sendRequest fail, so the request is queued and the
    	// service rebound.
    	BillingService.billingInterface = null;
    }
    
    /**
     * Called with the response code of the request.
     * @param responseCode the response code received from Android Market for
     *            this request
     */
    protected void setResponseCode(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }
    
    /**
     * Creates a bundle with the given method name, billing API version 1 and
     * the package name of the application.
     * @param method the method name that gets passed to Android Market
     * @return a Bundle with the method name and Android Market billing service
     *         version
     */
    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", AppCtrl.activity.getPackageName());
        return request;
    }
    
    /**
     * Reads the response code from a Bundle sent by Android Market.
     * @param method
     * @param responseBundle
     */
    protected void checkResponse(String method, Bundle responseBundle)
    {
        int responseCodeIndex = responseBundle.getInt("RESPONSE_CODE");
        @SuppressWarnings("unused")
		ResponseCode response = ResponseCode.fromOrdinal(responseCodeIndex);
    }
    
    /**
     * Returns the market request id, or NO_REQUEST_ID when no response broadcast is expected.
     */
    protected abstract long callService() throws RemoteException;
    
    protected abstract boolean verifyResponse();
}
