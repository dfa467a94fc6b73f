/*
 * Robolectric tests for the bridge between MainActivity and the game page: how the page URL is
 * built, the three ways a page message can arrive, how replies are evaluated, what each native
 * method does, error and SSL handling in the WebViewClient, NativeHandle's table of message codes,
 * and the lifecycle. Each test gets a freshly started AppDriver as a field; the helpers read the
 * WebView shadow's last loaded URL, the application's started intents and the clipboard.
 */
package com.veltevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.device.yearclass.YearClass;
import com.skzx.a.R;
import com.veltevio.flplatform.core.IUserSystem;
import com.veltevio.flplatform.core.NativeHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    private static final String GAME_URL = "http://localhost:7456/web-mobile/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built per test instance, so every test starts from a newly created and settled MainActivity.
     */
    private final AppDriver driver = AppDriver.start();

    private String loadedUrl() {
        return shadowOf(driver.webView()).getLastLoadedUrl();
    }

    private Intent started() {
        // Takes the next started intent off the queue; null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    private String clipboard() {
        // Fails when the clipboard holds nothing, so it is read only after a copy.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private WebViewClient client() {
        return shadowOf(driver.webView()).getWebViewClient();
    }

    @Test
    public void gamePageLoadsFullScreenWithDeviceParameters() {
        // The window must be full screen and the WebView attached directly under root_layout.
        assertTrue((driver.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(driver.activity.findViewById(R.id.root_layout), driver.webView().getParent());
        String url = loadedUrl();
        // The URL carries an empty channel, Robolectric's brand and model, app=true, an optional
        // frameRate=30 and a numeric _t last; \Q and \E quote the fixed part.
        assertTrue(url, url.matches("\\Q" + GAME_URL + "?channel=&brand=robolectric&model=robolectric&app=true\\E(&frameRate=30)?&_t=\\d+"));
        // frameRate=30 must appear exactly when the device year class is below 2012.
        assertEquals(YearClass.get(driver.activity) < 2012, url.contains("&frameRate=30"));
    }

    @Test
    public void pageMessagesArriveByInterfacePageStartAndNavigationDespiteBadOnes() {
        // An unknown method, unparsable params and a cmd with a non-JSON payload must each be
        // ignored without breaking the messages after them.
        driver.send("native", "{\"method\":\"noSuchMethod\"}");
        driver.receive("http://iceberg/native?params=%7Bnot%20json");
        driver.send("native", "{\"method\":\"cmd\",\"data\":\"not json\"}");
        driver.send("native", "{\"method\":\"copyToClipBoard\",\"content\":\"by interface\"}");
        assertEquals("by interface", clipboard());

        // A page start on an iceberg URL is handled as a message too; the null is the favicon.
        client().onPageStarted(driver.webView(), "http://iceberg/native?params="
                + URLEncoder.encode("{\"method\":\"copyToClipBoard\",\"content\":\"by page start\"}", StandardCharsets.UTF_8), null);
        driver.settle();
        assertEquals("by page start", clipboard());

        // Navigation to the iceberg host, here over https, must be consumed (true) and handled as
        // a message.
        assertTrue(client().shouldOverrideUrlLoading(driver.webView(), AppDriver.request("https://iceberg/native?params="
                + URLEncoder.encode("{\"method\":\"copyToClipBoard\",\"content\":\"by navigation\"}", StandardCharsets.UTF_8), true)));
        driver.settle();
        assertEquals("by navigation", clipboard());
    }

    @Test
    public void callJsEvaluatesOnMessageWithTheEncodedJson() {
        String json = "{\"method\":\"ping\",\"text\":\"a b&c\"}";
        // JSON without a method produces no script, so only the first call is evaluated.
        driver.activity.callJS(json);
        driver.activity.callJS("{\"no\":\"method\"}");
        driver.settle();
        assertEquals(1, driver.scripts.size());
        // The callback is on_ plus the method, code 0, and the JSON form-URL-encoded: "a b&c"
        // appears as a+b%26c.
        assertEquals("javascript:_iceberg_android_onmessage('on_ping', 0, '"
                + URLEncoder.encode(json, StandardCharsets.UTF_8) + "')", shadowOf(driver.webView()).getLastEvaluatedJavascript());
    }

    @Test
    public void cmdOpensUrlsRepliesChannelIdAndIgnoresKefu() {
        driver.send("native", "{\"method\":\"cmd\",\"data\":{\"type\":\"OpenURL\",\"url\":\"https://example.org/a\"}}");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());

        // ShowKefuImage must do nothing, and getGameChannelId must reply with channel id 0 and
        // start no activity.
        driver.send("native", "{\"method\":\"cmd\",\"data\":{\"type\":\"ShowKefuImage\"}}");
        driver.send("native", "{\"method\":\"cmd\",\"data\":{\"type\":\"getGameChannelId\"}}");
        assertEquals(List.of("on_onGameChannelIdCB 0 {\"method\":\"onGameChannelIdCB\",\"params\":{\"game_channel_id\":0}}"), driver.scripts);
        assertNull(started());
    }

    @Test
    public void copyToClipBoardPutsContentOnTheClipboard() {
        driver.send("native", "{\"method\":\"copyToClipBoard\",\"content\":\"礼包码 ABC\"}");
        assertEquals("礼包码 ABC", clipboard());
    }

    @Test
    public void openUrlStartsViewIntentAndIgnoresEmptyUrl() {
        // An empty url must start nothing.
        driver.send("native", "{\"method\":\"openURL\",\"url\":\"\"}");
        assertNull(started());
        driver.send("native", "{\"method\":\"openURL\",\"url\":\"https://example.org/b\"}");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/b", view.getDataString());
    }

    /**
     * Checks that the latest dialog is the exit prompt: positive keeps playing, negative exits.
     */
    private AlertDialog exitDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        assertEquals("继续游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void exitDialogKeepsPlayingOrExitsAndFinallyExitFinishes() {
        driver.send("native", "{\"method\":\"exitGameDialog\"}");
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertFalse(driver.activity.isFinishing());

        // The back key must raise the same exit dialog, and choosing exit finishes the activity.
        driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.settle();
        assertTrue(driver.activity.isFinishing());

        // A second activity is needed since the first is already finishing; onFinallyExitGame must
        // finish it straight away.
        AppDriver other = AppDriver.start();
        other.send("native", "{\"method\":\"onFinallyExitGame\"}");
        assertTrue(other.activity.isFinishing());
    }

    @Test
    public void pageActionsReloadOnRestartAndOpenWebviewOutside() {
        driver.webView().loadUrl("about:blank");
        // heartbeat must leave the page alone, while restart reloads the game URL.
        driver.send("heartbeat", "{}");
        assertEquals("about:blank", loadedUrl());
        driver.send("restart", "{}");
        assertTrue(loadedUrl().startsWith(GAME_URL + "?"));

        // openWebview hands the URL to an outside browsable view intent instead of the game
        // WebView.
        driver.send("openWebview", "{\"url\":\"https://example.org/c\"}");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/c", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * Minimal error that carries only a code and a description.
     */
    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return description;
            }
        };
    }

    /**
     * A failed main-frame load must load about:blank and hide the WebView; after 3 s of looper
     * time the game URL is loaded again and shown.
     */
    private void assertBlankedThenReloaded() {
        assertEquals("about:blank", loadedUrl());
        assertEquals(View.INVISIBLE, driver.webView().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(loadedUrl().startsWith(GAME_URL + "?"));
        assertEquals(View.VISIBLE, driver.webView().getVisibility());
    }

    @Test
    public void loadErrorsBlankThePageAndReloadIt() {
        WebView web = driver.webView();
        WebResourceError error = error(-2, "host lookup");
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        String page = loadedUrl();
        // Errors on sub-resources such as an image must leave the page as it is; only main-frame
        // failures blank and reload it.
        client().onReceivedError(web, AppDriver.request(GAME_URL + "/x.png", false), error);
        client().onReceivedHttpError(web, AppDriver.request(GAME_URL + "/x.png", false), notFound);
        assertEquals(page, loadedUrl());
        client().onReceivedError(web, AppDriver.request(GAME_URL, true), error);
        assertBlankedThenReloaded();

        // An HTTP error status on the main frame is handled like a network error.
        client().onReceivedHttpError(web, AppDriver.request(GAME_URL, true), notFound);
        assertBlankedThenReloaded();

        // With no new error, 121 s more of looper time must find the page blanked again, followed
        // by the usual reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("about:blank", loadedUrl());
        assertBlankedThenReloaded();

        List<String> ssl = new ArrayList<>();
        // The dialog's positive button must answer the handler with cancel, never proceed; the
        // SslError itself is null here.
        client().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() {
                ssl.add("proceed");
            }

            public void cancel() {
                ssl.add("cancel");
            }
        }, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网站的安全证书无效，是否继续？", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals(List.of("cancel"), ssl);

        // A non-http scheme goes to an outside intent, a page on the game's origin loads in the
        // WebView, and any other http origin goes outside without changing the WebView's URL; all
        // three are consumed.
        assertTrue(client().shouldOverrideUrlLoading(web, AppDriver.request("weixin://pay?x=1", true)));
        assertEquals("weixin://pay?x=1", started().getDataString());
        assertTrue(client().shouldOverrideUrlLoading(web, AppDriver.request("http://localhost:7456/web-mobile/other.html", true)));
        assertEquals("http://localhost:7456/web-mobile/other.html", loadedUrl());
        assertTrue(client().shouldOverrideUrlLoading(web, AppDriver.request("https://example.org/", true)));
        assertEquals("https://example.org/", started().getDataString());
        assertEquals("http://localhost:7456/web-mobile/other.html", loadedUrl());
    }

    @Test
    public void nativeHandleMapsMessageCodesToUserSystemCalls() {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of each IUserSystem method called and returns null; the
        // result of add is discarded.
        IUserSystem recorder = (IUserSystem) Proxy.newProxyInstance(IUserSystem.class.getClassLoader(),
                new Class<?>[]{IUserSystem.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        NativeHandle handle = new NativeHandle(recorder);
        // Codes map in order to the recorded methods; 999 must call nothing, so 15 codes give 14
        // names.
        int[] codes = {102, 103, 104, 105, 180, 190, 200, 201, 202, 210, 220, 230, 250, 260, 999};
        for (int code : codes) {
            // Code 104 gets a string and every other code an empty JSONObject.
            handle.handleMessage(Message.obtain(null, code, code == 104 ? "text" : new org.json.JSONObject()));
        }
        assertEquals(List.of("callJS", "restart", "copyToClipBoard", "getChannelName", "onExitGameDialog",
                "onFinallyExitGame", "onGoLogin", "onGoLogout", "onGoSwitchUser", "onGoPurchase", "onShowTool",
                "invokeLog", "cmd", "runRuntime"), calls);

        // Code 101 must show its string as a toast when handled for the real activity.
        new NativeHandle(driver.activity).handleMessage(Message.obtain(null, 101, "提示"));
        assertEquals("提示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesTheChannelResumesTheWebViewAndDestroyRemovesIt() {
        // Resume must reach both the channel SDK's log and the WebView's own onResume.
        assertTrue(ShadowLog.getLogsForTag("GKSdkManager").stream().anyMatch(l -> l.msg.equals("onResume MainActivity")));
        assertTrue(shadowOf(driver.webView()).wasOnResumeCalled());

        WebView web = driver.webView();
        WebResourceError refused = error(-6, "refused");
        // Error -6 on the main frame blanks the page, and a pause followed by a resume must bring
        // the game URL back.
        client().onReceivedError(web, AppDriver.request(GAME_URL, true), refused);
        assertEquals("about:blank", loadedUrl());
        driver.controller.pause().resume();
        assertTrue(loadedUrl().startsWith(GAME_URL + "?"));

        client().onReceivedError(web, AppDriver.request(GAME_URL, true), refused);
        // Destroy must remove the WebView from root_layout; the last idle then runs 121 s of
        // queued work with the view gone, and the test passes only if none of it fails.
        driver.controller.pause().stop().destroy();
        assertEquals(0, ((ViewGroup) driver.activity.findViewById(R.id.root_layout)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
    }
}
