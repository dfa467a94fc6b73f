/*
 * Process-wide gate for native-side log lines under one tag; LaunchTest expects
 * LogUtil.setDebugOpen(true) to turn this gate on as well.
 */
package util;

import android.util.Log;

/**
 * Native side log switch. Debug lines are dropped until setDebugOpen(true); errors always go out.
 */
public class NativeDebugSwitch {
    private static final String TAG = "NativeDebug";
    /**
     * Static, so one setting covers every caller.
     */
    private static boolean isDebugOpen = false;

    public static void setDebugOpen(boolean isDebugOpen) {
        NativeDebugSwitch.isDebugOpen = isDebugOpen;
    }

    public static void debug(String msg) {
        if (isDebugOpen) Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
