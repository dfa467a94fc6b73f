/*
 * Stand-in for the GK channel SDK, which can't be had here (its sign-in and billing services
 * are not rebuilt). Only what PoolProxyChannel calls; written from those calls.
 */
package com.appsdk.nativesdk.floatboll;

import com.appsdk.nativesdk.module.NotifyResponseBean;

public class PayConfirmPolling {
    public interface PayConfirmPollingListener {
        void paySuccess(String orderId);

        void reportPayCallBack(NotifyResponseBean notifyResponseBean);
    }
}
