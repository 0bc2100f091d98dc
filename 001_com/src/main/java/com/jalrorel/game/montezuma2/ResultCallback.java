/*
 * Binder-style callback that delivers a result code together with two string values.
 */
package com.jalrorel.game.montezuma2;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback extends IInterface
{
    void onResponse(final int code, final String data, final String detail) throws RemoteException;
}
