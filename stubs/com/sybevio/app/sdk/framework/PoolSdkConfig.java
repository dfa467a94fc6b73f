/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/** The channel's settings, from the asset poolsdk_config.properties (plain key=value). */
public class PoolSdkConfig {
    private static final String ASSET = "poolsdk_config.properties";
    private static volatile Properties config = new Properties();

    public static void readPoolSdkConfigData(Context context) {
        Properties read = new Properties();
        try (InputStream in = context.getAssets().open(ASSET)) {
            read.load(in);
        } catch (Exception e) {
            PoolSdkLog.logError("readPoolSdkConfigData " + ASSET + ": " + e);
        }
        config = read;
    }

    /** Null for a key that is not set. */
    public static String getConfigByKey(String key) {
        return config.getProperty(key);
    }
}
