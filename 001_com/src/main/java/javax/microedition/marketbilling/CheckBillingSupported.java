/*
 * Asks the market whether billing is supported and records the answer at once, since no separate
 * response broadcast follows.
 */
package javax.microedition.marketbilling;

import android.os.Bundle;
import android.os.RemoteException;

class CheckBillingSupported extends BillingRequest {
    final BillingService service;
	
	public CheckBillingSupported(BillingService service) {
        super(service, -1);
        this.service = service;
    }

	/**
	 * Only a RESPONSE_CODE equal to the RESULT_OK ordinal counts as supported; any other value
	 * sets RESULT_ERROR. The result is set directly here instead of waiting for responseReceived.
	 */
	protected long callService() throws RemoteException {
    	boolean supported;
    	
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = BillingService.billingInterface.sendBundle(request);
        
        if (response.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK.ordinal()) {
            supported = true;
        } else {
        	supported = false;
        }
        
        if(supported) {
        	responseCode = ResponseCode.RESULT_OK;
        } else {
        	responseCode = ResponseCode.RESULT_ERROR;
        }
        
        BillingManager.onRestoreResult(supported);
        
    	return BillingConstants.NO_REQUEST_ID;
    }
	
	/**
	 * No asynchronous check is needed, because callService already stored the result.
	 */
	protected boolean verifyResponse()
	{
		return true;
	}
}
