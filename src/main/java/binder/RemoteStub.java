package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for remote interfaces defined using <code>.aidl</code>.
 *
 * <p>Subclasses <em>may not</em> override {@link #onTransact}; see {@link #handleTransact}.
 */
public class RemoteStub extends Binder implements IInterface {
  /** Creates the {@link Binder} and attaches it to the external descriptor. */
  protected RemoteStub(String externalDescriptor) {
    // Registers this object under the descriptor, so a same-process queryLocalInterface returns it
    // directly.
    attachInterface(this, externalDescriptor);
  }

  /**
   * Handles remote method calls; subclasses override this. The input parameters are read from
   * {@code data} and return values are written to {@code reply}.
   */
  protected boolean handleTransact(int opNum, Parcel data, Parcel reply, int flags) {
    throw null;
  }

  /** Returns this. */
  @Override
  public final IBinder asBinder() {
    return this;
  }

  /**
   * Lets {@link Binder} handle system transactions first and verifies the interface token of
   * call transactions, then calls {@link #handleTransact}.
   */
  @Override
  public final boolean onTransact(int opNum, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system transactions. Any that Binder does not handle
    // still reach handleTransact, with no token check.
    if (opNum > LAST_CALL_TRANSACTION) {
      if (super.onTransact(opNum, data, reply, flags)) {
        return true;
      }
    } else {
      // Throws SecurityException if the caller's token does not match this descriptor.
      data.enforceInterface(getInterfaceDescriptor());
    }
    return handleTransact(opNum, data, reply, flags);
  }
}
