/*
 * Declares the single remote call that sends a request Bundle and returns the reply Bundle.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MarketBillingInterface extends IInterface
{
	public Bundle sendBundle(Bundle bundle) throws RemoteException;
}
