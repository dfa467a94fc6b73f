/*
 * Hosts the game page in a WebView and handles the native side of the page's messaging. The
 * constructor sets up a resource cache through the a0 loader, makes this object the bridge's
 * controller and listener, then attaches the WebView clients. loadGame stores the base URL and
 * channel, then reloadPage clears the state of the previous attempt, arms a 120-second timeout and
 * passes buildUrl's URL to resourceLoader. The page sends iceberg URLs as navigations, as
 * intercepted requests or through the JavaScript interface; handleJsRequest turns each into an
 * action and JSON params and dispatches them through the bridge, and replies return through
 * postMessageToJs. Every load failure goes through showLoadError, which acts once per attempt and
 * schedules a retry; the loaded and errorShown flags guard these paths.
 */
package web.bridge;

import a0.h_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import b0.a_2;

import cache.GameExtensionConfig;

import com.facebook.device.yearclass.YearClass;

import util.DebugConfig;
import util.NativeDebugSwitch;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

import org.json.JSONObject;

public class GameWebController implements WebViewBridge.MessageListener {

    /**
     * Host and port from the first base URL given to loadGame; navigations with the same authority
     * go to resourceLoader instead of the WebView. It stays empty until loadGame runs.
     */
    protected String authority = "";
    /**
     * Substrings that isCacheUrl looks for in each requested URL; while this is null, no request
     * is routed to resourceLoader.a.
     */
    protected String[] cacheDomains = null;
    protected String baseUrl = "";
    protected String channel = "";
    protected boolean icebergRequested = false;
    protected StringBuilder pendingBuffer = null;

    protected boolean debugMode;
    protected Activity activity;
    protected WebView webView;
    private final WebViewBridge bridge;
    private final h_2 resourceLoader;

    /**
     * Set when onPageFinished accepts the page or when the timeout fires; it stops later success
     * or error handling until reloadPage clears it.
     */
    private boolean loaded = false;
    /**
     * True once one load error has been handled; it limits showLoadError to one run per attempt
     * and lets restartIfErrored restart.
     */
    private boolean errorShown = false;
    /**
     * Set by the first call through the JavaScript interface; after that, shouldInterceptRequest
     * no longer dispatches iceberg requests, and they fall through to the cache check.
     */
    private boolean jsCalled = false;
    private Timer timer = null;

    private int retryCount = 0;
    /**
     * 120000 ms is two minutes from reloadPage until the timeout fires.
     */
    private final int timeoutMs = 120000;
    private final Handler handler = new Handler();
    /**
     * If neither success nor error has arrived in time, reports 800408 and then sets loaded, so
     * that no later callback can report again; errorShown stays set, so restartIfErrored can still
     * retry.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!loaded && !errorShown) {
                showLoadError(800408);
                loaded = true;
            }
            handler.removeCallbacks(this);
        }
    };

    /**
     * The bridge must be created before this; registering here routes the page's messages to
     * onReceived, and init runs last so the loader is configured before any WebView client calls
     * into it.
     */
    public GameWebController(Activity activity, WebView webView, WebViewBridge bridge) {

        debugMode = DebugConfig.isDebug();

        this.activity = activity;
        this.webView = webView;

        // One loader instance serves both page navigations and intercepted resource requests.
        resourceLoader = h_2.c();
        this.bridge = bridge;
        this.bridge.setController(this);
        this.bridge.registerListener(this);

        // WebView 资源缓存加载器配置
        a0.g_2.b_2 builder = new a0.g_2.b_2(this.activity);
        a_2 extensions = new GameExtensionConfig();
        extensions
                .b("json")
                .b("atlas")
                .b("mp3")
                .b("ogg")
                .b("wav")
                .b("ico")
                .b("pkm")
                .b("astc")
                .b("png")
                .b("jpg");
        extensions.g("js").g("bin");
        // The cache directory is "remote" under the app cache dir; the value given to u is 512 *
        // 1024 * 1024 = 536870912; debug builds pass NORMAL, all others FORCE.
        builder
                .t(new File(activity.getCacheDir(), "remote"))
                .u(512 * 1024 * 1024)
                .w(30)
                .x(30)
                .v(debugMode ? a0.b_2.NORMAL : a0.b_2.FORCE)
                .r("web-mobile/assets")
                .q(true)
                .s(extensions);

        // d receives the builder before e is called, and both run before init attaches the clients
        // that use the loader.
        this.resourceLoader.d(builder);
        this.resourceLoader.e();

        init();
    }

    /** 页面加载成功处理 **/
    protected void onPageLoaded() {
        NativeDebugSwitch.debug("[GameLog]游戏html加载成功");
    }

