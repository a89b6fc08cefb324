/*
 * Listens for connectivity broadcasts and shows a short error toast when there is no active
 * network; mobile and Wi-Fi connections are only logged.
 */
package com.meltera.enterprisetwo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.meltera.enterprisetwo.R;

import unnamed.Logger2;

/**
 * 网络状态监听广播
 */

public class NetworkListeningBroadcastReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(NetworkListeningBroadcastReceiver.class.getSimpleName(),"onReceive...");
        // Kept in a field so checkNetworkState can reach the context of the broadcast being
        // handled.
        this.context = context;
        // Other actions are ignored; only CONNECTIVITY_ACTION triggers the check.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            checkNetworkState();
        }
    }

    private void checkNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection at all; network types other than mobile and
        // Wi-Fi pass through without a log.
        if (networkInfo == null) {
            Logger2.debug(NetworkListeningBroadcastReceiver.class.getSimpleName(), "您没有连接网络！");
            Toast.makeText(context, R.string.net_word_error_info, Toast.LENGTH_SHORT).show();
        } else {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Logger2.debug(NetworkListeningBroadcastReceiver.class.getSimpleName(), "您已连接数据！");
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Logger2.debug(NetworkListeningBroadcastReceiver.class.getSimpleName(), "您已连接WIFI！");
            }
        }
    }
}
