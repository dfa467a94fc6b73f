/*
 * Stand-in for the GK channel SDK, which can't be had here (its sign-in and billing services
 * are not rebuilt). Only what PoolProxyChannel calls; written from those calls. Sign-in
 * answers at once with this install's account; billing answers unpaid unless a test's own
 * call to setPaymentsSucceed says otherwise.
 */
package com.appsdk.nativesdk.floatboll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsdk.nativesdk.GKSdkCallBack;
import com.appsdk.nativesdk.callback.GeneralCallback;
import com.appsdk.nativesdk.data.SdkCode;
import com.appsdk.nativesdk.module.LoginBean;
import com.appsdk.nativesdk.module.NotifyResponseBean;
import com.appsdk.nativesdk.module.RoleBean;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class GKSdkManager {
    private static final String TAG = "GKSdkManager";
    private static final String PREFS = "info1";

    private static GKSDKListener sdkListener;
    private static PayConfirmPolling.PayConfirmPollingListener payListener;
    private static boolean paymentsSucceed = false;
    private static final List<NotifyResponseBean.ModelListBean> notReported = new ArrayList<>();
    private static final List<NotifyResponseBean.ModelListBean> notConsumed = new ArrayList<>();

    public static void init(Activity activity, String appId, String appClientKey, String sdkStyle,
                            String appIdKefu, GKSDKListener listener) {
        init(activity, appId, appClientKey, sdkStyle, appIdKefu, listener, null);
    }

    public static void init(Activity activity, String appId, String appClientKey, String sdkStyle,
                            String appIdKefu, GKSDKListener listener, String channelParameter) {
        Log.i(TAG, "init appId=" + appId + " sdkStyle=" + sdkStyle + " kefu=" + appIdKefu + " c1=" + channelParameter);
        sdkListener = listener;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
        new Handler(Looper.getMainLooper()).post(() -> dispatch(GKInnerSdk.INIT_SUCCESS_CODE, null));
    }

    /** Hands an SDK event to the listener init kept, as the SDK's own screens would. */
    public static void dispatch(int code, Intent data) {
        if (sdkListener != null) {
            sdkListener.onEventDispatch(code, data);
        }
    }

    /** Only a test's own call sets billing to succeed; otherwise every order stays unpaid. */
    public static void setPaymentsSucceed(boolean succeed) {
        paymentsSucceed = succeed;
    }

    public static void setPayListener(PayConfirmPolling.PayConfirmPollingListener listener) {
        payListener = listener;
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void setFloatType(int type) {
        Log.i(TAG, "setFloatType " + type);
    }

    public static void login(Activity activity, GKSdkCallBack callBack) {
        signIn(activity, callBack, "0");
    }

    public static void guestLogin(Activity activity, GKSdkCallBack callBack) {
        signIn(activity, callBack, "1");
    }

    private static void signIn(Activity activity, GKSdkCallBack callBack, String uFlag) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long openId = prefs.getLong("open_id", 0);
        if (openId == 0) {
            openId = 100000000L + new Random().nextInt(900000000);
            prefs.edit().putLong("open_id", openId).apply();
        }
        callBack.loginSuccess(new LoginBean(new LoginBean.MsgBean(openId, UUID.randomUUID().toString(),
                System.currentTimeMillis() / 1000, uFlag)));
    }

    public static void payV2(Activity activity, String serverId, String serverName, String productId,
                             String roleName, String amount, String orderId, String roleId,
                             GKSDKListener listener) {
        Log.i(TAG, "payV2 order=" + orderId + " product=" + productId + " amount=" + amount
                + " server=" + serverId + "/" + serverName + " role=" + roleId + "/" + roleName);
        if (!paymentsSucceed) {
            Log.i(TAG, "payV2 order=" + orderId + " unpaid");
            return;
        }
        String gameAmount = new BigDecimal(amount).movePointRight(2).toBigInteger().toString();
        NotifyResponseBean.ModelListBean order = new NotifyResponseBean.ModelListBean(orderId, amount, gameAmount);
        notReported.add(order);
        notConsumed.add(order);
        if (payListener != null) {
            payListener.paySuccess(orderId);
        }
    }

    /** Paid orders not yet reported go to the listener in one call, and then count as reported. */
    public static void queryPayReportData(Activity activity, int type,
                                          PayConfirmPolling.PayConfirmPollingListener listener) {
        if (notReported.isEmpty()) {
            return;
        }
        NotifyResponseBean bean = new NotifyResponseBean(new ArrayList<>(notReported));
        notReported.clear();
        listener.reportPayCallBack(bean);
    }

    public static void queryPurchaseProducts(Activity activity, GeneralCallback callback) {
        callback.callback(200, new ArrayList<>(notConsumed));
    }

    public static void consumePurchaseProducts(Activity activity, String id, GeneralCallback callback) {
        for (NotifyResponseBean.ModelListBean order : notConsumed) {
            if (order.getId().equals(id)) {
                notConsumed.remove(order);
                callback.callback(200, order);
                return;
            }
        }
        callback.callback(404, id);
    }

    /** The stand-in account has no phone bound. */
    public static void getBindPhoneState(Activity activity) {
        dispatch(SdkCode.NO_BIND_PHONE_CODE, null);
    }

    public static void submitRoleData(Context context, RoleBean roleBean) {
        Log.i(TAG, "submitRoleData " + new Gson().toJson(roleBean));
    }

    public static void updateRoleInfo(KeFuRequestParams params) {
        Log.i(TAG, "updateRoleInfo " + new Gson().toJson(params));
    }
}
