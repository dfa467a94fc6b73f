/*
 * Puts an activity into a title-less full-screen window by requesting the no-title window feature
 * and then setting the full-screen flag on its window.
 */
package com.autil;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class FullScreenUtils {
    /**
     * No title and a full-screen window. Must run before setContentView.
     */
    public static void setFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
