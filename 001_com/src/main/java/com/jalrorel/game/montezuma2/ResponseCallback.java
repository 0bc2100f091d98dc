/*
 * Receives the result of a license check over Android Binder IPC. The constructor registers this
 * object under the licensing listener descriptor, so a remote caller that asks for its interface
 * gets it back. onTransact replies to interface queries with that descriptor and unpacks
 * transaction code 1 into an int and two strings, which it hands to onResponse. Every other code
 * goes to Binder's default handling.
 */
package com.jalrorel.game.montezuma2;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub for the licensing service's result callback. Subclasses receive the result through
 * onResponse.
 */
public abstract class ResponseCallback extends Binder implements ResultCallback {
    public ResponseCallback() {
        attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i1) throws RemoteException {
        switch (i) {
            case IBinder.INTERFACE_TRANSACTION:
                parcel1.writeString("com.android.vending.licensing.ILicenseResultListener");
                return true;

            case 1:
                // enforceInterface throws SecurityException when the parcel's leading token does
                // not match the descriptor, so no fields are read for a foreign caller. The three
                // reads that follow must stay in the sender's write order.
                parcel.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
                int code = parcel.readInt();
                String packageName = parcel.readString();
                String authToken = parcel.readString();
                onResponse(code, packageName, authToken);

                return true;
        }
        return super.onTransact(i, parcel, parcel1, i1);
    }
}
