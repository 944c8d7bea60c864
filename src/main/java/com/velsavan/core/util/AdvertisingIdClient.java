/*
 * Reads the advertising id from Google Play services' identifier service. Where Play services are
 * not installed, or the service can not be bound, it fails at once instead of waiting. Must not be
 * called on the main thread.
 */
package com.velsavan.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Builds the bind intent and sends the binder calls by hand, so the client needs only the platform
 * binder classes and no Play services client library.
 */
public class AdvertisingIdClient {
    /**
     * Checked for presence before binding, and set as the bind intent's package so that only this
     * package's service can answer.
     */
    private static final String GMS_PACKAGE = "com.google.android.gms";
    /**
     * The interface token written at the head of every transaction; the remote side checks it
     * before it reads the arguments.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        /**
         * Package-private, so callers outside this package only ever receive an AdInfo that
         * getAdvertisingIdInfo has filled in.
         */
        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Blocks for at most 10 seconds while the service connects. The main-thread check is needed
     * because ServiceConnection callbacks arrive on the main thread, so waiting there would keep
     * the binder from ever being handed over.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws PackageManager.NameNotFoundException when the package is not installed, so the
        // call fails before any bind is tried.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        // Capacity 1 carries the binder from the callback thread to the waiting caller; offer
        // never blocks, and a second connect while the first binder is still queued is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder is not queued, so the caller times out instead.
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            // Null after 10 seconds with no connection.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            // Code 1 answers the id as a string; code 2, sent with the int 1, answers an int where
            // any nonzero value means tracking is limited.
            String id = transact(binder, 1, 0).readString();
            boolean limited = transact(binder, 2, 1).readInt() != 0;
            return new AdInfo(id, limited);
        } finally {
            // Unbinding in finally releases the connection on success, on the timeout and when a
            // transaction throws.
            context.unbindService(connection);
        }
    }

    /**
     * readException rethrows an exception the remote side reported; otherwise the reply is
     * returned with its read position just past the exception header, ready for the caller's
     * readString or readInt. Only code 2 carries the extra int; for other codes it is ignored.
     */
    private static Parcel transact(IBinder binder, int code, int extra) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (code == 2) {
            data.writeInt(extra);
        }
        binder.transact(code, data, reply, 0);
        reply.readException();
        data.recycle();
        return reply;
    }
}
