/*
 * Writes Android log lines under the FlPlatform tag: throwError always logs at error level, while
 * both log overloads print debug lines only after setDebugOpen(true), which also passes the flag
 * to NativeDebugSwitch.
 */
package com.veltevio.flplatform.util.frameworks;

import android.util.Log;

import util.NativeDebugSwitch;

public class LogUtil {
    private static boolean isDebugOpen = false;

    public static void throwError(String infoLog) {
        Log.e("FlPlatform", infoLog);
    }

    public static void setDebugOpen(boolean isDebugOpen) {
        LogUtil.isDebugOpen = isDebugOpen;
        NativeDebugSwitch.setDebugOpen(isDebugOpen);
    }

    public static void log(String localLog) {
        if (isDebugOpen) Log.d("FlPlatform", localLog);
    }

    public static void log(String tag, String localLog) {
        if (isDebugOpen) Log.d("FlPlatform_" + tag, localLog);
    }
}
