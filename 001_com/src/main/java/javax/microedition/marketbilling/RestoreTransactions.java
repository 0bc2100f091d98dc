/*
 * Asks the market to resend every past transaction, using a fresh nonce for each call.
 */
package javax.microedition.marketbilling;

import android.os.Bundle;
import android.os.RemoteException;

class RestoreTransactions extends BillingRequest {
	final BillingService service;
	long nonce; 
	
	public RestoreTransactions(BillingService service) {
        super(service, -1);
        this.service = service;
        // Set at construction, before sending, so saves are suppressed from the start of the
        // restore.
        BillingManager.restoring = true;
    }

	/**
	 * The nonce is generated on every call, so a retry from the pending queue uses a new one.
	 */
	protected long callService() throws RemoteException {
        // Call with restoreTransactions
        nonce = Security.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = BillingService.billingInterface.sendBundle(request);
        checkResponse("restoreTransactions", response);
        
    	return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }

	@Override
    protected void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        Security.removeNonce(nonce);
    }
	
	@Override
    protected void setResponseCode(ResponseCode responseCode) {
        super.setResponseCode(responseCode);
        if(responseCode == ResponseCode.RESULT_OK) {
        	BillingManager.restoring = false;
        }
    }
	
	protected boolean verifyResponse() {
        return true;
    }
}
