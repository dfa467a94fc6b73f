/*
 * Stand-in for the GK channel SDK, which can't be had here (its sign-in and billing services
 * are not rebuilt). Only what PoolProxyChannel calls; written from those calls.
 */
package com.appsdk.nativesdk.callback;

public interface GeneralCallback {
    void callback(int code, Object result);
}
