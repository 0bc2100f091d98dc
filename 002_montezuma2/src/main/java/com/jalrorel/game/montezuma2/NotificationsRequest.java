/*
 * Confirms billing notifications: execute sends a CONFIRM_NOTIFICATIONS bundle carrying the stored
 * ids through BillingService.marketService, logs the response code and returns the request id.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;

final class NotificationsRequest extends BillingRequest
{
	public NotificationsRequest(BillingService service, int i, String ids[])
	{
		super(service, i);
		notifyIds = ids;
	}

	@Override
	protected final long execute() throws RemoteException
	{
		Bundle bundle = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		bundle.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle bundle1 = BillingService.marketService.sendBillingRequest(bundle);
		logResponseCode(bundle1);
		// Falls back to INVALID_REQUEST_ID when the reply lacks REQUEST_ID.
		return bundle1.getLong("REQUEST_ID", BillingConstants.INVALID_REQUEST_ID);
	}

	private String notifyIds[];
}
