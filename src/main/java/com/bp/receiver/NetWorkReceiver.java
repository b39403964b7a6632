/*
 * Turns each received broadcast into one call on the listener: connected when the active network
 * reports isConnected, disconnected in every other case. Which broadcasts reach it depends on how
 * the receiver is registered.
 */
package com.bp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens to the connectivity and Wi-Fi broadcasts and tells the listener whether the device is
 * now online or offline.
 */
public class NetWorkReceiver extends BroadcastReceiver {

    public interface NetStateListener {
        void onNetConnected();

        void onNetDisconnected();
    }

    private NetStateListener listener;

    public void setNetStateListener(NetStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, nothing is queried or reported.
        if (listener == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as having no active network, so the result is
        // reported as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onNetConnected();
        } else {
            listener.onNetDisconnected();
        }
    }
}
