/*
 * Replacement for the WebView resource-cache library (not to be had here): the loader's
 * settings and their builder. Written from GameWebController's calls.
 */
package a0;

import android.content.Context;

import java.io.File;
import java.util.Set;

public class g_2 {
    public static class b_2 {
        final Context context;
        File cacheDir;
        long maxBytes;
        long connectTimeoutSeconds;
        long readTimeoutSeconds;
        a0.b_2 mode = a0.b_2.NORMAL;
        String assetsFolder = "";
        boolean debug;
        Set<String> extensions;

        public b_2(Context context) {
            this.context = context;
        }

        /** Cache folder. */
        public b_2 t(File dir) {
            cacheDir = dir;
            return this;
        }

        /** Most bytes kept in the cache folder. */
        public b_2 u(long bytes) {
            maxBytes = bytes;
            return this;
        }

        /** Connect timeout in seconds. */
        public b_2 w(long seconds) {
            connectTimeoutSeconds = seconds;
            return this;
        }

        /** Read timeout in seconds. */
        public b_2 x(long seconds) {
            readTimeoutSeconds = seconds;
            return this;
        }

        /** Cache mode. */
        public b_2 v(a0.b_2 mode) {
            this.mode = mode;
            return this;
        }

        /** Assets folder inside the app's assets. */
        public b_2 r(String folder) {
            assetsFolder = folder;
            return this;
        }

        /** Debug logging. */
        public b_2 q(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Cacheable extensions. */
        public b_2 s(b0.a_2 extensions) {
            this.extensions = extensions;
            return this;
        }
    }
}
