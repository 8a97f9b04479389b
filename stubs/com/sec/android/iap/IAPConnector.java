/*
 * Stand-in for the Samsung In-App Purchase library (com.sec.android.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * IAPConnector: the interface of the Samsung IAP service as the callers use it. Every call
 * answers a Bundle with STATUS_CODE (0 = success), ERROR_STRING and, for lists, RESULT_LIST (one
 * JSON object per entry). Stub.asInterface returns a local implementation as it is (a test may
 * extend Stub); for any other binder it returns a connector that cannot speak the real service's
 * protocol and answers as a store with nothing: no items for sale and an empty inbox (no
 * purchases). It throws DeadObjectException once that binder is dead.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IAPConnector extends IInterface {

    Bundle init(int mode) throws RemoteException;

    Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum,
            String itemType) throws RemoteException;

    Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum,
            String startDate, String endDate) throws RemoteException;

    abstract class Stub extends Binder implements IAPConnector {

        private static final String DESCRIPTOR = "com.sec.android.iap.IAPConnector";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAPConnector asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAPConnector) {
                return (IAPConnector) local;
            }
            // Any remote binder gets an empty store here, while an AIDL-generated Stub returns a
            // proxy that forwards each call over the binder to the service.
            return new EmptyStore(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The connector for a binder this stand-in cannot talk to: a store with nothing. */
        private static final class EmptyStore implements IAPConnector {

            private final IBinder remote;

            EmptyStore(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Bundle answer(boolean withList) throws RemoteException {
                if (!remote.isBinderAlive()) {
                    throw new DeadObjectException();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("STATUS_CODE", 0);
                bundle.putString("ERROR_STRING", "");
                if (withList) {
                    bundle.putStringArrayList("RESULT_LIST", new ArrayList<String>());
                }
                return bundle;
            }

            @Override
            public Bundle init(int mode) throws RemoteException {
                return answer(false);
            }

            @Override
            public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum,
                    int endNum, String itemType) throws RemoteException {
                return answer(true);
            }

            @Override
            public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum,
                    String startDate, String endDate) throws RemoteException {
                return answer(true);
            }
        }
    }
}
