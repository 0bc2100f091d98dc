/*
 * Sends a CONFIRM_NOTIFICATIONS bundle holding the given notification ids through the shared
 * market service, passes the reply to handleResponse, and returns the reply's request id.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest {
   private String[] mNotifyIds;

   public ConfirmNotificationsRequest(BillingService ctx, int id, String[] notifyIds) {
      super(ctx, id);
      this.mNotifyIds = notifyIds;
   }

   @Override
   protected final long submit() throws RemoteException {
      Bundle bundle = this.createBundle("CONFIRM_NOTIFICATIONS");
      bundle.putStringArray("NOTIFY_IDS", this.mNotifyIds);
      Bundle response = BillingService.marketService.sendBundle(bundle);
      this.handleResponse("confirmNotifications", response);
      // If the service returns no REQUEST_ID, Timestamps.NO_REQUEST_ID is used.
      return response.getLong("REQUEST_ID", Timestamps.NO_REQUEST_ID);
   }

   /**
    * Has no precondition to wait for, so submit may run at once.
    */
   @Override
   protected final boolean isReady() {
      return true;
   }
}
