/*
 * Registers itself for connectivity broadcasts as soon as it is built and raises a message through
 * MsgUtils for each one. The message carries no state, so whoever handles it calls
 * isNetworkConnected to learn whether the link is up.
 */
package com.ralveria.module.baseFunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralveria.module.msg.MsgEvent;
import com.ralveria.module.msg.MsgPackage;
import com.ralveria.module.msg.MsgUtils;

/**
 * Answers whether the network is connected and raises NETWORK_STATE_CHANGED on each
 * connectivity broadcast.
 */
public class NetworkManager extends BroadcastReceiver {

    private final ConnectivityManager mConnectivityManager;

    public NetworkManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering in the constructor means that creating the object is enough to start
        // receiving broadcasts.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // When there is no active network the info is null, and that counts as disconnected.
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Raised for every broadcast, whether the link went up or down.
        MsgUtils.raiseMsg(new MsgPackage(MsgEvent.NETWORK_STATE_CHANGED));
    }
}