    protected void onLoadFailed(int errorCode) {
        NativeDebugSwitch.debug("[GameLog]加载游戏html失败" + errorCode);
        // Retries after three seconds through restartIfErrored, which restarts only while
        // errorShown is still set, so a reload in the meantime (for example from onResume) turns
        // this retry into a no-op.
        handler.postDelayed(this::restartIfErrored, 3000);
    }

    /** 第一次加载游戏html处理 **/
    protected void onFirstLoad() {
        NativeDebugSwitch.debug("[GameLog]第一次请求加载游戏html");
    }

    /** 重新再加载游戏html处理 **/
    protected void onReloadRequired() {
        NativeDebugSwitch.debug("[GameLog]重新再加载游戏html,需要退出sdk");
    }

    public void stopTimer() {
        cancelTimer();
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Every error source funnels here: the timeout, the WebView error callbacks and title checks
     * on old Android versions.
     */
    private void showLoadError(int errorCode) {
        if (loaded) {
            // 只要游戏加载成功，不再提示异常信息
            return;
        }
        if (errorShown) {
            // 加载异常信息的处理只允许执行一次
            return;
        }
        errorShown = true;

        // 清空失败的页面
        webView.loadUrl("about:blank");
        // Hidden until onPageFinished or reloadPage shows it again.
        webView.setVisibility(View.INVISIBLE);
        onLoadFailed(errorCode);
    }

    /**
     * Clears all per-attempt flags so that the new attempt can again report one success or one
     * error; removing the pending timeout first keeps only one timeout armed.
     */
    private void reloadPage() {
        errorShown = false;
        loaded = false;
        icebergRequested = false;
        retryCount = 0;
        pendingBuffer = null;
        // 重新开始超时计时
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
        webView.setVisibility(View.VISIBLE);
        // buildUrl appends a fresh _t timestamp, so every reload requests a different URL.
        resourceLoader.b(webView, buildUrl());
    }

    private void cancelTimer() {
        if (timer == null) {
            return;
        }

        timer.cancel();
        timer = null;
    }

    private boolean handleIcebergUrl(String url) {
        if (url.startsWith("http://iceberg/") || url.startsWith("https://iceberg/")) {
            icebergRequested = true;
            handleJsUrl(url);
            return true;
        }
        return false;
    }

    /**
     * The check is a plain substring match anywhere in the URL, including the query; only URLs
     * that end exactly in .html are excluded, so "index.html?v=1" can still be routed to the
     * cache.
     */
    private boolean isCacheUrl(String url) {
        if (url.endsWith(".html")) {
            // html 页面不走缓存
            return false;
        }
        if (cacheDomains != null) {
            for (String domain : cacheDomains) {
                if (domain != null && url.contains(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A URL without an authority yields null, which never equals the stored authority.
     */
    private boolean isSameAuthority(String url) {
        String urlAuth = Uri.parse(url).getAuthority();
        return authority.equals(urlAuth);
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The page sends iceberg URL strings through _iceberg_android_js.receiveFromWebView.
        webView.addJavascriptInterface(new JsInterface(), "_iceberg_android_js");

        webView.setWebViewClient(new WebViewClient() {
            // Tries, in order: iceberg messages, same-authority navigations passed to
            // resourceLoader, then any URL with a scheme sent to an external app; false leaves the
            // navigation to the WebView, and a parse exception is logged and counts as not
            // handled.
            private boolean handleUrlOverride(WebView view, String requestUrl) {
                if (handleIcebergUrl(requestUrl)) {
                    return true;
                }

                if (isSameAuthority(requestUrl)) {
                    resourceLoader.b(webView, requestUrl);
                    return true;
                }
                boolean result = false;
                try
                {
                    String scheme = Uri.parse(requestUrl).getScheme();
                    NativeDebugSwitch.debug("scheme " + scheme);
                    if (TextUtils.isEmpty(scheme))
                    {
                        result = false;
                    }
                    else
                    {
                        result = openWithIntent(requestUrl);
                    }
                }
                catch (Exception e)
                {
                    NativeDebugSwitch.debug(e.toString());
                }
                return result;
            }

            private static void cancelSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
                handler.cancel();
            }

            // new URI rejects malformed URLs, and every exception, including from startActivity
            // when no app matches, ends in false; clearing component and selector keeps the intent
            // implicit.
            protected boolean openWithIntent(String url)
            {
                Intent intent = new Intent();
                try
                {
                    NativeDebugSwitch.debug("openActivityFromWebview_ShouldOverrideUrlLoading url=" + url);
                    intent.setData(Uri.parse(new URI(url).toString()));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // 检查是否有可处理该 URL 的应用
                    ComponentName cn = intent.resolveActivity(webView.getContext().getPackageManager());
                    if (cn == null)
                    {
                        TextUtils.equals(intent.getScheme(), "weixin");
                        NativeDebugSwitch.debug("openActivityFromWebview_ShouldOverrideUrlLoading not match weixin");
                    }
                    // Starting an activity from a non-Activity context requires NEW_TASK.
                    if (!(webView.getContext() instanceof Activity))
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    webView.getContext().startActivity(intent);
                    return true;
                }
                catch (Exception e)
                {
                    NativeDebugSwitch.debug(e.toString());
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finish after a reload with no error counts as success; later
                // finishes, including about:blank loaded after an error, return early.
                if (handleIcebergUrl(url)) {
                    return;
                }
                if (loaded) {
                    return;
                }
                if (errorShown) {
                    return;
                }

                loaded = true;
                webView.setVisibility(View.VISIBLE);
                NativeDebugSwitch.debug("onPageFinished, url = " + url);
                onPageLoaded();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                NativeDebugSwitch.debug("onPageStarted, url = " + url);
                handleIcebergUrl(url);
            }

            @Override
            @Deprecated
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // pass to case: onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error)
                    return;
                }
                NativeDebugSwitch.error("onReceivedError (android version below 6.0), code = " + errorCode + ", desc = " + description);
                // Below Android 6.0 this callback carries no frame information, so any failure is
                // reported.
                showLoadError(errorCode);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 针对android 6.0以上版本
                // 只处理主请求的加载异常
                if (request.isForMainFrame()) {
                    NativeDebugSwitch.error("onReceivedError (android version above 6.0), code = " + error.getErrorCode() + ", desc = " + error.getDescription());
                    showLoadError(error.getErrorCode());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                // 0 and 200 are ignored; for example a 404 on the main document is reported as
                // 404, while a 404 on an image does nothing.
                if (request.isForMainFrame() && statusCode != 0 && 200 != statusCode) {
                    NativeDebugSwitch.error("deal http error(android version above 6.0), statusCode = " + statusCode);
                    showLoadError(statusCode);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getStringResId("notification_error_ssl_cert_invalid"));
                // An invalid certificate is never accepted: either answer cancels the connection.
                builder.setPositiveButton(getStringResId("continue1"), (dialog, which) -> cancelSsl(handler, dialog, which));
                builder.setNegativeButton(getStringResId("cancel"), (dialog, which) -> cancelSsl(handler, dialog, which));
                builder.show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!jsCalled && handleIcebergUrl(url)) {
                    return null;
                }
                if (isCacheUrl(url)) {
                    return resourceLoader.a(request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (handleUrlOverride(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // handled by the WebViewClient error callbacks
                    return;
                }

                // deal http error(android version below 6.0)
                if (title.contains("403") || title.contains("404") || title.contains("500") ||
                        title.contains("Error") || title.contains("Forbidden") || title.contains("找不到网页") ||
                        title.contains("网页无法打开")) {
                    NativeDebugSwitch.error("http error(android version below 6.0), title = " + title) ;
                    // Reported with code 0 because no status code is available on this path.
                    showLoadError(0);
                }
            }
        });
    }

    private void dispatchRequest(String request, JSONObject params) {
        bridge.dispatch(request, params);
    }

    private static void ignoreResult(String ignored) {
    }

    /**
     * Callers reach this through webView.post, which keeps it on the UI thread; the script's
     * result is discarded.
     */
    private void evaluateScript(String code) {
        // evaluateJavascript 必须跑在 UI 线程
        //noinspection Convert2Lambda
        webView.evaluateJavascript(code, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                ignoreResult(s);
            }
        });
    }

    /**
     * Expects the WebView still to be attached to a ViewGroup parent; afterwards webView is null,
     * and the pending retry and timeout are removed so they cannot touch it.
     */
    public void destroy() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        handler.removeCallbacksAndMessages(null);
        cancelTimer();
    }

    public void onResume() {
        webView.onResume();
        // Also restarts a load that failed while the activity was paused.
        restartIfErrored();
    }

    /**
     * Only absolute URIs with a scheme are opened; an empty or relative url is ignored, and errors
     * such as no matching app are caught and printed.
     */
    public void openExternalUrl(JSONObject params)
    {
        try{
            String url = params.optString("url", "");
            NativeDebugSwitch.debug("openWebview url = "+url);
            if(!url.isEmpty()) {
                Uri uri = Uri.parse(url);
                //判断uri是否合法
                if (uri.isAbsolute()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dispatch moves to the UI thread because this is reached from shouldInterceptRequest's thread
     * and from the JavaScript interface thread.
     */
    protected void handleJsRequest(Uri uri) {
        NativeDebugSwitch.debug("receiveFromWebView: " + uri.toString());
        String request =  uri.getPath();
        if (request == null) {
            // A null path cannot give an action, so the user sees the args_invalid string instead.
            showToast(getStringResId("args_invalid"));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            Set<String> keys = uri.getQueryParameterNames();
            for (String key : keys.toArray(new String[0])) {
                // The params value is decoded once more with URLDecoder, then parsed as JSON; if
                // that fails, params stays an empty object.
                if (key.equals("params")) {
                    String v = uri.getQueryParameter(key);
                    params = new JSONObject(URLDecoder.decode(v));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops the leading slash: "/restart" gives "restart", and "/" gives an empty action that
        // onReceived ignores.
        String finalRequest = request.substring(1);
        NativeDebugSwitch.debug("receiveFromWebView: request = " + finalRequest);
        NativeDebugSwitch.debug("receiveFromWebView: params = " + params);
        JSONObject finalParams = params;
        activity.runOnUiThread(() -> dispatchRequest(finalRequest, finalParams));
    }

    protected void handleJsUrl(String url) {
        handleJsRequest(Uri.parse(url));
    }

    public void restartGame() {
        onReloadRequired();
        reloadPage();
    }

    /**
     * Builds a call to the page's _iceberg_android_onmessage; for example "on_restart", OK and
     * data "a+b" give "javascript:_iceberg_android_onmessage('on_restart', 0, 'a+b')". The data
     * comes URL-encoded from sendResponse, so it holds no raw quote, and Locale.US keeps the
     * digits ASCII.
     */
    public void postMessageToJs(String respType, WebMessages.ResultCode code, String data) {
        // respType is the callback name, e.g. on_<action>
        String evt = String.format(Locale.US, "javascript:_iceberg_android_onmessage('%s', %d, '%s')", respType, code.ordinal(), data);
        webView.post(() -> evaluateScript(evt));
    }

    /**
     * The array is stored as given, not copied, and must not be null, because the logging loop
     * reads its length.
     */
    public void setCacheDomains(String[] domains) {
        this.cacheDomains = domains;
        for (int i = 0; i < this.cacheDomains.length; i++) {
            NativeDebugSwitch.debug("mCacheDomains " + i + " " + this.cacheDomains[i]);
        }
    }

    /**
     * WebView calls these methods from JavaScript on a background thread; data is handled only
     * when it is an iceberg URL.
     */
    private class JsInterface {
        @JavascriptInterface
        public void receiveFromWebView(String data) {
            jsCalled = true;
            handleIcebergUrl(data);
        }
    }

    protected void showToast(int id) {
        Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
    }

    public void restartIfErrored() {
        if (!errorShown) {
            return;
        }
        restartGame();
    }

    @Override
    public void onReceived(WebViewBridge bridge, String action, JSONObject params) {
        if (action.equals(WebMessages.heartbeatAction)) {
            resetRetryCount();
        } else if (action.equals(WebMessages.restartAction)) {
            // 客户端重启请求
            restartGame();
        } else if(action.equals(WebMessages.openWebviewAction)){
            openExternalUrl(params);
        }
    }


    protected void init() {
        configureWebView();
        // Remote debugging of web contents follows DebugConfig's flag.
        WebView.setWebContentsDebuggingEnabled(debugMode);
    }

    /**
     * Resources are found by name at run time; getIdentifier returns 0 when the name does not
     * exist.
     */
    protected int getResourceId(String type, String name) {
        String packageName = activity.getPackageName();
        Resources resources = activity.getResources();
        return resources.getIdentifier(name, type, packageName);
    }

    protected int getStringResId(String id) {
        return getResourceId("string", id);
    }

    /**
     * For example, base "g/index.html", channel "c1", brand "Google" and model "Pixel 5" give
     * "g/index.html?channel=c1&brand=Google&model=Pixel+5&app=true&_t=<ms>", with "&frameRate=30"
     * before _t when YearClass reports below 2012. A base that starts with "?" (index 0) gets a
     * second "?", and channel is not encoded.
     */
    protected String buildUrl() {

        String brand = Build.BRAND;
        String model = Build.MODEL;
        try {
            brand = URLEncoder.encode(brand,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            model = URLEncoder.encode(model,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // GameWebController 扩展的类，可以在这基础上再拼参数
        String url = baseUrl;
        if(url.indexOf("?") > 0) {
            url = url + "&";
        }
        else {
            url = url + "?";
        }
        url = url + "channel="+channel;
        url = url + "&brand="+brand;
        url = url + "&model="+model;
        url = url + "&app=true";

        // 返回值低于 2012 时限制帧率为 30
        int deviceLevel = YearClass.get(activity);
        if(deviceLevel < 2012){
            url = url + "&frameRate=30";
        }

        url = url + "&_t="+System.currentTimeMillis();

        return url;
    }

    public void loadGame(String url, String ch) {
        baseUrl = url;
        channel = ch;
        // Set only while empty, so a later loadGame with another host keeps the first authority.
        if (TextUtils.isEmpty(authority)) {
            authority = Uri.parse(baseUrl).getAuthority();
        }
        // GameWebController 扩展的类，第一次加载可以在这里覆盖
        onFirstLoad();
        reloadPage();
    }
}
