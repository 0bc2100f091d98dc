/*
 * Sends a REQUEST_PURCHASE bundle with the item id, plus the developer payload when given, through
 * the billing service. If the reply carries a PURCHASE_INTENT, the intent is launched and the
 * reply's REQUEST_ID is returned, defaulting to Constants.NO_REQUEST_ID. Without an intent,
 * nothing is launched and NO_REQUEST_ID is returned.
 */
package com.jalrorel.game.montezuma2;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

final class PurchaseRequest extends BillingRequest {
  private String developerPayload;
  private String itemId;

  public PurchaseRequest(BillingService service, String itemId, String developerPayload) {
    super(service, -1);
    this.itemId = itemId;
    this.developerPayload = developerPayload;
  }

  @Override
  protected final void setResponseCode(BillingResponse result) {
    super.setResponseCode(result);
  }

  @Override
  protected final long execute() throws RemoteException {
    Bundle request = this.makeRequest("REQUEST_PURCHASE");
    request.putString("ITEM_ID", this.itemId);
    if (this.developerPayload != null) {
      request.putString("DEVELOPER_PAYLOAD", this.developerPayload);
    }

    Bundle response = BillingService.service.sendBundle(request);
    response.getInt("RESPONSE_CODE");
    PendingIntent intent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
    if (intent == null) {
      return Constants.NO_REQUEST_ID;
    } else {
      // The intent is started before the id is read, so the caller gets the id only after the
      // purchase screen has been requested.
      BillingController.startIntentSender(intent, new Intent());
      return response.getLong("REQUEST_ID", Constants.NO_REQUEST_ID);
    }
  }
}
