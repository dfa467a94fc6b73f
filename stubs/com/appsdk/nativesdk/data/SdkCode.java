/*
 * Stand-in for the GK channel SDK, which can't be had here (its sign-in and billing services
 * are not rebuilt). Only what PoolProxyChannel calls; written from those calls.
 */
package com.appsdk.nativesdk.data;

public class SdkCode {
    public static final int BIND_PHONE_SUCCESS_CODE = 2001;
    public static final int NO_BIND_PHONE_CODE = 2002;
}
