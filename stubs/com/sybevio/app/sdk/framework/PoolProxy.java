/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 * The base of the channel; its privacy screen is not rebuilt.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public abstract class PoolProxy {
    protected PoolLogoutListener logoutListener;
    protected PoolSDKCallBackListener callBackListener;
    protected PoolLoginListener loginListener;
    protected PoolPayListener payListenter;
    protected String sdkUserId;
    protected String loginCustomString;

    /** The privacy screen is not rebuilt: the player agrees. */
    public void agreementHandler(Activity activity, PoolAgreement.AgreementCallBack callBack) {
        callBack.callback(PoolAgreement.AgreementState.AGREE, "agree");
    }

    protected PoolLoginInfo createLoginInfo() {
        PoolLoginInfo info = new PoolLoginInfo();
        info.setUserType(PoolSdkConfig.getConfigByKey("userType"));
        return info;
    }

    protected String createPayCreateOrderUrl() {
        return PoolSdkConfig.getConfigByKey("payCreateOrderUrl");
    }

    public abstract void getChannelParams();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onConfigurationChanged(Configuration config);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean hasSwitchAccount();

    public abstract void switchAccount(Activity activity);

    public abstract boolean hasLogout();

    public abstract void logout(Activity activity);

    public abstract boolean hasExitDialog();

    public abstract void showExitDialog(Activity activity);

    public abstract boolean hasChannelCenter(Activity activity);

    public abstract void openChannelCenter(Activity activity);

    public abstract void login(Activity activity, String custom);

    public abstract void pay(Activity activity, PoolPayInfo payInfo);

    public abstract void submitRoleData(Activity activity, PoolRoleInfo roleInfo);
}
