/*
 * Builds and shows a single-button alert dialog on the given activity in one call; nothing is
 * returned, so callers cannot keep it to dismiss it later.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogUtil {
    /**
     * A dialog with one button.
     */
    public static void popTipsDialog(Activity activity, String title, String message, String buttonText,
                                     Boolean cancelable, DialogInterface.OnClickListener listener) {
        // cancelable is unboxed here, so it must not be null.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .setCancelable(cancelable)
                .show();
    }
}
