/*
 * Lets the window lay its content into the short-edge display cutout, so a full-screen game is not
 * pushed clear of a notch.
 */
package support;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ActivityHelper {
    /**
     * Lets the full-screen game draw into the display cutout area (API 28 and later).
     */
    public static void setup(Activity activity) {
        // layoutInDisplayCutoutMode exists only from API 28; older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }
}
