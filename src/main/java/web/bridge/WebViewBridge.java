/*
 * Passes every action from the page to each registered listener in registration order, and sends
 * replies back through the controller. Reply data is URL-encoded so it fits inside the quoted
 * script that postMessageToJs builds. setController must be called before any send, as
 * GameWebController's constructor does; the same listener is never added twice.
 */
package web.bridge;

import util.NativeDebugSwitch;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class WebViewBridge {

    public interface MessageListener {
        void onReceived(WebViewBridge bridge, String action, JSONObject params);
    }

    private GameWebController controller;

    private final ArrayList<MessageListener> listeners = new ArrayList<>();

    /**
     * There is no filtering here; every listener receives every action and decides for itself.
     */
    public void dispatch(String action, JSONObject params) {
        for (MessageListener listener: listeners) {
            listener.onReceived(this, action, params);
        }
    }

    /**
     * For example "{"a":1}" becomes "%7B%22a%22%3A1%7D"; null data makes the encoder throw, the
     * exception is caught, and an empty string is sent.
     */
    public void sendResponse(String action, WebMessages.ResultCode code, String data) {
        try {
            data = URLEncoder.encode(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            data = "";
        }
        controller.postMessageToJs(WebMessages.toCallbackName(action), code, data);
    }

    public void sendJsonResponse(String action, WebMessages.ResultCode code, JSONObject data) {
        sendResponse(action, code, data == null ? "" : data.toString());
    }

    public void registerListener(MessageListener callback) {
        // Duplicates are detected by equals and only logged, so a listener never receives the same
        // action twice.
        if (listeners.contains(callback)) {
            NativeDebugSwitch.debug("WebViewBridge.registerListener: duplicated callback! ignored");
        } else {
            listeners.add(callback);
        }
    }

    public void setController(GameWebController controller) {
        this.controller = controller;
    }
}
