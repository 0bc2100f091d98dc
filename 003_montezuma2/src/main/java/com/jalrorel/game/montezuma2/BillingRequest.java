/*
 * Base for requests sent to the market billing service. sendRequest runs a subclass's execute
 * while BillingService.marketService is set and records any non-negative request ID in
 * BillingService.sentRequests. enqueue falls back to adding the request to
 * BillingService.pendingRequests and asking the service to connect. Subclasses build their bundles
 * with makeRequest and set responseCode, which waitForResponse polls.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

abstract class BillingRequest {
    /**
     * The ID returned by the last call to {@link #execute()}.
     */
    private long requestId;
    private BillingService service;
    protected BillingResult responseCode;
    /**
     * Set from the constructor's second argument and only read back through getFlags;
     * CheckBillingSupported passes -1.
     */
    private final int flags;

    public BillingRequest(BillingService billingService, int requestId) {
        service = billingService;
        responseCode = null;
        flags = requestId;
    }

    /**
     * Reads the response code from a response bundle.
     */
    protected static void checkResponse(Bundle response) {
        int response1 = response.getInt("RESPONSE_CODE");
        BillingResult.fromCode(response1);
    }

    /**
     * Sends the request and returns its request ID.
     */
    protected abstract long execute()
            throws RemoteException;

    /**
     * Every request bundle carries the request name, API version 1 and the package name taken from
     * the service.
     */
    protected final Bundle makeRequest(String request) {
        Bundle bundle = new Bundle();
        bundle.putString("BILLING_REQUEST", request);
        bundle.putInt("API_VERSION", 1);
        bundle.putString("PACKAGE_NAME", service.getPackageName());
        return bundle;
    }

    /**
     * On a remote failure the connection held by BillingService is dropped by setting it to null.
     */
    protected void onRemoteError(RemoteException e) {
        BillingService.setConnection(null);
    }

    /**
     * Sets the response code for this request.
     *
     * @param responseCode the request's response code.
     */
    protected void setResponseCode(BillingResult responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Tries to send at once. If that fails, the request goes to the end of the pending queue and
     * connect is called. When connect succeeds, the call polls up to 50 times at 50 ms (about 2.5
     * seconds) for the queue to empty, then returns true whether or not it emptied. When connect
     * fails, the last queued entry, the one just added, is removed with removeLast and false is
     * returned.
     */
    public final boolean enqueue(boolean requestIndex) {
        boolean enqueued;
        if (sendRequest()) {
            enqueued = true;
        } else {
            BillingService.pendingRequests.add(this);
            if (service.connect()) {
                // wait a little for the pending queue to drain
                int attempts = 0;
                while (BillingService.pendingRequests.size() > 0 && attempts < 50) {
                    SystemClock.sleep(50L);
                    attempts++;
                }
                return true;
            }
            BillingService.pendingRequests.removeLast();
            enqueued = false;
        }
        return enqueued;
    }

    public final int getFlags() {
        return flags;
    }

    /**
     * Returns true as soon as execute finishes without a RemoteException, even if the returned ID
     * is negative. Only non-negative IDs go into sentRequests, so requests returning a negative ID
     * are not tracked there.
     */
    public final boolean sendRequest() {
        boolean outcome = false;
        if (BillingService.marketService != null) {
            try {
                requestId = execute();
                outcome = true;
                if (requestId >= 0L) {
                    BillingService.sentRequests.put(requestId, this);
                }
            } catch (RemoteException exception) {
                onRemoteError(exception);
            }
        }
        return outcome;
    }

    /**
     * Blocks the calling thread, polling every 200 ms until responseCode is set by setResponseCode
     * or by a subclass's execute.
     */
    public final void waitForResponse() {
        long startTime = System.currentTimeMillis();
        while (responseCode == null) {
            SystemClock.sleep(200L);
        }
    }
}
