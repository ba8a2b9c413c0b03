/*
 * Defines a binder interface with one remote call that looks up an IBinder by name; BinderStub is
 * the receiving side, unpacking the call in onTransact and handing the name to the subclass's
 * obtainBinder.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface to the function which obtains a binder by name.
 */
public interface BinderObtainer extends IInterface {

    IBinder obtainBinder(String name) throws RemoteException;

    abstract class BinderStub extends Binder implements BinderObtainer {

        public BinderStub() {
            // Attaching the descriptor lets queryLocalInterface on this binder return the object
            // itself within the same process.
            this.attachInterface(this, "com.mobile.indiapp.ipc.IBinderObtainer");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.mobile.indiapp.ipc.IBinderObtainer");
                    return true;
                case FIRST_CALL_TRANSACTION:
                    // The caller must have written the same descriptor first; enforceInterface
                    // throws otherwise.
                    data.enforceInterface("com.mobile.indiapp.ipc.IBinderObtainer");
                    IBinder binder = this.obtainBinder(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }


        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
