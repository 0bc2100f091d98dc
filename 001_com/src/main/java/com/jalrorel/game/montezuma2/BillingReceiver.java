/*
 * Relays three billing broadcasts (purchase state change, in-app notify and response code) to
 * BillingService by copying their extras into an explicit intent and starting the service. Nothing
 * is forwarded while BillingManager.callback is null, so events that arrive before a callback is
 * set, or after it is cleared, are dropped. Other actions are ignored.
 */
package com.jalrorel.game.montezuma2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BillingReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      if(BillingManager.callback != null) {
         String action = intent.getAction();
         Intent broadcastIntent;
         if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            // Both strings are copied as received; an absent extra arrives at the service as null.
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            broadcastIntent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            broadcastIntent.setClass(context, BillingService.class);
            broadcastIntent.putExtra("inapp_signed_data", signedData);
            broadcastIntent.putExtra("inapp_signature", signature);
            context.startService(broadcastIntent);
         } else {
            if("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
               String notificationId = intent.getStringExtra("notification_id");
               // The notification id is forwarded under a different action from the incoming one,
               // so the service never sees IN_APP_NOTIFY itself.
               broadcastIntent = new Intent("com.example.dungeons.GET_PURCHASE_INFORMATION");
               broadcastIntent.setClass(context, BillingService.class);
               broadcastIntent.putExtra("notification_id", notificationId);
               context.startService(broadcastIntent);
            } else if("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
               // Missing extras fall back to -1 for the request id and to the ordinal of
               // RESULT_ERROR for the code, so an incomplete broadcast reaches the service as an
               // error.
               long requestId = intent.getLongExtra("request_id", -1L);
               int responseCode = intent.getIntExtra("response_code", BillingResponse.RESULT_ERROR.ordinal());
               broadcastIntent = new Intent("com.android.vending.billing.RESPONSE_CODE");
               broadcastIntent.setClass(context, BillingService.class);
               broadcastIntent.putExtra("request_id", requestId);
               broadcastIntent.putExtra("response_code", responseCode);
               context.startService(broadcastIntent);
            }
         }
      }

   }
}
