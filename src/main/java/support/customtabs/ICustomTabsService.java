/*
 * Binder interface for newSession and warmup. Stub.asInterface returns the in-process
 * implementation when one is registered under the descriptor. Otherwise it returns a Proxy that
 * writes each call into a Parcel, sends it with transact, and reads back any exception and a
 * boolean.
 */
package support.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

public interface ICustomTabsService
  extends IInterface
{
  public abstract boolean newSession(ICustomTabsCallback callback)
    throws RemoteException;
  
  public abstract boolean warmup(long value)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ICustomTabsService
  {
    public static ICustomTabsService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // Only an object registered under this same descriptor, which is also the token the Proxy
      // writes, is returned directly.
      IInterface localInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
      if ((localInterface != null) && ((localInterface instanceof ICustomTabsService))) {
        return (ICustomTabsService)localInterface;
      }
      // the service lives in another process, so calls go through the binder
      return new Proxy(binder);
    }
    
    private static class Proxy
      implements ICustomTabsService
    {
      private IBinder remote;
      
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public boolean newSession(ICustomTabsCallback callback)
        throws RemoteException
      {
        // A null callback is written as a null binder rather than skipped, which keeps the parcel
        // layout that the receiver reads.
        IBinder callbackBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
          if (callback != null) {
            callbackBinder = callback.asBinder();
          }
          data.writeStrongBinder(callbackBinder);
          // Code 3 here and code 2 in warmup select the method on the receiving side and must
          // match its numbering; flag 0 makes the call wait for the reply.
          this.remote.transact(3, data, reply, 0);
          // readException rethrows an exception reported by the other side before the result is
          // read; a nonzero int means true.
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          // Both parcels came from the pool through obtain and are returned in finally, even when
          // transact throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public boolean warmup(long value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
          data.writeLong(value);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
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
