/*
 * Provides the binder-side half of the market billing interface. asInterface returns the local
 * object registered under the interface descriptor when one exists, and otherwise wraps the binder
 * in a MarketBillingProxy. onTransact unmarshals a Bundle for transaction code 1, passes it to
 * sendBundle and writes back the result.
 */
package com.jalrorel.game.montezuma2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MarketBillingStub extends Binder implements MarketBillingInterface
{
	public static MarketBillingInterface asInterface(IBinder binder)
	{
		if (binder == null)
			return null;
		
		IInterface local = binder.queryLocalInterface("com.android.vending.billing.IMarketBillingService");
		if ((local != null) && ((local instanceof MarketBillingInterface)))
			return (MarketBillingInterface) local;
		
		return new MarketBillingProxy(binder);
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code)
		{
		default:
			return super.onTransact(code, data, reply, flags);
		case 1:
			data.enforceInterface("com.android.vending.billing.IMarketBillingService");

			Bundle arg0;
			// A leading int of 0 marks a null Bundle; the reply uses the same flag convention.
			if (data.readInt() != 0)
				arg0 = Bundle.CREATOR.createFromParcel(data);
			else
				arg0 = null;

			Bundle r = sendBundle(arg0);

			// The no-exception marker must come before the payload so the calling side can read
			// its status first.
			reply.writeNoException();
			if (r != null)
			{
				reply.writeInt(1);
				r.writeToParcel(reply, 1);
			}
			else
			{
				reply.writeInt(0);
			}
			return true;
		// This case falls out of the switch, so the reply carries only the descriptor string.
		case 1598968902:
		}
		reply.writeString("com.android.vending.billing.IMarketBillingService");

		return true;
	}
}
