/*
 * Test harness that plays the game page for MainActivity. start builds and settles the activity;
 * send and receive push page messages through the WebView's JavaScript interface; settle
 * alternates between the SDK's main-task pool and the main looper until both are quiet; keepScript
 * records each newly evaluated script, so tests can assert on replies in the order they came.
 * answerPermissions and request stand in for the system permission screen and for WebView
 * requests.
 */
package com.veltevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.skzx.a.R;
import com.sybevio.app.sdk.framework.PoolThreadService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the game page's part for MainActivity under Robolectric: page messages go in through the
 * WebView's JavaScript interface, and each script the app evaluates in the page is kept, decoded.
 */
public class AppDriver {
    /**
     * Matches a reply script that ends in _iceberg_android_onmessage('callback', code, 'data');
     * group 3 is URL-encoded and is decoded before it is kept.
     */
    private static final Pattern REPLY = Pattern.compile("_iceberg_android_onmessage\\('([^']*)', (\\d+), '([^']*)'\\)$");

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** Each evaluated script as "callback code data", its data decoded. */
    public final List<String> scripts = new ArrayList<>();
    /**
     * Compared by identity, so a script is recorded once even though it stays the last evaluated
     * one across many looper tasks.
     */
    private String lastScript;

    public AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** MainActivity created and resumed, its SDK init done. */
    public static AppDriver start() {
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.settle();
        return driver;
    }

    public WebView webView() {
        ViewGroup root = activity.findViewById(R.id.root_layout);
        // Null before the game view is attached or after it is removed; the WebView must be the
        // root layout's first child.
        return root == null || root.getChildCount() == 0 ? null : (WebView) root.getChildAt(0);
    }

    /** Sends a page message, http://iceberg/action?params=json, as the page does. */
    public void send(String action, String json) {
        // URLEncoder writes spaces as +, the form style, so they are swapped for %20: {"a":"b c"}
        // is sent as %7B%22a%22%3A%22b%20c%22%7D.
        receive("http://iceberg/" + action + "?params=" + URLEncoder.encode(json, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /** Hands a URL to _iceberg_android_js.receiveFromWebView, then settles. */
    public void receive(String url) {
        try {
            Object js = shadowOf(webView()).getJavascriptInterface("_iceberg_android_js");
            // The method is looked up by name on the registered object's own class and made
            // accessible, so the call does not depend on that class's declared type or visibility.
            Method receive = js.getClass().getMethod("receiveFromWebView", String.class);
            receive.setAccessible(true);
            receive.invoke(js, url);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Lets the SDK's thread and the main looper run until both are idle. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each round queues a marker task on the SDK pool and waits up to 10 s for it, so earlier
        // pool work has run; an idle looper then ends the wait, otherwise the looper's tasks run
        // one by one and another round follows, since they may queue more pool work; there are at
        // most 100 rounds.
        for (int round = 0; round < 100; round++) {
            CountDownLatch done = new CountDownLatch(1);
            PoolThreadService.getInstance().addMainTask(done::countDown);
            try {
                // The await result is ignored, so a pool that does not answer costs 10 s in a
                // round instead of failing the call.
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (looper.isIdle()) {
                return;
            }
            while (!looper.isIdle()) {
                looper.runOneTask();
                // Checked after every task, because any task may evaluate a script and the shadow
                // keeps only the last one.
                keepScript();
            }
        }
    }

    /** Answers the activity's permission request as the system's permission screen does. */
    public static void answerPermissions(Activity activity, boolean granted) {
        // Expects the permission request to show up as an intent started for result that carries
        // the requested permission names.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (granted) {
            // Granting at application level as well means later permission checks agree with the
            // result that is delivered.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Replies RESULT_OK with one result per permission, all granted or all denied, as the
        // system's permission screen does.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** A GET request of the main frame or of a resource. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        // Only URL and main-frame flag vary; every request is a GET without headers, redirect or
        // gesture.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * Keeps the new script as callback, code and decoded data joined by spaces, or the raw script
     * when it is not a reply.
     */
    private void keepScript() {
        WebView webView = webView();
        String script = webView == null ? null : shadowOf(webView).getLastEvaluatedJavascript();
        if (script != null && script != lastScript) {
            lastScript = script;
            Matcher m = REPLY.matcher(script);
            // Example: javascript:_iceberg_android_onmessage('on_ping', 0, '%7B%7D') is kept as
            // on_ping 0 {}.
            scripts.add(m.find()
                    ? m.group(1) + " " + m.group(2) + " " + URLDecoder.decode(m.group(3), StandardCharsets.UTF_8)
                    : script);
        }
    }
}
