package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Sends CONFIRM_NOTIFICATIONS with the given notification ids to the billing service.
 */
final class ConfirmNotificationsRequest extends BillingRequest {
   private String[] mNotifyIds;

   public ConfirmNotificationsRequest(BillingService ctx, int id, String[] notifyIds) {
      super(ctx, id);
      this.mNotifyIds = notifyIds;
   }

   @Override
   protected final long execute() throws RemoteException {
      Bundle bundle = this.makeRequest("CONFIRM_NOTIFICATIONS");
      bundle.putStringArray("NOTIFY_IDS", this.mNotifyIds);
      Bundle response = BillingService.billingApi.requestBundle(bundle);
      // The response is checked before its request id is read.
      this.checkResponse(response);
      // If the service returns no REQUEST_ID, Constants.REQUEST_ID_DEFAULT is used.
      return response.getLong("REQUEST_ID", Constants.REQUEST_ID_DEFAULT);
   }
}
