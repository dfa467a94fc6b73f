/*
 * Turns Android Handler messages into IUserSystem calls, choosing the method by msg.what and
 * passing msg.obj as its argument where one is needed. Because it is a Handler, each call runs on
 * the thread of the Looper it was created with, whatever thread posted the message.
 */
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
     * Must also be a Context, such as an Activity, because code 101 casts it to show a toast.
     */
    private IUserSystem userSystem;

    public NativeHandle(IUserSystem userSystem) {
        this.userSystem = userSystem;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes without a case are ignored, and the order of the cases has no effect.
        switch (msg.what) {
            case 102:
                // Any non-null obj works here because only toString is used, whereas code 104
                // needs a String.
                userSystem.callJS(msg.obj.toString());
                break;
            case 103:
                userSystem.restart();
                break;
            case 104:
                userSystem.copyToClipBoard((String) msg.obj);
                break;
            case 105:
                userSystem.getChannelName();
                break;
            case 101:
                Toast.makeText((Context) userSystem, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 200:
                userSystem.onGoLogin();
                break;
            case 201:
                userSystem.onGoLogout();
                break;
            case 250:
                // Codes 250, 210, 220 and 230 need obj to be a JSONObject or null; any other type
                // throws ClassCastException here.
                userSystem.cmd((JSONObject) msg.obj);
                break;
            case 202:
                userSystem.onGoSwitchUser();
                break;
            case 210:
                userSystem.onGoPurchase((JSONObject) msg.obj);
                break;
            case 220:
                userSystem.onShowTool((JSONObject) msg.obj);
                break;
            case 230:
                userSystem.invokeLog((JSONObject) msg.obj);
                break;

            case 260:
                userSystem.runRuntime();
                break;

            case 180:
                userSystem.onExitGameDialog();
                break;
            case 190:
                userSystem.onFinallyExitGame();
                break;
        }
    }
}
