/*
 * Declares the native callbacks the game side relies on: channel queries, clipboard, login and
 * logout, user switching, exit, purchase, sharing, logging, restart, runtime updates, video ads
 * and the login response. NativeHandle dispatches Handler messages to these methods, and
 * AppActivity implements them and routes bridge messages to them.
 */
package com.veltevio.flplatform.core;

import org.json.JSONObject;

public interface IUserSystem {
    // common
    public void getGameChannelId();

    public void getChannelName();

    public void runRuntime();

    public void cmd(JSONObject data);

    public void copyToClipBoard(String text);

    // actions
    public void onGoInit();

    public void onGoLogout();

    public void onGoLogin();

    public void onGoSwitchUser();

    public void onExitGameDialog();

    public void onFinallyExitGame();

    public void onOpenKefu();

    public void onOpenURL(String url);

    public void onGoShare(JSONObject data);

    public void onGoPurchase(JSONObject data);

    public void onShowTool(JSONObject data);

    public void invokeLog(JSONObject data);

    public void restart();

    public void onNeedUpdateNativeRuntime(String downloadUrl);

    public void callJS(final String data);

    // 视频广告
    public void showVideoAds(JSONObject data);

    // 登陆回调
    public void onLoginRsp(JSONObject data);
}
