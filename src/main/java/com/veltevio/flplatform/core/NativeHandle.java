package com.veltevio.flplatform.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 消息处理handler
 */
public class NativeHandle extends Handler {
    /**
     * Must also be a Context, because code 101 casts it to show a Toast.
     */
    private IUserSystem s_baseActivity;

    public NativeHandle(IUserSystem baseActivity) {
        s_baseActivity = baseActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each code maps to one IUserSystem call. Codes not listed are ignored. Cases 104, 210,
        // 220, 230 and 250 cast msg.obj, so the sender must put a String (104) or a JSONObject
        // (the others) there or a ClassCastException follows.
        switch (msg.what) {
            case 102:
                s_baseActivity.callJS(msg.obj.toString());
                break;
            case 103:
                s_baseActivity.restart();
                break;
            case 104:
                s_baseActivity.copyToClipBoard((String) msg.obj);
                break;
            case 105:
                s_baseActivity.getChannelName();
                break;
            case 101:
                // The cast fails unless the IUserSystem given to the constructor is a Context,
                // such as an Activity.
                Toast.makeText((Context) s_baseActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 200:
                s_baseActivity.onGoLogin();
                break;
            case 201:
                s_baseActivity.onGoLogout();
                break;
            case 250:
                s_baseActivity.cmd((JSONObject) msg.obj);
                break;
            case 202:
                s_baseActivity.onGoSwitchUser();
                break;
            case 210:
                s_baseActivity.onGoPurchase((JSONObject) msg.obj);
                break;
            case 220:
                s_baseActivity.onShowTool((JSONObject) msg.obj);
                break;
            case 230:
                s_baseActivity.invokeLog((JSONObject) msg.obj);
                break;

            case 260:
                s_baseActivity.runRuntime();
                break;

            case 180:
                s_baseActivity.onExitGameDialog();
                break;
            case 190:
                s_baseActivity.onFinallyExitGame();
                break;
        }
    }
}
