/*
 * Stand-in (stubs/): the framework's hidden telephony service interface; the telephony service is
 * the device. API 35's android-all no longer has endCall(). This keeps only what
 * com.pelnemex.airmore.receiver.PhoneReceiver.endCall calls: Stub.asInterface and endCall. Only a
 * service registered in this process (under Robolectric, a test's) is found; otherwise asInterface
 * gives null and PhoneReceiver.endCall reports false.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    boolean endCall() throws RemoteException;

    abstract class Stub extends Binder implements ITelephony {
        public static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITelephony asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITelephony ? (ITelephony) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
