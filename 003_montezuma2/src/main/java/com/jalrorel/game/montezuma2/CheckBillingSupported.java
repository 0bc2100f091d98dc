/*
 * Asks the market service whether billing is supported: execute sends a CHECK_BILLING_SUPPORTED
 * bundle synchronously and sets responseCode before returning, so a following waitForResponse does
 * not wait.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckBillingSupported extends BillingRequest {
    public CheckBillingSupported(BillingService service) {
        super(service, -1);
    }

    @Override
    protected final long execute() throws RemoteException {
        Bundle requestBundle = makeRequest("CHECK_BILLING_SUPPORTED");
        Bundle responseBundle = BillingService.marketService.sendBillingRequest(requestBundle);
        int response = responseBundle.getInt("RESPONSE_CODE");
        // The raw code is compared with RESULT_OK's ordinal, so every other code maps to
        // RESULT_ERROR.
        boolean billingSupported = (response == BillingResult.RESULT_OK.ordinal());
        if (billingSupported) {
            responseCode = BillingResult.RESULT_OK;
        } else {
            responseCode = BillingResult.RESULT_ERROR;
        }
        return Constants.NO_REQUEST_ID;
    }
}
