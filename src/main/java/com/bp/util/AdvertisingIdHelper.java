/*
 * Reads the advertising ID by binding directly to the Play services identifier service and
 * speaking its binder protocol by hand. fetchAdvertisingInfo binds with an AdServiceConnection and
 * blocks on its one-slot queue until the connection callback hands over the IBinder. It then wraps
 * the binder in AdvertisingIdBinder to run two transactions, and unbinds in a finally block
 * whether or not they succeed.
 */
package com.bp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Google Advertising ID helper.
 *
 */
public class AdvertisingIdHelper {

    /**
     * Get the Advertising Identifier info from Android device.
     *
     * @param context : the app context.
     * @return the AdInfo that holds the ID.
     * @throws java.io.IOException            : thrown when the Google Play service cannot be bound.
     */
    static public AdInfo fetchAdvertisingInfo(Context context)
            throws PackageManager.NameNotFoundException, RemoteException,
            IOException, InterruptedException {
        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException when the Play Store package is absent, ending the call
        // before any bind is attempted.
        pm.getPackageInfo("com.android.vending", 0);
        AdServiceConnection adServiceConnection = new AdServiceConnection();
        Intent intent = new Intent(
                "com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, adServiceConnection,
                Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            AdvertisingIdBinder adBinder = new AdvertisingIdBinder(
                    adServiceConnection.takeBinder());
            // Both transactions go through the same binder. A RemoteException from either one
            // propagates after the finally block has unbound the service.
            return new AdInfo(adBinder.getId(), adBinder.isLimitAdTrackingEnabled(true));
        } finally {
            context.unbindService(adServiceConnection);
        }
    }

    /**
     * Google AdvertisingInfo object.
     */
    public final static class AdInfo {
        private final String id;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private final static class AdServiceConnection implements ServiceConnection {
        /**
         * takeBinder may be called once per connection. Later calls throw IllegalStateException
         * instead of blocking on an empty queue.
         */
        boolean retrieved = false;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        {
            // Capacity 1 means the connection holds at most one binder. put would block if the
            // service connected again before the first binder was taken.
            binderQueue = new LinkedBlockingQueue<IBinder>(1);
        }

        public IBinder takeBinder() throws InterruptedException {
            if (this.retrieved)
                throw new IllegalStateException();
            this.retrieved = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            try {
                this.binderQueue.put(iBinder);
            } catch (InterruptedException e) {
                // Not feasible
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // ignore it.
        }
    }

    private final static class AdvertisingIdBinder implements IInterface {
        private final IBinder binder;

        /**
         * @param binder : input iBinder.
         */
        public AdvertisingIdBinder(IBinder binder) {
            super();
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        /**
         * Transaction 1 sends only the interface token. readException rethrows any remote failure
         * before the string reply is read. Both parcels are recycled even on failure.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean limitAdTracking)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean result;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag is written as an int, 1 for true and 0 for false. The reply int is read
                // back as true when nonzero.
                data.writeInt(limitAdTracking ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                result = reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return result;
        }
    }
}
