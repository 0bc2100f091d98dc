/*
 * Binder interface that delivers a billing reply made of a request id, a data string and a
 * ResultCallback.
 */
package com.jalrorel.game.montezuma2;

import android.os.IInterface;
import android.os.RemoteException;

public interface BillingCallback extends IInterface {
   void onResponse(long requestId, String data, ResultCallback callback) throws RemoteException;
}
