/*
 * Implements AppActivity's callbacks by turning them into PoolSdkHelper calls. Outcomes go back
 * through callJS as JSON messages named by their method field, such as initCB, loginCB, buyCB and
 * onGameChannelIdCB. SDK init starts in onCreate and is retried through a handler when it fails.
 * initCB is sent only once both the SDK and the JS side report ready, and a login requested before
 * SDK init is held and replayed. Lifecycle, window, permission and result events are forwarded to
 * the SDK, and the back key opens an exit confirmation.
 */
package com.veltevio.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.view.AlertDialogUtil;
import com.veltevio.flplatform.view.AppActivity;
import com.sybevio.app.sdk.framework.PoolExitDialogListener;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolRoleListener;
import com.sybevio.app.sdk.framework.PoolSDKCallBackListener;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;

import web.bridge.WebMessages;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppActivity {
    private final String TAG = "MainActivity";
    /**
     * Used only to post the delayed SDK init retry. onDestroy clears its queue so no retry runs
     * after the activity is gone.
     */
    private final MainHandler mainHandler = new MainHandler(this);

    /**
     * Builds the pay request from the JSON order. Missing string fields become empty strings
     * through optString. A missing or non-numeric itemId becomes 0 through optInt, so such an
     * order is sent with product ID "0".
     */
    @Override
    public void onGoPurchase(JSONObject json) {
        LogUtil.log("onGoPurchase ***");
        LogUtil.log(json.toString());

        PoolPayInfo poolPayInfo = new PoolPayInfo();
        poolPayInfo.setAmount(json.optString("itemPrice"));
        poolPayInfo.setServerID(json.optString("serverId"));// 服务器ID
        poolPayInfo.setServerName(json.optString("serverName")); // 服务器名称
        poolPayInfo.setRoleID(json.optString("playerId"));
        poolPayInfo.setRoleName(json.optString("name"));
        poolPayInfo.setRoleLevel(json.optString("level"));// 角色等级
        poolPayInfo.setProductID(json.optInt("itemId") + "");
        poolPayInfo.setProductName(json.optString("itemName"));
        poolPayInfo.setProductDesc(json.optString("itemDesc"));
        // The exchange value is fixed at "10" for every order instead of being read from the JSON.
        poolPayInfo.setExchange("10");
        // The game's orderId travels to the SDK in the custom field.
        poolPayInfo.setCustom(json.optString("orderId"));
        PoolSdkHelper.pay(poolPayInfo, new PoolPayListener() {

            @Override
            public void onPaySuccess(String payResult) {

                LogUtil.log("支付成功  = " + payResult);
                try {
                    // The reply is {method: buyCB, params: {payResult: 0}}; callJS parses it back
                    // to find the method name.
                    JSONObject paramsJson = new JSONObject();
                    paramsJson.put("payResult", 0);
                    JSONObject callJsObject = new JSONObject();
                    callJsObject.put("method", "buyCB");
                    callJsObject.put("params", paramsJson);

                    callJS(callJsObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPayFailed(String payResult, String message) {
                // Failure is only logged and no buyCB is sent, so JS gets a reply only for
                // successful payments.
                LogUtil.log("支付失败  = " + payResult + "; errorMsg = " + message);
            }

        });
    }

    @Override
    public void onGoSwitchUser() {
        // Switching user is a fresh SDK login that goes through the same init-gated path as
        // onGoLogin.
        onGoLogin();
    }

    @Override
    public void onNeedUpdateNativeRuntime(String downloadUrl) {
        AlertDialogUtil.popTipsDialog(this, "温馨提示", "游戏版本过低，请重新下载", "前 往", Boolean.FALSE, (dialog, which) -> {
            // onOpenURL ignores a null or empty downloadUrl, in which case the button does
            // nothing.
            onOpenURL(downloadUrl);
        });
    }

    @Override
    public void onLoginRsp(JSONObject json) {

    }

    @Override
    public void onShowTool(JSONObject json) {

    }

    @Override
    public void onOpenKefu() {

    }

    @Override
    public void getGameChannelId() {
        try {
            JSONObject params = new JSONObject();
            params.put("game_channel_id", 0);

            JSONObject callJsObject = new JSONObject();
            callJsObject.put("method", "onGameChannelIdCB");
            callJsObject.put("params", params);

            callJS(callJsObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getChannelName() {

    }

    @Override
    public void showVideoAds(JSONObject json) {

    }


    @Override
    public void invokeLog(JSONObject json) {

        // Returns early with only a log line when the object, its type or its data is missing, or
        // when data is not a JSON object. Nothing reaches the SDK in those cases.
        if (json == null) {
            LogUtil.log("invokeLog", "报数据缺失 object null");
            return;
        }


        if (!json.has("type")) {
            LogUtil.log("invokeLog", "上报数据缺失 type");
            return;
        }
        if (!json.has("data")) {
            LogUtil.log("invokeLog", "上报数据缺失 data");
            return;
        }
        String type = json.optString("type");
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            LogUtil.log("invokeLog", "上报数据缺失 data 1");
            return;
        }
        LogUtil.log("invokeLog", "type " + type);
        LogUtil.log("invokeLog", "data " + data.toString());


        // callType stays empty for any type the switch does not list, and the empty check below
        // then drops the event. Only the six listed types reach the SDK.
        String callType = "";
        // Every type except HangupPass sends these checkpoint defaults, "1" and "1-1".
        String checkPointId = "1";
        String checkPointName = "1-1";
        switch (type) {
            //进入roleServer
            case "SelectServer":
                callType = "4";
                checkPointId = "1";
                break;
            //角色创建成功
            case "CreateRole":
                callType = "2";
                checkPointId = "1";
                break;
            //角色等级提升
            case "RoleUpLevel":
                callType = "3";
                checkPointId = "1";
                break;
            //游戏逻辑开始
            case "StartGameLogic":
                callType = "1";
                checkPointId = "1";
                break;
            //角色改名
            case "PlayerRename":
                callType = "6";
                checkPointId = "1";
                break;
            //扫荡关卡报数据
            case "HangupPass":
                callType = "9";
                try {
                    // If data has no extra object, getJSONObject throws, the catch prints it and
                    // the defaults stay. If extra lacks level, the ID becomes an empty string. For
                    // example, extra {level: 12, name: "Forest"} gives checkpoint "12" and
                    // "Forest".
                    checkPointId = data.getJSONObject("extra").optString("level");
                    checkPointName = data.getJSONObject("extra").optString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        if (callType.isEmpty()) {
            LogUtil.log("invokeLog", "type 不上报");
            return;
        }

        // Fields not taken from data are fixed values, such as sex "0", party and profession IDs
        // "1", and an empty custom field.
        PoolRoleInfo poolRoleInfo = new PoolRoleInfo();
        poolRoleInfo.setRoleID(data.optString("role_id"));
        poolRoleInfo.setRoleLevel(data.optString("role_level"));
        poolRoleInfo.setRoleSex("0");
        poolRoleInfo.setRoleName(data.optString("role_name"));
        poolRoleInfo.setServerID(data.optString("sid"));
        poolRoleInfo.setServerName(data.optString("s_name"));
        poolRoleInfo.setCustom("");
        // roleCreateDt and role_fightCap are read as numbers, from a number or a string; a
        // missing or non-numeric value gives 0.
        poolRoleInfo.setRoleCTime(data.optLong("roleCreateDt"));
        // The default party name is used only when the key is absent; a present key is taken as it
        // is, even if empty.
        poolRoleInfo.setPartyName(data.has("party_name") ? data.optString("party_name") : "公会");
        poolRoleInfo.setRoleType("法师");
        // Change time is the current time in whole seconds; for example, 5,500 ms after the epoch
        // becomes 5.
        poolRoleInfo.setRoleChangeTime(System.currentTimeMillis() / 1000);
        poolRoleInfo.setVipLevel(data.optString("vip_level"));
        poolRoleInfo.setDiamond(data.optString("diamond"));
        poolRoleInfo.setMoneyType("钻石");
        //角色当前战力
        poolRoleInfo.setPower(data.optLong("role_fightCap"));
        poolRoleInfo.setPartyId("1");
        poolRoleInfo.setProfessionId("1");
        poolRoleInfo.setProfessionName("无");
        poolRoleInfo.setReborn("0");
        poolRoleInfo.setCheckPointId(checkPointId);
        poolRoleInfo.setCheckPointName(checkPointName);

        poolRoleInfo.setCallType(callType);
        // The submission result is only printed; nothing is sent back to JS.
        PoolSdkHelper.submitRoleData(poolRoleInfo, new PoolRoleListener() {
            @Override
            public void onRoleDataSuccess(String s) {
                System.out.println("提交角色数据成功  = " + s);
            }
        });

    }

    /**
     * Most overrides from here through onSaveInstanceState call super first and then pass the same
     * event and arguments to PoolSdkHelper. onActivityResult passes its result only to the SDK,
     * and the menu, touch and key-up overrides only call super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PoolSdkHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PoolSdkHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        PoolSdkHelper.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PoolSdkHelper.onWindowFocusChanged(hasFocus);
    }

    /**
     * 生命周期相关定义
     */
    @Override
    public void onStart() {
        super.onStart();
        PoolSdkHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PoolSdkHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PoolSdkHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        PoolSdkHelper.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        PoolSdkHelper.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending init retries are dropped before the SDK is destroyed, so onInitSdk cannot run
        // again on a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        PoolSdkHelper.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PoolSdkHelper.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PoolSdkHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PoolSdkHelper.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PoolSdkHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK receives onCreate before init starts. _isInit is reset so that login and initCB
        // wait for this init's success callback.
        PoolSdkHelper.onCreate(this, savedInstanceState);

        _isInit = false;
        onInitSdk();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFinallyExitGame() {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity.
        this.finishAffinity();
    }

    @Override
    public void onOpenURL(String url) {
        // Null or empty URLs are ignored; anything else is handed to the system as an ACTION_VIEW
        // intent.
        if (url == null || url.isEmpty()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press opens the exit confirmation instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExitGameDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-downs are consumed here before normal dispatch, so they open the exit dialog
        // even when a focused view would otherwise take the key. Back key-ups still go through
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onExitGameDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onExitGameDialog() {
        // When the SDK supplies its own exit dialog, only its return code 1 exits and any other
        // code leaves the game running. Otherwise a local dialog offers to continue or to exit.
        if (PoolSdkHelper.hasExitDialog()) {
            PoolSdkHelper.showExitDialog(new PoolExitDialogListener() {
                @Override
                public void onDialogResult(int returnCode, String msg) {
                    if (returnCode == 1) {
                        onFinallyExitGame();
                    }
                }
            });
        } else {
            new AlertDialog.Builder(this).setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onFinallyExitGame();
                }
            }).setMessage("确定要退出游戏吗?").create().show();
        }
    }


    @Override
    public void onGoInit() {
        // JS readiness is one half of the initCB handshake. Whichever comes second, this call or
        // the SDK's success callback, sends initCB.
        _isJSReady = true;
        _checkInitCB();
    }

    @Override
    public void onGoLogin() {
        // Before SDK init succeeds the request is only recorded. For example, if JS calls
        // onGoLogin before code 11 arrives, the flag is set. Code 11 then calls onGoLogin again,
        // and this time it reaches PoolSdkHelper.login.
        if (_isInit == false) {
            // 等待初始化执行完成
            _isLoginCallButSkip = true;
            return;
        }

        _isLoginCallButSkip = false;


        PoolSdkHelper.login("", new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo loginInfo) {

                //获取用户类型
                String userType = loginInfo.getUserType();
                String timestamp = loginInfo.getTimestamp();
                String serverSign = loginInfo.getServerSign();
                String openID = loginInfo.getOpenID();
                String uFlag = loginInfo.getResult();
                PoolSdkLog.logInfo("u_flag:" + uFlag);
                System.out.println("登录成功  userType = " + userType + "; timestamp = " + timestamp + "; serverSign = " + serverSign + "; openId = " + openID);
                try {

                    JSONObject paramsJson = new JSONObject();
                    // The reply carries openID as s_uid and an empty verify_token. The SDK's
                    // userType, timestamp and serverSign are nested under ext.ext_php_login.
                    paramsJson.put("s_uid", openID);
                    paramsJson.put("verify_token", "");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userType", userType);
                    jsonObject.put("timestamp", timestamp);
                    jsonObject.put("serverSign", serverSign);
                    JSONObject extJsonObject = new JSONObject();
                    extJsonObject.put("ext_php_login", jsonObject);
                    paramsJson.put("ext", extJsonObject);

                    JSONObject callJsObject = new JSONObject();
                    callJsObject.put("method", "loginCB");
                    callJsObject.put("params", paramsJson);

                    callJS(callJsObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The logout callback is registered after each successful login, outside the try,
                // so it is set even if building the reply failed.
                setLogoutListener();
            }

            @Override
            public void onLoginFailed(String resultMsg) {
                System.out.println("登录失败  = " + resultMsg);
                // A login failure only shows a toast; no loginCB is sent to JS.
                Toast.makeText(MainActivity.this, "SDK登录失败.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean switchLogin = false;
    /**
     * Set to true only by SDK init code 11, and reset to false in onCreate.
     */
    private boolean _isInit = false;
    /**
     * Records a login requested before init so the init success callback can replay it. It is
     * cleared once a login actually proceeds.
     */
    private boolean _isLoginCallButSkip = false;
    /**
     * Set by onGoInit; together with _isInit it gates initCB.
     */
    private boolean _isJSReady;



    @Override
    public void onGoLogout() {
        // A logout request goes through onGoSwitchUser to a new SDK login; no SDK logout call is
        // made here.
        onGoSwitchUser();
    }


    private void _checkInitCB() {
        if (_isInit == false || _isJSReady == false) {
            return;
        }

        // initCB carries only the method field, with no params.
        JSONObject object = new JSONObject();
        try {
            object.put("method", "initCB");
            this.callJS(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the activity through a WeakReference. handleMessage returns without acting, so the
     * handler only serves the Runnables posted to it.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainActivity> mActivity;


        public MainHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
        }
    }

    /**
     * 把带 method 的 JSON 结果回传给 JS 层
     *
     * @param str
     */
    @Override
    public void callJS(String str) {
        try {
            // The string is parsed back so the method name can be read. A string without method
            // makes getString throw, and the catch then drops the message. Otherwise the whole
            // object, method included, is sent with result code OK.
            JSONObject json = new JSONObject(str);
            final String method = json.getString("method");
            webViewBridge.sendJsonResponse(method, WebMessages.ResultCode.OK, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code -11 retries init after 5 * 1000 = 5000 ms, with no limit on attempts until onDestroy.
     * Code 11 marks the SDK ready, sends initCB if JS is already ready, and replays a login that
     * arrived too early. Any other code is only logged.
     */
    private void onInitSdk() {
        LogUtil.log(TAG, "onInitSdk");
        // Each retry calls PoolSdkHelper.init again with a new listener, while earlier posted
        // retries stay queued until they run or onDestroy clears them.
        PoolSdkHelper.init(this, new PoolSDKCallBackListener() {
            @Override
            public void poolSdkCallBack(int code, String msg) {
                PoolSdkLog.logInfo("callback: code:" + code + "msg:" + msg);
                // code捕捉错误：
                if (code == -11) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onInitSdk();
                        }
                    }, 5 * 1000);
                } else if (code == 11) {
                    //游戏中初始化成功执行业务流程
                    PoolSdkLog.logInfo("游戏中POOLSDK_INIT_SUCCESS");
                    _isInit = true;
                    _checkInitCB();
                    if (_isLoginCallButSkip) {
                        onGoLogin();
                    }
                }
            }
        });
    }

    private void setLogoutListener() {
        PoolSdkHelper.setLogoutCallback(new PoolLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                PoolSdkLog.logInfo("游戏中logoutSuccess");
                // After an SDK logout the game is reloaded through reloadGame; nothing is reported
                // to JS here.
                reloadGame();
            }
        });
    }
}
