/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls. Every call goes to the channel,
 * PoolProxyChannel; analytics is not rebuilt (trackEvent logs).
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sybevio.app.sdk.PoolProxyChannel;

import java.util.Map;

public class PoolSdkHelper {
    private static Activity activity;

    private static PoolProxyChannel channel() {
        return PoolProxyChannel.getInstance();
    }

    /** Answers 11 once the channel's agreement is AGREE; -11 without config or appId, or for any other state. */
    public static void init(Activity activity, PoolSDKCallBackListener listener) {
        PoolSdkHelper.activity = activity;
        PoolSdkConfig.readPoolSdkConfigData(activity);
        if (TextUtils.isEmpty(PoolSdkConfig.getConfigByKey("appId"))) {
            listener.poolSdkCallBack(-11, "no config or appId");
            return;
        }
        channel().callBackListener = listener;
        channel().agreementHandler(activity, (state, msg) -> {
            if (state == PoolAgreement.AgreementState.AGREE) {
                listener.poolSdkCallBack(11, msg);
            } else {
                listener.poolSdkCallBack(-11, msg);
            }
        });
    }

    public static void login(String custom, PoolLoginListener listener) {
        channel().loginListener = listener;
        channel().login(activity, custom);
    }

    public static void pay(PoolPayInfo payInfo, PoolPayListener listener) {
        channel().payListenter = listener;
        channel().pay(activity, payInfo);
    }

    public static void submitRoleData(PoolRoleInfo roleInfo, PoolRoleListener listener) {
        channel().submitRoleData(activity, roleInfo);
        listener.onRoleDataSuccess(roleInfo.getCallType());
    }

    public static void setLogoutCallback(PoolLogoutListener listener) {
        channel().logoutListener = listener;
    }

    public static boolean hasExitDialog() {
        return channel().hasExitDialog();
    }

    public static void showExitDialog(PoolExitDialogListener listener) {
        channel().showExitDialog(activity);
    }

    /** Analytics is not rebuilt: the event and its values are logged. */
    public static void trackEvent(Context context, String name, Map<String, Object> values) {
        PoolSdkLog.logInfo("trackEvent " + name + " " + values);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        PoolSdkHelper.activity = activity;
        channel().onCreate(activity);
    }

    public static void onStart() {
        channel().onStart(activity);
    }

    public static void onResume() {
        channel().onResume(activity);
    }

    public static void onPause() {
        channel().onPause(activity);
    }

    public static void onStop() {
        channel().onStop(activity);
    }

    public static void onRestart() {
        channel().onRestart(activity);
    }

    public static void onDestroy() {
        channel().onDestroy(activity);
    }

    public static void onConfigurationChanged(Configuration config) {
        channel().onConfigurationChanged(config);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        channel().onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        channel().onNewIntent(activity, intent);
    }

    // The channel has nothing for these.

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    public static void onBackPressed() {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
