// Stand-in for the AIDL interface of the Taihang weight service (com.thyb.weightservice): the
// scale's service is an outside app; a Stub bound in the same process answers the calls.
package com.thyb.weightservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWeight extends IInterface {
    Weight getWeight() throws RemoteException;

    boolean setZero() throws RemoteException;

    boolean setTare() throws RemoteException;

    abstract class Stub extends Binder implements IWeight {
        private static final String DESCRIPTOR = "com.thyb.weightservice.IWeight";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service object behind a binder of this process; null for any other binder. */
        public static IWeight asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWeight ? (IWeight) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
