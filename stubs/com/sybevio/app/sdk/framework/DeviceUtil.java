/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtil {
    public static String getPhoneType(Context context) {
        return Build.MODEL;
    }

    /** The active network's type name, such as WIFI or MOBILE, or "none". */
    public static String getDeviceNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }
}
