/*
 * Reports whether this is a debug build, from the generated BuildConfig.
 */
package util;

import com.veltevio.ztk.BuildConfig;

public class DebugConfig {
    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
