/*
 * STAND-IN (stubs/): the market's billing service, outside code that is not rebuilt. It answers
 * every request RESULT_OK with a new request id and opens no checkout, so nothing is ever bought
 * through it; only a test's own purchase-state broadcast sets a purchase.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
        private static long nextRequestId = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMarketBillingService ? (IMarketBillingService) local : new Stub();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle sendBillingRequest(Bundle request) throws RemoteException {
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", 0);
            synchronized (Stub.class) {
                response.putLong("REQUEST_ID", nextRequestId++);
            }
            return response;
        }
    }
}
