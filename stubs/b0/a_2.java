/*
 * Replacement for the WebView resource-cache library (not to be had here): the set of
 * cacheable file extensions. Written from GameWebController's calls.
 */
package b0;

import java.util.HashSet;

public class a_2 extends HashSet<String> {
    public a_2() {
        add("js");
        add("bin");
    }

    /** Adds an extension. */
    public a_2 b(String extension) {
        add(extension);
        return this;
    }

    /** Removes an extension. */
    public a_2 g(String extension) {
        remove(extension);
        return this;
    }
}
