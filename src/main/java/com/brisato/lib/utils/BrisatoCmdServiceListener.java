/*
 * Declares a Binder callback interface that a client hands to the command service, with a Stub for
 * the receiving side and a Proxy the service uses to call back. Code 1 fetches the listener's
 * package name and code 2 delivers a Bundle event. Both codes use the listener descriptor as
 * interface token, and the event Bundle is sent behind a 1 or 0 presence flag.
 */
package com.brisato.lib.utils;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface BrisatoCmdServiceListener extends IInterface
{
	public abstract String getPackage() throws RemoteException;

	public abstract void onCmdEvent(Bundle bundle) throws RemoteException;

	public static abstract class Stub extends Binder
			implements BrisatoCmdServiceListener
	{
		public Stub()
		{
			attachInterface(this, "com.brisato.lib.utils.IBrisatoCmdServiceListener");
		}

		public static BrisatoCmdServiceListener asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface localInterface = binder.queryLocalInterface("com.brisato.lib.utils.IBrisatoCmdServiceListener");
			if ((localInterface != null) && ((localInterface instanceof BrisatoCmdServiceListener)))
				return (BrisatoCmdServiceListener)localInterface;
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			// Code 2 and the interface query return inside the switch, and other codes return
			// through default. Code 1 matches an empty case and leaves the switch to run the
			// getPackage handling below.
			switch (code)
			{
				default:
					return super.onTransact(code, data, reply, flags);
				case INTERFACE_TRANSACTION:
					reply.writeString("com.brisato.lib.utils.IBrisatoCmdServiceListener");
					return true;
				case 2:
					data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdServiceListener");
					onCmdEvent(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					return true;
				case 1:
			}
			data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdServiceListener");
			String pkg = getPackage();
			reply.writeNoException();
			reply.writeString(pkg);
			return true;
		}

		static final class Proxy
				implements BrisatoCmdServiceListener
		{
			private IBinder binder;

			Proxy(IBinder binder)
			{
				this.binder = binder;
			}

			@Override
			public final IBinder asBinder()
			{
				return this.binder;
			}

			@Override
			public final String getPackage()
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdServiceListener");
					// Synchronous call: the calling thread waits until the listener process
					// returns the name.
					this.binder.transact(1, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onCmdEvent(Bundle bundle)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdServiceListener");
					if (bundle != null)
					{
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else
					{
						data.writeInt(0);
					}
					// Also synchronous, so delivering an event blocks the caller until onCmdEvent
					// returns or throws on the remote side.
					this.binder.transact(2, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
