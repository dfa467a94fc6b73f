/*
 * Names shared by both sides of the bridge: the action strings, result codes sent as ordinals, and
 * the on_ prefix for reply callbacks.
 */
package web.bridge;

public final class WebMessages {

    /**
     * Order matters: the page receives ordinals, so OK is 0 and FAIL is 1.
     */
    static public enum ResultCode {
        OK,   // 正常返回
        FAIL, // 异常返回
    }

    static public String heartbeatAction = "heartbeat";
    static public String restartAction = "restart";
    static public String openWebviewAction = "openWebview";

    static public String toCallbackName(String action) {
        return "on_" + action;
    }
}
