/*
 * Hosts the game page in a full-screen WebView and implements the shared parts of IUserSystem,
 * leaving the rest, such as login, purchase and URL opening, to subclasses. onCreate first deletes
 * cached game directories when the stored runtime version differs from getNativeRuntimeVer, then
 * checks permissions, builds the layout and creates the WebView, bridge and GameWebController.
 * Page messages reach onReceived, handleMsg moves them to the UI thread, and doHandleMsg
 * dispatches them by their method field to the IUserSystem callbacks. The controller follows the
 * activity through pause, resume and destroy.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.autil.FullScreenUtils;
import com.veltevio.flplatform.core.IUserSystem;
import com.veltevio.flplatform.util.frameworks.LogUtil;

import web.bridge.GameWebController;
import web.bridge.WebMessages;
import web.bridge.WebViewBridge;

import support.ActivityHelper;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppActivity extends Activity implements IUserSystem, ActivityCompat.OnRequestPermissionsResultCallback, WebViewBridge.MessageListener {
    private final String TAG = "AppActivity";
    /**
     * Set only by createWebView, so it is null until onCreate reaches that step.
     */
    protected WebView mWebView = null;
    /**
     * Checked by checkCanLoadRuntime during onCreate, so a subclass must fill it before then; left
     * empty, every permission counts as granted.
     */
    protected String[] mRequestPermissions = new String[]{};
    /**
     * Non-null from createWebView until onDestroy sets it back to null.
     */
    private GameWebController gameWebController = null;
    protected WebViewBridge webViewBridge = null;

    /**
     * Needs setContentView first: it finds root_layout in the inflated layout, and if that id or
     * view is missing, root is null and addView throws.
     */
    private void createWebView() {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // 创建WebView控件
        mWebView = new WebView(getApplicationContext());
        mWebView.setLayoutParams(layoutParam);
        FrameLayout root = findViewById(getIdByName("id", "root_layout"));
        root.addView(mWebView);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setVisibility(View.VISIBLE);

        webViewBridge = new WebViewBridge();
        gameWebController = new GameWebController(
                this,
                mWebView,
                webViewBridge
        );
        // The domains come from FLA_GAME_CACHE_DOMAINS meta-data and are handed over before
        // loadGame is called.
        gameWebController.setCacheDomains(getCacheDomains());
        // The URL is FLA_GAME_URL meta-data. It is null if the key is absent, and an empty string
        // if the app has no meta-data at all.
        gameWebController.loadGame(getGameUrl(), "");

        webViewBridge.registerListener(this);
    }

    /**
     * Looks up a resource id by type and name in this app's package at run time; getIdentifier
     * returns 0 when no such resource exists, e.g. for a misspelled layout name.
     */
    protected int getIdByName(String className, String name) {
        String packageName = getPackageName();
        Resources resources = getResources();
        return resources.getIdentifier(name, className, packageName);
    }

    protected int getLayoutId(String name) {
        return getIdByName("layout", name);
    }

    /**
     * Yields an empty string when the package lookup fails or the app has no meta-data bundle,
     * because the exception is caught before value changes. It yields null when the bundle exists
     * but lacks the key.
     */
    public String getStrFromAndroidManifestMetaData(String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
            LogUtil.log(TAG, String.format("getStrFromAndroidManifestMetaData key=%s, value=%s", key, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0 for a missing key, for a value of another type and for a failed lookup, so 0
     * cannot be told apart from a real setting.
     */
    public int getIntFromAndroidManifestMetaData(String key) {
        int value = 0;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(key);
            LogUtil.log(TAG, String.format("getIntFromAndroidManifestMetaData key=%s, value=%d", key, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getGameUrl() {
        return getStrFromAndroidManifestMetaData("FLA_GAME_URL");
    }

    /**
     * Example: "a.com;b.com" gives {"a.com", "b.com"}, "" gives one empty entry, and an absent key
     * gives none.
     */
    public String[] getCacheDomains() {
        String domains = getStrFromAndroidManifestMetaData("FLA_GAME_CACHE_DOMAINS");
        LogUtil.log("FLA_GAME_CACHE_DOMAINS:" + domains);
        return domains == null ? new String[0] : domains.split(";");
    }

    /**
     * Empty here; cmd type getGameChannelId lands here unless a subclass overrides it.
     */
    @Override
    public void getGameChannelId() {
    }

    public String getApplicationName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Returns -1 if package info cannot be read; this is the app's manifest version code,
     * unrelated to getNativeRuntimeVer.
     */
    public int getVersionCode() {
        PackageManager packageManager = this.getPackageManager();
        int version = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    //获取运行时版本号
    public int getNativeRuntimeVer() {
        // Fixed runtime version: _isAppUpdated stores it to detect a change between runs, and
        // goInit compares it with nativeMinSupportRuntimeVer.
        return 1000;
    }

    /**
     * Reapplied in onResume as well as onCreate, since the system can clear these flags while the
     * activity is away.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly without dropping the flags; the
        // LAYOUT_ flags size content as if the bars were absent, so it does not shift when they
        // show.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    protected void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                mRequestPermissions,
                99900001);
    }

    //return value:是否可以继续运行runtime
    private boolean checkCanLoadRuntime() {
        LogUtil.log(TAG, "checkCanLoadRuntime");
        // Starts true and stops at the first permission not granted, so an empty array stays true;
        // e.g. {granted, denied, granted} ends false after two checks.
        boolean hadAllPermissions = true;
        for (int i = 0; i < mRequestPermissions.length; i++) {
            String permission = mRequestPermissions[i];
            hadAllPermissions = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hadAllPermissions) {
                break;
            }
        }
        if (hadAllPermissions) {
            LogUtil.log(TAG, "checkCanLoadRuntime yes");
            //满足所有权限
            LogUtil.log("满足所有权限");
            // Runs synchronously inside onCreate, before super.onCreate and before the WebView
            // exists, so an override must not rely on mWebView or the layout.
            runRuntime();
        } else {
            LogUtil.log(TAG, "checkCanLoadRuntime no");
            // From here only onRequestPermissionsResult follows, and this class's override just
            // calls super, so a later grant does not call runRuntime here.
            requestPermissions();
        }
        return hadAllPermissions;
    }

    /**
     * Example: on a first run with no stored value, the default equals 1000, so it returns false.
     * If 999 is stored and the current value is 1000, it returns true and stores 1000, so the next
     * launch returns false. The current value is written on every call.
     */
    private boolean _isAppUpdated() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("NativeRuntimeVer", MODE_PRIVATE);
        int currentVersionCode = getNativeRuntimeVer(); // 获取当前的 versionCode
        int savedVersionCode = sharedPreferences.getInt("NativeRuntimeVer", currentVersionCode); // 使用当前版本作为默认值
        LogUtil.log(TAG, "savedVersionCode:" + savedVersionCode);
        LogUtil.log(TAG, "currentVersionCode:" + currentVersionCode);
        // 更新保存的 versionCode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("NativeRuntimeVer", currentVersionCode);
        editor.apply(); // 异步保存
        return savedVersionCode != currentVersionCode;
    }

    /**
     * Depth-first: children go before their parent, since File.delete fails on a non-empty
     * directory; a missing path is a no-op.
     */
    private void _deleteRecursive(File file) {
        // 检查文件是否存在
        if (!file.exists()) {
            return;
        }
        LogUtil.log(TAG, "_deleteRecursive:" + file.getPath());
        // 如果是文件夹，则递归删除其子文件夹和文件
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File childFile : files) {
                _deleteRecursive(childFile);
            }
        }
        // 删除当前文件或空文件夹
        file.delete();
    }

    /**
     * Called from onCreate only when _isAppUpdated reports a changed runtime version, before the
     * WebView is created.
     */
    private void _clearAppData() {
        _deleteRecursive(new File(getFilesDir().getAbsolutePath() + File.separator + "RGDir"));
        _deleteRecursive(new File(getFilesDir().getAbsolutePath() + File.separator + "RGDir_temp"));
        _deleteRecursive(new File(getFilesDir().getAbsolutePath() + File.separator + "gamecaches"));
    }

    /**
     * Finds this process by pid in the running-process list and returns its name, or an empty
     * string if none matches.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        //遍历所有应用进程
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
            {
                return info.processName;//返回进程名
            }

        }

        return "";
    }

    /**
     * Empty here; called from checkCanLoadRuntime when all permissions are held and from
     * doHandleMsg for method runRuntime.
     */
    @Override
    public void runRuntime() {

    }

    @Override
    public void showVideoAds(JSONObject data) {
    }

    /**
     * killProcess ends this process right after the start request, so onPause, onDestroy and
     * anything after this call do not run here.
     */
    @Override
    public void restart() {
        Intent intent = new Intent(this, RestartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * overridePendingTransition must follow startActivity; zero ids turn off the open animation.
     */
    public void previewImage(String imageUrl) {
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putExtra("image_url", imageUrl);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Places text on the system clipboard as plain text labelled Label, replacing what was there.
     */
    @Override
    public void copyToClipBoard(String text) {
        // 获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", text);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any view exists: stale cache directories go first,
        // then the permission check may call runRuntime or request permissions.
        if (_isAppUpdated()) {
            _clearAppData();
        }
        checkCanLoadRuntime();
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 隐藏虚拟按键，并且全屏
        FullScreenUtils.setFullScreen(AppActivity.this);
        setContentView(getLayoutId("activity_main"));
        ActivityHelper.setup(AppActivity.this);
        // 隐藏虚拟按键，并且全屏
        hideBottomUIMenu();
        // 保持屏幕常亮
        getWindow().getDecorView().setKeepScreenOn(true);
        // 进行界面初始化操作
        createWebView();
    }

    /**
     * super runs first; nulling the controller lets the null checks in onPause and onResume skip
     * it afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameWebController != null) {
            gameWebController.destroy();
            gameWebController = null;
        }
        isTaskRoot();
    }

    @Override
    public void onGoShare(JSONObject data) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameWebController != null) {
            // Paired with gameWebController.onResume() in onResume. The null check covers calls
            // after onDestroy.
            gameWebController.stopTimer();
        }
    }

    @Override
    public void onReceived(WebViewBridge bridge, String action, JSONObject params) {
        // Heartbeats are dispatched like other actions but kept out of the debug log; dispatch
        // itself uses the method field of params, not action.
        if (!action.equals(WebMessages.heartbeatAction)) {
            LogUtil.log("onReceived request = " + action);
            LogUtil.log("onReceived params = " + params.toString());
        }
        handleMsg(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameWebController != null) {
            gameWebController.onResume();
        }
        hideBottomUIMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Ignores null params and params without a method, and unknown methods do nothing.
     * JSONExceptions from required fields propagate to handleMsg, which prints them; goInit and
     * onLoginRsp catch their own.
     */
    public void doHandleMsg(JSONObject params) throws JSONException {
        if (params == null) return;
        if (!params.has("method")) return;
        String method = params.getString("method");
        LogUtil.log("method:%s", method);
        switch (method) {
            case "goInit":
                try {
                    JSONObject data = params.getJSONObject("data");
                    int nativeMinSupportRuntimeVer = data.getInt("nativeMinSupportRuntimeVer");
                    // Example: a minimum of 1200 with runtime 1000 calls onNeedUpdateNativeRuntime
                    // and skips onGoInit, while 0 or 900 reach onGoInit. A missing field,
                    // including downloadUrl, throws inside the try, is printed, and onGoInit still
                    // runs.
                    if (nativeMinSupportRuntimeVer != 0 && getNativeRuntimeVer() < nativeMinSupportRuntimeVer) {
                        onNeedUpdateNativeRuntime(data.getString("downloadUrl"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onGoInit();
                break;
            case "goSwitchUser":
                onGoSwitchUser();
                break;
            case "goLogin":
                onGoLogin();
                break;
            case "goLogout":
                onGoLogout();
                break;
            case "exitGameDialog":
                onExitGameDialog();
                break;
            case "onFinallyExitGame":
                onFinallyExitGame();
                break;
            case "goPurchase":
                // goPurchase, showTool, goShare and showVideoAds get the whole message, method
                // included, not only its data field.
                onGoPurchase(params);
                break;
            case "cmd":
                // data is read as a string and parsed again, so it must hold JSON object text.
                cmd(new JSONObject(params.getString("data")));
                break;
            case "copyToClipBoard":
                // optString gives an empty string when content is absent, so the clipboard is then
                // set to empty text; openURL treats a missing url the same way.
                copyToClipBoard(params.optString("content"));
                break;
            case "openURL":
                onOpenURL(params.optString("url"));
                break;
            case "showTool":
                onShowTool(params);
                break;
            case "runRuntime":
                runRuntime();
                break;
            case "getChannelName":
                getChannelName();
                break;
            case "goShare":
                onGoShare(params);
                break;
            case "invokeLog":
                // A missing data object throws here and ends the dispatch.
                invokeLog(params.getJSONObject("data"));
                break;
            case "restart":
                restart();
                break;
            case "showVideoAds":
                showVideoAds(params);
                break;
            case "onLoginRsp":
                try {
                    onLoginRsp(params.getJSONObject("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on type; a missing type becomes an empty string and matches no case. A missing
     * url for OpenURL is rethrown as RuntimeException. When the call comes through doHandleMsg,
     * handleMsg prints it, while a direct caller such as NativeHandle code 250 receives it.
     */
    @Override
    public void cmd(JSONObject cmdRsp) {
        if (cmdRsp == null) {
            return;
        }
        String cmdType = cmdRsp.optString("type");
        switch (cmdType) {
            case "ShowKefuImage":
                onOpenKefu();
                break;
            case "OpenURL":
                try {
                    onOpenURL(cmdRsp.getString("url"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
            case "getGameChannelId":
                getGameChannelId();
                break;
        }
    }

    /**
     * Posts dispatch to the UI thread whatever thread calls this, running it at once if already on
     * that thread. Exceptions from doHandleMsg or the callbacks it reaches are printed and
     * swallowed, so one bad message does not stop later ones.
     */
    public void handleMsg(JSONObject params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    doHandleMsg(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reloadGame() {
        // Valid only between createWebView and onDestroy. Otherwise gameWebController is null.
        gameWebController.restartGame();
    }
}
