/*
 * Server-side Binder stub for the market billing interface. onTransact reads an optional Bundle
 * from the parcel, passes it to sendRequest, and writes the returned Bundle back.
 */
package com.jalrorel.game.montezuma2;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BillingStub extends Binder implements MarketBillingService {
   public BillingStub() {
      this.attachInterface(this, "com.android.vending.billing.IMarketBillingService");
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean result;
      switch(code) {
      // This is the standard interface query transaction; it is answered with the descriptor
      // string that the constructor attached.
      case 1598968902:
         reply.writeString("com.android.vending.billing.IMarketBillingService");
         result = true;
         break;
      case 1:
         data.enforceInterface("com.android.vending.billing.IMarketBillingService");
         Bundle request;
         // A leading int says whether a Bundle follows, and 0 means the request is null. The reply
         // uses the same flag convention.
         if(0 != data.readInt()) {
            request = Bundle.CREATOR.createFromParcel(data);
         } else {
            request = null;
         }

         Bundle response = this.sendRequest(request);
         reply.writeNoException();
         if(response != null) {
            reply.writeInt(1);
            response.writeToParcel(reply, 1);
         } else {
            reply.writeInt(0);
         }

         result = true;
         break;
      default:
         result = super.onTransact(code, data, reply, flags);
      }

      return result;
   }
}
