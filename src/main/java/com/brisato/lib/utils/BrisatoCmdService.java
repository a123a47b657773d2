/*
 * Defines a Binder command interface and both ends of its transport. Stub receives transactions in
 * the serving process and dispatches them by code to the abstract methods. Proxy turns each method
 * call in a client into a synchronous transact that uses the same code. Callers get an instance
 * through Stub.asInterface, which returns the local Stub when it is in the same process and a
 * Proxy otherwise. For each method, the Proxy writer and the matching onTransact case must agree
 * on the transaction code and on the order and form of every value in the parcel. A nullable
 * Bundle is sent as an int flag of 1 or 0, followed by the Bundle only when the flag is 1.
 */
package com.brisato.lib.utils;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract interface BrisatoCmdService
  extends IInterface
{
  public abstract Bundle execute(int cmd, Bundle bundle)
    throws RemoteException;

  public abstract Bundle[] executeMulti(int cmd, Bundle bundle)
    throws RemoteException;

  public abstract boolean isSupported(String name)
    throws RemoteException;

  public abstract Bundle queryBundle(int cmd, long id)
    throws RemoteException;

  public abstract Bundle[] queryBundles(int category)
    throws RemoteException;

  public abstract void registerListener(BrisatoCmdServiceListener listener)
    throws RemoteException;

  public abstract void setConfig(Bundle bundle)
    throws RemoteException;

  public abstract void unregisterListener(BrisatoCmdServiceListener listener)
    throws RemoteException;

  /**
   * Server side: a subclass supplies the eight methods and is handed out as a binder; asInterface
   * and enforceInterface compare against the descriptor attached in the constructor.
   */
  public static abstract class Stub extends Binder
    implements BrisatoCmdService
  {
    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface return it directly
      // to callers in the same process, so their calls skip parceling.
      attachInterface(this, "com.brisato.lib.utils.IBrisatoCmdService");
    }

    public static BrisatoCmdService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A binder from another process has no local interface and gets wrapped in a Proxy; the
      // instanceof check also covers a local object registered under this descriptor but of
      // another type.
      IInterface localInterface = binder.queryLocalInterface("com.brisato.lib.utils.IBrisatoCmdService");
      if ((localInterface != null) && ((localInterface instanceof BrisatoCmdService)))
        return (BrisatoCmdService)localInterface;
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
      // Codes 1 to 8 map to registerListener, unregisterListener, setConfig, isSupported,
      // queryBundles, queryBundle, execute and executeMulti, the same numbers Proxy passes to
      // transact; unknown codes go to Binder's default handling.
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // Answers the framework's descriptor query without enforcing a token, since that request
      // carries none.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.brisato.lib.utils.IBrisatoCmdService");
        return true;
      case 1:
        // enforceInterface checks the token that Proxy wrote first and throws SecurityException if
        // it names another interface, before any argument is read.
        data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdService");
        // The listener arrives as a raw binder and is wrapped by the listener Stub, so the
        // implementation gets a Proxy when the listener lives in another process, or null if null
        // was sent.
        registerListener(BrisatoCmdServiceListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdService");
        unregisterListener(BrisatoCmdServiceListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdService");
        // Reads the flag that Proxy.setConfig wrote: nonzero means a Bundle follows, zero means
        // the call was made with null.
        setConfig(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdService");
        boolean supported = isSupported(data.readString());
        reply.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false, which Proxy.isSupported decodes.
        reply.writeInt(supported ? 1 : 0);
        return true;
      case 5:
        data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdService");
        Bundle[] queriedBundles = queryBundles(data.readInt());
        reply.writeNoException();
        // writeTypedArray also encodes a null array, so Proxy.queryBundles can get null back.
        reply.writeTypedArray(queriedBundles, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
      case 6:
        data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdService");
        // Arguments are evaluated left to right, so the int is read before the long, in the order
        // Proxy.queryBundle writes them.
        Bundle queriedBundle = queryBundle(data.readInt(), data.readLong());
        reply.writeNoException();
        // A null result is sent as a 0 flag alone; otherwise a 1 flag is sent followed by the
        // Bundle, the form Proxy.queryBundle reads back.
        if (queriedBundle != null)
        {
          reply.writeInt(1);
          queriedBundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case 7:
        data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdService");
        // cmd is read into a local before the Bundle flag because Proxy.execute writes it first.
        int executeCmd = data.readInt();
        Bundle executeResult = execute(executeCmd,
            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        if (executeResult != null)
        {
          reply.writeInt(1);
          executeResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case 8:
        data.enforceInterface("com.brisato.lib.utils.IBrisatoCmdService");
        int multiCmd = data.readInt();
        Bundle[] multiResult = executeMulti(multiCmd,
            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        reply.writeTypedArray(multiResult, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
      }
    }

    /**
     * Client side: holds the remote binder and serializes each call. Every method obtains two
     * parcels and recycles them in finally, so results must be fully read out of the reply before
     * the method returns.
     */
    static final class Proxy
      implements BrisatoCmdService
    {
      private IBinder binder;

      Proxy(IBinder binder)
      {
        this.binder = binder;
      }

      @Override
      public final Bundle[] queryBundles(int category) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdService");
          _data.writeInt(category);
          // Flag 0 makes the call synchronous, so the caller blocks until the remote onTransact
          // has written the reply.
          binder.transact(5, _data, _reply, 0);
          // readException rethrows an exception reported by the remote side before any result is
          // read.
          _reply.readException();
          return _reply.createTypedArray(Bundle.CREATOR);
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public final Bundle queryBundle(int cmd, long id) throws RemoteException
      {
        Bundle _result = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdService");
          _data.writeInt(cmd);
          _data.writeLong(id);
          binder.transact(6, _data, _reply, 0);
          _reply.readException();
          if (0 != _reply.readInt())
          {
            _result = Bundle.CREATOR.createFromParcel(_reply);
          }
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        // _result stays null when the reply flag was 0; it can be returned after the parcels are
        // recycled because the Bundle was already built from the reply.
        return  _result;
      }

      @Override
      public final void registerListener(BrisatoCmdServiceListener listener)
        throws RemoteException
      {
        IBinder listenerBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdService");
          // A null listener is sent as a null binder, which the Stub's asInterface turns back into
          // null.
          if (listener != null)
            listenerBinder = listener.asBinder();
          data.writeStrongBinder(listenerBinder);
          this.binder.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final IBinder asBinder()
      {
        return this.binder;
      }

      @Override
      public final void unregisterListener(BrisatoCmdServiceListener listener)
        throws RemoteException
      {
        IBinder listenerBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdService");
          if (listener != null)
            listenerBinder = listener.asBinder();
          data.writeStrongBinder(listenerBinder);
          this.binder.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final Bundle execute(int cmd, Bundle bundle)
        throws RemoteException
      {
        Bundle result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdService");
          data.writeInt(cmd);
          if (bundle != null)
          {
            data.writeInt(1);
            // Flag 0 writes an ordinary argument, unlike the return-value flag the Stub uses when
            // writing replies.
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(7, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0)
            result = Bundle.CREATOR.createFromParcel(reply);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public final Bundle[] executeMulti(int cmd, Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdService");
          data.writeInt(cmd);
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(8, data, reply, 0);
          reply.readException();
          // Decodes the typed array written by the Stub's case 8, which yields null if the remote
          // returned null.
          return reply.createTypedArray(Bundle.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setConfig(Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdService");
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isSupported(String name)
        throws RemoteException
      {
        boolean supported = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.lib.utils.IBrisatoCmdService");
          data.writeString(name);
          this.binder.transact(4, data, reply, 0);
          reply.readException();
          // Any nonzero int counts as true, which covers the Stub's 1 or 0.
          int value = reply.readInt();
          if (0 != value)
            supported = true;
          return supported;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
