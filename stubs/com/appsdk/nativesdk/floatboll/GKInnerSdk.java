/*
 * Stand-in for the GK channel SDK, which can't be had here (its sign-in and billing services
 * are not rebuilt). Only what PoolProxyChannel calls; written from those calls.
 */
package com.appsdk.nativesdk.floatboll;

public class GKInnerSdk {
    public static final int LOGIN_ACTION_CODE = 1001;
    public static final int EXIT_ACTION_CODE = 1002;
    public static final int INIT_SUCCESS_CODE = 1003;
    public static final int CHANGE_ACCOUNT_ACTION_CODE = 1004;
}
