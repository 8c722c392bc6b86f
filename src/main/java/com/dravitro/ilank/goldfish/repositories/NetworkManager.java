/*
 * A single receiver is registered on the application context for connectivity-change broadcasts.
 * Each change is re-sent as an in-app local broadcast named after
 * Utils.BroadcastMessage.networkStateChanged. isNetworkAvailable checks the active network on
 * demand. Registration happens in the constructor, so the first factory call starts listening.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.utils.Utils;

public class NetworkManager extends BroadcastReceiver {
    private static NetworkManager instance;

    /**
     * Created on the first call; every later call returns the same registered receiver.
     */
    public static NetworkManager factory(){
        if(instance == null)
            instance = new NetworkManager();
        return instance;
    }
    private NetworkManager(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        MyApplication.factory().getAppContext().registerReceiver(this, intentFilter);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The local broadcast carries no extras, so listeners must call isNetworkAvailable to
        // learn the new state.
        Intent onNetworkStateChanged = new Intent(Utils.BroadcastMessage.networkStateChanged.name());
        LocalBroadcastManager.getInstance(context).sendBroadcast(onNetworkStateChanged);
    }

    public boolean isNetworkAvailable() {
        return isOnline(MyApplication.factory().getAppContext());
    }


    private boolean isOnline(Context context) {
        ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline.
        return  (networkInfo != null && networkInfo.isConnected());
    }
}
