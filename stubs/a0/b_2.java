/*
 * Replacement for the WebView resource-cache library (not to be had here): cache modes.
 * NORMAL asks the server again for a kept file; FORCE serves a kept file without asking.
 */
package a0;

public enum b_2 {
    NORMAL,
    FORCE
}
