/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 * The order server is not rebuilt: the order is made here.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.UUID;

public class PoolPayCreateOrder {
    private final PoolPayInfo payInfo;
    private final String userId;
    private final String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String userId, String url) {
        this.payInfo = payInfo;
        this.userId = userId;
        this.url = url;
    }

    /** An amount that is not a positive number is refused; else a new order, on the main thread. */
    public void createOrder(Activity activity, PoolPayOrderListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String amount = payInfo.getAmount();
        boolean positive;
        try {
            positive = new BigDecimal(amount).signum() > 0;
        } catch (RuntimeException e) {
            positive = false;
        }
        if (!positive) {
            main.post(() -> listener.onCreateOrderFailed("invalid amount: " + amount));
            return;
        }
        PoolSdkLog.logInfo("createOrder " + url + " user=" + userId + " amount=" + amount);
        String queryId = UUID.randomUUID().toString().replace("-", "");
        main.post(() -> listener.onCreateOrderSuccess(new PoolPayOrderInfo(queryId, payInfo.getProductID())));
    }
}
