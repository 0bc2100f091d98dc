package com.jalrorel.game.montezuma2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of MarketBillingStub: sends the bundle to the market's billing service as
 * transaction 1 and reads its answer.
 */
class MarketBillingProxy implements MarketBillingInterface
{
	private final IBinder remote;

	MarketBillingProxy(IBinder remote)
	{
		this.remote = remote;
	}

	public IBinder asBinder()
	{
		return remote;
	}

	public Bundle sendBundle(Bundle bundle) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.android.vending.billing.IMarketBillingService");
			// As in the stub, a leading 0 stands for a null bundle.
			if (bundle != null)
			{
				data.writeInt(1);
				bundle.writeToParcel(data, 0);
			}
			else
			{
				data.writeInt(0);
			}
			remote.transact(1, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
