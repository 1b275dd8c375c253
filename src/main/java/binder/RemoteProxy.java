package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for proxies for calling into a remote {@link IInterface}.
 */
public class RemoteProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  /** Creates an instance that wraps a {@link IBinder}. */
  protected RemoteProxy(IBinder binder, String externalDescriptor) {
    this.binder = binder;
    this.descriptor = externalDescriptor;
  }

  /** Returns a new {@link Parcel}. */
  protected final Parcel newParcel() {
    Parcel p = Parcel.obtain();
    // The token lets the stub's enforceInterface accept the call. A parcel without it is rejected
    // there.
    p.writeInterfaceToken(descriptor);

    return p;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  /**
   * Transacts on the wrapped {@link IBinder}. Raises any {@link Exception} thrown on the remote
   * side. The {@link Parcel} is recycled.
   */
  protected final void transact(int opNum, Parcel in) throws RemoteException {
    Parcel out = Parcel.obtain();
    try {
      binder.transact(opNum, in, out, 0);
      out.readException();
    } finally {
      // Both parcels are recycled even when transact or readException throws, so callers must not
      // touch in afterwards.
      in.recycle();
      out.recycle();
    }
  }

  /** Transacts without requiring a response. The {@link Parcel} is recycled. */
  protected final void transactOneway(int opNum, Parcel in) {
    try {
      try {
        // FLAG_ONEWAY: the call returns without waiting, so there is no reply parcel.
        binder.transact(opNum, in, null, IBinder.FLAG_ONEWAY);
      } finally {
        in.recycle();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked, so a checked RemoteException escapes without being declared.
    throw (T) thrown;
  }
}
