package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection, for the audio cache. AudioCacheService gives it its context.
 */
final class ConnectionState {
    private static Context context;

    static void init(Context context) {
        ConnectionState.context = context.getApplicationContext();
    }

    private static NetworkInfo network() {
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    static boolean isConnected() {
        NetworkInfo network = network();
        return network != null && network.isConnected();
    }

    static boolean isWifiConnected() {
        NetworkInfo network = network();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Connected, over Wi-Fi or over a mobile network whose data the system does not hold back. */
    static boolean isMobileAllowed() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isConnected() && (isWifiConnected()
                || manager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
    }
}
