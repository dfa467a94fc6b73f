/*
 * Adapts the PoolProxy framework to the GKSdkManager channel SDK as a lazily created singleton.
 * Agreement handling reads config and initializes the SDK on the UI thread. That init installs one
 * GKSDKListener, which turns SDK events into agreement, logout and bind-phone callbacks, and
 * registers a pay-polling listener that forwards pay results and reports each paid item as a
 * tracking event. Login checks the SDK's token and open id through PoolLoginChecker and keeps the
 * open id in sdkUserId, which pay and role submission send on later. onCreate must run first,
 * because it stores the Activity that pay, role, purchase-query and consume calls pass to the SDK.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.appsdk.nativesdk.GKSdkCallBack;
import com.appsdk.nativesdk.callback.GeneralCallback;
import com.appsdk.nativesdk.data.SdkCode;
import com.appsdk.nativesdk.floatboll.GKInnerSdk;
import com.appsdk.nativesdk.floatboll.GKSDKListener;
import com.appsdk.nativesdk.floatboll.GKSdkManager;
import com.appsdk.nativesdk.floatboll.KeFuRequestParams;
import com.appsdk.nativesdk.floatboll.PayConfirmPolling;
import com.appsdk.nativesdk.module.LoginBean;
import com.appsdk.nativesdk.module.NotifyResponseBean;
import com.appsdk.nativesdk.module.RoleBean;
import com.google.gson.Gson;
import com.sybevio.app.sdk.framework.DeviceUtil;
import com.sybevio.app.sdk.framework.PoolAgreement;
import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSDKCallBackListener;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.framework.PoolThreadService;
import com.sybevio.app.sdk.framework.PoolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolProxyChannel extends PoolProxy {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static PoolProxyChannel instance;
    /**
     * Activity saved by onCreate and null until then, yet pay reporting, role info, order queries,
     * bind-phone and purchase calls all pass it to the SDK.
     */
    private Activity mContext;
    /**
     * Event listener built by whichever init method ran last; pay also hands it to payV2.
     */
    private GKSDKListener finishLoginListener;

    /**
     * Package-private, so code outside this package obtains the object through getInstance.
     */
    PoolProxyChannel() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance is set, and
     * the second test under the class lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static PoolProxyChannel getInstance() {
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }
        return instance;
    }

    /**
     * This and the other empty overrides leave the framework hooks with no channel work; of the
     * lifecycle hooks, only onResume and onCreate act.
     */
    @Override
    public void getChannelParams() {

    }

    @Override
    public void onConfigurationChanged(Configuration config) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        GKSdkManager.onResume(activity);
    }


    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * True only when config key isUsePrivacyActivity is exactly "1"; a missing or different value
     * selects the direct SDK init path in agreementHandler.
     */
    private boolean isUsePrivacyActivity() {
        String isUsePrivacyActivity = PoolSdkConfig.getConfigByKey("isUsePrivacyActivity");
        if ("1".equals(isUsePrivacyActivity)) {
            return true;
        }
        return false;
    }

    @Override
    public void agreementHandler(Activity activity, PoolAgreement.AgreementCallBack callBack) {
        // With the flag set, the base class handles the agreement and this method does not
        // initialize the channel SDK.
        if (isUsePrivacyActivity()) {
            super.agreementHandler(activity, callBack);
            return;
        }
        // Config is reread on the framework's main task before init, because initChannelSDK pulls
        // appId, appClientKey, sdkStyle, appId_kefu and channelparameter1 from it.
        PoolThreadService.getInstance().addMainTask(new Runnable() {
            @Override
            public void run() {
                PoolSdkConfig.readPoolSdkConfigData(activity);
                // If the activity is null or finishing, init is skipped and callBack is never
                // invoked from this path.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The agreement callback is not called here; it fires with AGREE only
                            // when the SDK later dispatches INIT_SUCCESS_CODE.
                            initChannelSDK(activity, callBack);
                        }
                    });
                }
            }
        });
    }

    /**
     * Alternative init that reports SDK init success to the given listener as code 11 instead of
     * through an agreement callback, and calls init without channelparameter1. It replaces
     * finishLoginListener, so whichever init ran last receives SDK events.
     */
    public void initChannelSDK2(Activity activity, PoolSDKCallBackListener callBackListener) {
        finishLoginListener = new GKSDKListener() {
            @Override
            public void onEventDispatch(int code, Intent intent) {
                if (code == GKInnerSdk.LOGIN_ACTION_CODE || code == GKInnerSdk.EXIT_ACTION_CODE) {
                    // login and exit events need no handling here

                } else if (code == GKInnerSdk.INIT_SUCCESS_CODE) {
                    callBackListener.poolSdkCallBack(11, "success");
                } else if (code == GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE) {
                    // An account change from the SDK is passed on as a logout, only if a logout
                    // listener is set.
                    if (logoutListener != null) {
                        logoutListener.onLogoutSuccess();
                    }
                } else if (code == SdkCode.BIND_PHONE_SUCCESS_CODE) {
                    // Bind-phone results go to the game under code 1112 as JSON, {"state":1} here
                    // and {"state":0} for the not-bound event.
                    if (callBackListener != null) {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("state", 1);
                            callBackListener.poolSdkCallBack(1112, jb.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (code == SdkCode.NO_BIND_PHONE_CODE) {
                    if (callBackListener != null) {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("state", 0);
                            callBackListener.poolSdkCallBack(1112, jb.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        String appId = PoolSdkConfig.getConfigByKey("appId");
        String appClientKey = PoolSdkConfig.getConfigByKey("appClientKey");
        PoolSdkLog.logInfo("initAppId:" + appId);
        GKSdkManager.init(activity, appId, appClientKey,
                PoolSdkConfig.getConfigByKey("sdkStyle"), PoolSdkConfig.getConfigByKey("appId_kefu"), finishLoginListener);
        GKSdkManager.setPayListener(pollingListener);
    }

    /**
     * Same event mapping as initChannelSDK2, except that init success completes the agreement and
     * channelparameter1 is also passed to init; reached only from agreementHandler.
     */
    private void initChannelSDK(Activity activity, PoolAgreement.AgreementCallBack agreementCallBack) {
        finishLoginListener = new GKSDKListener() {
            @Override
            public void onEventDispatch(int code, Intent intent) {
                if (code == GKInnerSdk.LOGIN_ACTION_CODE || code == GKInnerSdk.EXIT_ACTION_CODE) {
                    // login and exit events need no handling here

                } else if (code == GKInnerSdk.INIT_SUCCESS_CODE) {
                    agreementCallBack.callback(PoolAgreement.AgreementState.AGREE, "agree");
                } else if (code == GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE) {
                    if (logoutListener != null) {
                        logoutListener.onLogoutSuccess();
                    }
                } else if (code == SdkCode.BIND_PHONE_SUCCESS_CODE) {
                    if (callBackListener != null) {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("state", 1);
                            callBackListener.poolSdkCallBack(1112, jb.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (code == SdkCode.NO_BIND_PHONE_CODE) {
                    if (callBackListener != null) {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("state", 0);
                            callBackListener.poolSdkCallBack(1112, jb.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        String appId = PoolSdkConfig.getConfigByKey("appId");
        String appClientKey = PoolSdkConfig.getConfigByKey("appClientKey");
        PoolSdkLog.logInfo("initAppId:" + appId);
        String c1Value = PoolSdkConfig.getConfigByKey("channelparameter1");
        GKSdkManager.init(activity, appId, appClientKey,
                PoolSdkConfig.getConfigByKey("sdkStyle"), PoolSdkConfig.getConfigByKey("appId_kefu"), finishLoginListener, c1Value);
        // Registers the shared pollingListener so SDK pay results reach paySuccess and
        // reportPayCallBack.
        GKSdkManager.setPayListener(pollingListener);
    }


    /**
     * Shared by setPayListener and the pay-report query; created with the object, so it exists
     * before either init runs.
     */
    private PayConfirmPolling.PayConfirmPollingListener pollingListener = new PayConfirmPolling.PayConfirmPollingListener() {

        @Override
        public void paySuccess(String s) {
            PoolSdkLog.logInfo("PoolPayResult:" + s);
            // A pay success is forwarded with the SDK's raw result string, and only when a pay
            // listener is set.
            if (payListenter != null) {
                payListenter.onPaySuccess(s);
            }
        }

        @Override
        public void reportPayCallBack(NotifyResponseBean notifyResponseBean) {
            List<NotifyResponseBean.ModelListBean> modelList = notifyResponseBean.getModel_list();
            // Logs only the first item's money; the null-or-empty check keeps get(0) from
            // throwing, and the reporting call below checks the list again itself.
            if (modelList != null && !modelList.isEmpty()) {
                PoolSdkLog.logInfo("reportPayCallBack:" + modelList.get(0).getMoney());
            }
            // Uses mContext, so the tracking events carry whatever Activity onCreate stored.
            reportPaySuccess2Plugin2(mContext, notifyResponseBean);

        }
    };

    /**
     * Sends one af_purchase tracking event per paid item; a null bean, null list or empty list
     * sends nothing.
     */
    private void reportPaySuccess2Plugin2(Activity appContext, NotifyResponseBean notifyResponseBean) {
        if (notifyResponseBean != null) {
            List<NotifyResponseBean.ModelListBean> modelList = notifyResponseBean.getModel_list();
            if (modelList != null) {
                if (modelList.size() > 0) {
                    for (NotifyResponseBean.ModelListBean item : modelList) {
                        Map<String, Object> valueMap = new HashMap<>();
                        String itemMoney = item.getMoney();
                        // When money is empty, revenue is game_amount divided by 100 with integer
                        // division, so "650" gives "6" and the remainder is dropped.
                        if (TextUtils.isEmpty(itemMoney)) {
                            itemMoney = "" + (Integer.parseInt(item.getGame_amount()) / 100);
                        }

                        valueMap.put("af_content_id", item.getId());
                        // Currency and product id are fixed for every item; only the item id and
                        // revenue vary.
                        valueMap.put("af_currency", "CNY");
                        valueMap.put("af_revenue", itemMoney);
                        valueMap.put("af_product_id", "1");
                        PoolSdkLog.logInfo("valueMap:" + valueMap);
                        PoolSdkHelper.trackEvent(appContext, "af_purchase", valueMap);
                    }

                }
            }


        }

    }

    /**
     * Switch account, logout, exit dialog and channel center are all reported as unsupported, and
     * their action methods are empty.
     */
    @Override
    public boolean hasSwitchAccount() {
        return false;
    }

    @Override
    public void switchAccount(Activity activity) {

    }


    @Override
    public boolean hasLogout() {
        return false;
    }

    @Override
    public void logout(Activity activity) {

    }


    @Override
    public boolean hasExitDialog() {
        return false;
    }

    @Override
    public void showExitDialog(Activity activity) {

    }

    @Override
    public boolean hasChannelCenter(Activity activity) {
        return false;
    }

    @Override
    public void openChannelCenter(Activity activity) {

    }


    /**
     * Stores the Activity that later SDK calls use and sets the SDK float type; it must run before
     * pay, role submission or purchase calls, which read mContext.
     */
    @Override
    public void onCreate(Activity activity) {
        mContext = activity;
        GKSdkManager.setFloatType(0);

    }

    /**
     * Only the exact config value "1" for singleGame selects guest login.
     */
    private boolean isSingleGame() {
        String singleGame = PoolSdkConfig.getConfigByKey("singleGame");
        if (!TextUtils.isEmpty(singleGame) && singleGame.equals("1")) {
            return true;
        }
        return false;
    }

    @Override
    public void login(final Activity activity, String custom) {
        // Kept for loginCheck, which copies it into the login info's custom field.
        loginCustomString = custom;
        if (isSingleGame()) {
            // In the guest path loginCheck runs directly, so an exception from it is not caught
            // here, unlike the normal login branch below.
            GKSdkManager.guestLogin(activity, new GKSdkCallBack() {
                @Override
                public void loginSuccess(LoginBean loginBean) {
                    loginCheck(loginBean);
                }
            });
        } else {
            GKSdkManager.login(activity, new GKSdkCallBack() {
                @Override
                public void loginSuccess(LoginBean loginBean) {
                    try {
                        // Exceptions from loginCheck are printed and swallowed, so loginListener
                        // receives neither success nor failure in that case.
                        loginCheck(loginBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private String sdkLoginBeanMsg2JsonString(LoginBean.MsgBean msgBean) {
        Gson gson = new Gson();
        String msgBeanJson = gson.toJson(msgBean);
        PoolSdkLog.logInfo("msgBeanJson:" + msgBeanJson);
        return msgBeanJson;
    }

    /**
     * Builds the framework login info from the SDK's message bean, verifies it through
     * PoolLoginChecker and forwards the outcome to loginListener. It also sets sdkUserId from
     * open_id through String.valueOf, whatever the id's type; pay and role submission later send
     * that value.
     */
    private void loginCheck(LoginBean loginBean) {
        LoginBean.MsgBean msgBean = loginBean.getMsg();
        sdkUserId = String.valueOf(msgBean.getOpen_id());
        PoolLoginInfo info = createLoginInfo();
        info.setToken(msgBean.getToken());
        info.setTimestamp(String.valueOf(msgBean.getTimestamp()));
        info.setOpenId(sdkUserId);
        info.setCustom(loginCustomString);
        info.setResult(msgBean.getU_flag());

        PoolLoginChecker loginCheck = new PoolLoginChecker(info, new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                loginListener.onLoginSuccess(poolLoginInfo);
            }

            @Override
            public void onLoginFailed(String s) {
                loginListener.onLoginFailed(s);
            }
        });
        loginCheck.startCheck();
    }


    /**
     * Reads device_id from the private preferences file info1 and returns an empty string when it
     * was never stored.
     */
    private String getXingYunDeviceId(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("info1", Context.MODE_PRIVATE);
        return sharedPreferences.getString("device_id", "");
    }

    /**
     * Runs a pending pay-report query, attaches device id and open id as JSON other-info, creates
     * a server order, and on success starts SDK payment with that order. Order failure goes to
     * payListenter with the game's custom string; pay success is not reported here but through
     * pollingListener.paySuccess.
     */
    @Override
    public void pay(final Activity activity, final PoolPayInfo poolPayInfo) {
        // Checks for pay reports still pending so they reach pollingListener; it uses mContext,
        // not the activity passed in.
        supplementQueryOrder();
        JSONObject xyExtJson = new JSONObject();
        try {
            xyExtJson.put("device_id", getXingYunDeviceId(activity));
            // Before any login sdkUserId is null, and org.json's put with a null value leaves
            // open_id out of the JSON.
            xyExtJson.put("open_id", sdkUserId);

            poolPayInfo.setOtherInfo(xyExtJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PoolPayCreateOrder createOrder = new PoolPayCreateOrder(poolPayInfo, sdkUserId, createPayCreateOrderUrl());
        createOrder.createOrder(activity, new PoolPayOrderListener() {
            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo) {
                String serverId = poolPayInfo.getServerID();
                String roleName = poolPayInfo.getRoleName();
                String amount = poolPayInfo.getAmount();
                // The server order's query id becomes the order id given to the SDK, and the
                // product id comes from the server order, not from the game's pay info.
                String orderId = poolOrderInfo.getQueryId();
                String productId = poolOrderInfo.getProductId();
                GKSdkManager.payV2(activity, serverId,
                        poolPayInfo.getServerName()
                        , productId, roleName,
                        amount, orderId, poolPayInfo.getRoleID(),
                        finishLoginListener);


            }

            @Override
            public void onCreateOrderFailed(String errorMsg) {
                if (payListenter != null) {
                    payListenter.onPayFailed(poolPayInfo.getCustom(), errorMsg);
                }
            }
        });
    }

    /**
     * Fills KeFuRequestParams from role info, the appId_kefu config value and the phone, network
     * and app-name data read through mContext; called only for create-role submissions.
     */
    private void updateRoleInfo(PoolRoleInfo poolRoleInfo) {
        KeFuRequestParams requestParams = new KeFuRequestParams();
        requestParams.setApp_id(PoolSdkConfig.getConfigByKey("appId_kefu"));
        requestParams.setVip(poolRoleInfo.getVipLevel());
        requestParams.setPlayer_id(poolRoleInfo.getRoleID());
        requestParams.setPlayer_name(poolRoleInfo.getRoleName());
        requestParams.setPhone_type(DeviceUtil.getPhoneType(mContext));
        requestParams.setNetwork_type(DeviceUtil.getDeviceNetworkType(mContext));
        requestParams.setServer_name(poolRoleInfo.getServerName());
        requestParams.setServer_id(poolRoleInfo.getServerID());
        requestParams.setChannel_name(PoolUtils.getAppName(mContext));
        GKSdkManager.updateRoleInfo(requestParams);
    }

    /**
     * Asks the SDK for pay report data with pollingListener, so any result arrives in
     * reportPayCallBack and becomes tracking events; called before each pay and on each role
     * enter.
     */
    private void supplementQueryOrder() {
        PoolSdkLog.logInfo("supplementQueryOrder");
        GKSdkManager.queryPayReportData(mContext, 1, pollingListener);


    }

    /**
     * Maps the call type to an SDK action: "2" is create, "1" is enter and "3" is update, and any
     * other value stays "enter", though submitRoleData only passes these three. Entering a role
     * also triggers the pay-report query.
     */
    private void submitSdkRole(Context context, String type, PoolRoleInfo poolRoleInfo) {
        String sdkRoleType = "enter";

        if ("2".equals(type)) {
            sdkRoleType = "create";
        } else if ("1".equals(type)) {
            sdkRoleType = "enter";
            supplementQueryOrder();
        } else if ("3".equals(type)) {
            sdkRoleType = "update";
        }
        RoleBean roleBean = new RoleBean();
        roleBean.setAction_type(sdkRoleType);

        // create time is sent in milliseconds; shorter values are taken as seconds
        String roleCTime = "" + poolRoleInfo.getRoleCTime();
        // For example, a 10-digit value such as 1700000000 becomes 1700000000000, while a 13-digit
        // value is sent as it is.
        if (roleCTime.length() < 13) {
            long time = poolRoleInfo.getRoleCTime() * 1000L;
            roleCTime = "" + time;
        }
        roleBean.setCreate_time(roleCTime);
        // Concatenation turns a null sdkUserId into the text "null".
        roleBean.setOpen_id("" + sdkUserId);
        roleBean.setRole_id(poolRoleInfo.getRoleID());
        roleBean.setRole_level(poolRoleInfo.getRoleLevel());
        roleBean.setRole_name(poolRoleInfo.getRoleName());
        roleBean.setServer_id(poolRoleInfo.getServerID());
        roleBean.setServer_name(poolRoleInfo.getServerName());
        roleBean.setVip_level(poolRoleInfo.getVipLevel());
        GKSdkManager.submitRoleData(context, roleBean);
    }

    @Override
    public void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo) {
        String type = poolRoleInfo.getCallType();
        if (TextUtils.isEmpty(type)) {
            PoolSdkLog.logError("call type is null");
            return;
        }
        PoolSdkLog.logError("submitRoleData:" + poolRoleInfo.verboseInfo());
        // Create ("2") also sends role details through updateRoleInfo before the role submission;
        // types other than 1, 2 and 3 pass the empty check but send nothing.
        if (type.equals("2")) {
            updateRoleInfo(poolRoleInfo);
        }
        if (type.equals("2") || type.equals("1") || type.equals("3")) {
            submitSdkRole(activity, type, poolRoleInfo);
        }

    }

    /**
     * Always true, telling callers this channel answers bind-phone queries.
     */
    public boolean hasBindPhoneState() {
        return true;
    }

    /**
     * Starts an SDK bind-phone query and returns an empty string at once; the map is not read, so
     * the result is not in the return value.
     */
    public String getBindPhoneState(Map<Object, Object> map) {
        GKSdkManager.getBindPhoneState(mContext);
        return "";
    }

    /**
     * Returns an empty string immediately. With code 200 the SDK result is serialized with Gson
     * and sent as code 1701, and any other code is dropped without notice.
     */
    public String queryPurchaseProducts(String custom) {
        PoolSdkLog.logInfo("channel queryPurchaseProducts");
        GKSdkManager.queryPurchaseProducts(mContext, new GeneralCallback() {
            @Override
            public void callback(int code, Object result) {
                if (code == 200) {
                    if(callBackListener != null) {
                      callBackListener.poolSdkCallBack(1701, new Gson().toJson(result));
                    }
                }
            }
        });
        return "";
    }

    // collects each consume result and reports to the game once all items are done
    private synchronized void consumeCallBack2Game(int total,JSONArray consumeSuccessJsonArray,JSONArray consumeFailJsonArray,JSONObject currentItem,boolean isConsumeOk) {


        // Runs under the object lock because each item's callback appends to the same two arrays,
        // so appends and the count check below cannot interleave if callbacks arrive on different
        // threads.
        if(isConsumeOk) {
            consumeSuccessJsonArray.put(currentItem);
        } else {
            consumeFailJsonArray.put(currentItem);
        }
        int successLen = consumeSuccessJsonArray.length();
        int failLen = consumeFailJsonArray.length();
        // Reports once every item has answered. With total 3, two successes and one failure, the
        // third call sends the two successes as 1721 and the one failure as 1731; an empty side
        // sends nothing.
        if(total <= successLen + failLen) {
            if(callBackListener != null) {
                if(successLen > 0) {
                    callBackListener.poolSdkCallBack(1721, consumeSuccessJsonArray.toString());

                    }
                if(failLen > 0) {
                    callBackListener.poolSdkCallBack(1731, consumeFailJsonArray.toString());
                }

                }
        }
    }

    /**
     * Expects JSON such as {"consume":[{"id":"a"},{"id":"b"}]} and starts one SDK consume per id.
     * The callbacks share the two result arrays and the total so that consumeCallBack2Game reports
     * once. Malformed JSON is printed and nothing is reported, and an empty array starts no calls
     * and reports nothing.
     */
    public void consumePurchaseProducts(String custom) {
        PoolSdkLog.logInfo("channel consumePurchaseProducts:" + custom);
        try {
            JSONObject jsonObject = new JSONObject(custom);
            // Converting the value to text and parsing it again accepts either a nested array or a
            // string holding one.
            String consumeProducts = "" + jsonObject.get("consume");
            JSONArray consumeProductsJsonArray = new JSONArray(consumeProducts);
            JSONArray consumeSucJsonArray = new JSONArray();
            JSONArray consumeFailJsonArray = new JSONArray();
            int total = consumeProductsJsonArray.length();
            for(int i=0;i<total;i++) {
                JSONObject itemJson = consumeProductsJsonArray.getJSONObject(i);
                String id = itemJson.getString("id");
                // Captures this item's JSON and the total, so the callback records the right entry
                // however late it arrives.
                GeneralCallback callback = new GeneralCallback() {
                    @Override
                    public void callback(int code, Object result) {
                        if(code == 200) {
                            consumeCallBack2Game(total, consumeSucJsonArray, consumeFailJsonArray, itemJson, true);
                        } else {
                            consumeCallBack2Game(total, consumeSucJsonArray, consumeFailJsonArray, itemJson, false);
                        }
                    }
                };
                GKSdkManager.consumePurchaseProducts(mContext, id, callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        

    }
}
