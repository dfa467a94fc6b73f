/*
 * Replacement for the device-class helper (not to be had here): hands on to Facebook's
 * year class, which Maven Central serves.
 */
package c;

import android.content.Context;

import com.facebook.device.yearclass.YearClass;

public class b_2 {
    /** The year the device's hardware would have been high end. */
    public static int d(Context context) {
        return YearClass.get(context);
    }
}
