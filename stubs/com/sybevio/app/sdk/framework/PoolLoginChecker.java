/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 * The login-check server is not rebuilt: the check is made here.
 */
package com.sybevio.app.sdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PoolLoginChecker {
    private final PoolLoginInfo info;
    private final PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo info, PoolLoginListener listener) {
        this.info = info;
        this.listener = listener;
    }

    /** An empty token or open id fails; else serverSign is set and the login succeeds, on the main thread. */
    public void startCheck() {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(info.getToken()) || TextUtils.isEmpty(info.getOpenID())) {
            main.post(() -> listener.onLoginFailed("login check failed: empty token or open id"));
            return;
        }
        info.setServerSign(md5(info.getOpenID() + info.getTimestamp() + PoolSdkConfig.getConfigByKey("appClientKey")));
        main.post(() -> listener.onLoginSuccess(info));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
