/*
 * Reports whether the device currently has a connected network, as seen by the system
 * ConnectivityManager.
 */
package com.dralator.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks for network connection.
 */

public class NetworkChecker {
    public static int TYPE_WIFI = 2;
    public static int TYPE_MOBILE = 1;
    public static int TYPE_NONE = 0;
    private Context context;

    public NetworkChecker(Context c){
        this.context = c;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false both when no network is active and when the active one is not connected.
        return netInfo != null && netInfo.isConnected();
    }
}
