/*
 * Robolectric tests of the channel SDK glue behind MainActivity: init and login replies, the
 * runtime-version gate, account change, purchases, tracking of pending orders, role data by type
 * and the proxy channel's extra queries. Results are read both from the scripts AppDriver records
 * and from log lines written under the PoolSdk and GKSdkManager tags, which logs() filters by
 * prefix. Billing success is a static switch on GKSdkManager, so it is reset after each test.
 */
package com.veltevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.appsdk.nativesdk.floatboll.GKInnerSdk;
import com.appsdk.nativesdk.floatboll.GKSdkManager;
import com.sybevio.app.sdk.PoolProxyChannel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * Purchase message template whose %s is the item price; "6" gives a paid order and an empty
     * price a refused one.
     */
    private static final String PURCHASE = "{\"method\":\"goPurchase\",\"itemPrice\":\"%s\",\"serverId\":\"s1\",\"serverName\":\"一服\","
            + "\"playerId\":\"r1\",\"name\":\"勇者\",\"level\":\"10\",\"itemId\":101,\"itemName\":\"60钻\",\"orderId\":\"g-1\"}";

    /**
     * The billing switch is static and would outlive this test, so it is turned off after every
     * test.
     */
    @After
    public void billingUnpaid() {
        GKSdkManager.setPaymentsSucceed(false);
    }

    /**
     * Messages under the tag that start with prefix, prefix cut off, in log order.
     */
    private static List<String> logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
                .map(m -> m.substring(prefix.length())).collect(Collectors.toList());
    }

    /**
     * Builds an invokeLog message carrying one role; type selects the channel action and
     * roleCreateDt is in seconds.
     */
    private static String role(String type, String roleCreateDt) {
        return "{\"method\":\"invokeLog\",\"data\":{\"type\":\"" + type + "\",\"data\":{\"role_id\":\"r1\",\"role_level\":\"3\","
                + "\"role_name\":\"勇者\",\"sid\":\"s1\",\"s_name\":\"一服\",\"roleCreateDt\":\"" + roleCreateDt + "\","
                + "\"role_fightCap\":\"900\",\"vip_level\":\"1\",\"extra\":{\"level\":\"2\",\"name\":\"2-1\"}}}}";
    }

    /** Pays for one item with billing set to succeed; gives the order id. */
    private static String paidOrder(AppDriver driver) {
        GKSdkManager.setPaymentsSucceed(true);
        driver.send("native", String.format(PURCHASE, "6"));
        // PoolPayResult lines pile up over the test, so the last one holds this purchase's order
        // id.
        List<String> paid = logs("PoolSdk", "PoolPayResult:");
        return paid.get(paid.size() - 1);
    }

    @Test
    public void goInitBeforeSdkInitRepliesInitCbOnceBothAreDone() {
        // Built without start(), so the SDK's own init is still pending when goInit arrives; the
        // reply must wait for both and come only once.
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.send("native", "{\"method\":\"goInit\",\"data\":{\"nativeMinSupportRuntimeVer\":1000}}");
        // Exactly one init callback, code 11 with message agree, must be logged.
        assertEquals(List.of("11msg:agree"), logs("PoolSdk", "callback: code:"));
        assertEquals(List.of("on_initCB 0 {\"method\":\"initCB\"}"), driver.scripts);
    }

    @Test
    public void goInitAboveRuntimeVersionAsksToUpdateInstead() {
        AppDriver driver = AppDriver.start();
        // 1001 is above the app's runtime version 1000, so no initCB is sent and a dialog offers
        // the download instead.
        driver.send("native", "{\"method\":\"goInit\",\"data\":{\"nativeMinSupportRuntimeVer\":1001,\"downloadUrl\":\"https://example.org/apk\"}}");
        assertTrue(driver.scripts.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏版本过低，请重新下载", shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's button must open the downloadUrl in a view intent once the work is
        // settled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/apk", view.getDataString());
    }

    @Test
    public void loginAskedBeforeInitIsAnsweredWithLoginCb() throws Exception {
        // Before init is done, login, switch user and logout must still each get a reply, three
        // scripts in all.
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.send("native", "{\"method\":\"goLogin\"}");
        driver.send("native", "{\"method\":\"goSwitchUser\"}");
        driver.send("native", "{\"method\":\"goLogout\"}");
        assertEquals(3, driver.scripts.size());
        JSONObject reply = new JSONObject(driver.scripts.get(0).substring("on_loginCB 0 ".length()));
        JSONObject params = reply.getJSONObject("params");
        // s_uid must equal the open_id stored in the info1 preferences; the timestamp must have 10
        // digits and serverSign 32 lowercase hex characters.
        long openId = driver.activity.getSharedPreferences("info1", 0).getLong("open_id", 0);
        assertEquals(String.valueOf(openId), params.getString("s_uid"));
        assertEquals("", params.getString("verify_token"));
        JSONObject php = params.getJSONObject("ext").getJSONObject("ext_php_login");
        assertEquals("0", php.getString("userType"));
        assertTrue(php.getString("timestamp").matches("\\d{10}"));
        assertTrue(php.getString("serverSign").matches("[0-9a-f]{32}"));
    }

    @Test
    public void accountChangeReloadsTheGamePage() {
        AppDriver driver = AppDriver.start();
        driver.send("native", "{\"method\":\"goLogin\"}");
        // Blanking the page first shows that the account-change event itself reloads the game URL
        // with a new query.
        driver.webView().loadUrl("about:blank");
        GKSdkManager.dispatch(GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE, null);
        assertTrue(shadowOf(driver.webView()).getLastLoadedUrl().startsWith("http://localhost:7456/web-mobile/index.html?"));
    }

    @Test
    public void purchasePaidRepliesBuyCbAndRefusedOrderIsNotPaid() {
        AppDriver driver = AppDriver.start();
        driver.send("native", "{\"method\":\"goLogin\"}");
        // The login reply is dropped so that only the purchase reply is compared.
        driver.scripts.clear();
        String orderId = paidOrder(driver);
        assertEquals(List.of("on_buyCB 0 {\"method\":\"buyCB\",\"params\":{\"payResult\":0}}"), driver.scripts);
        // The billing call carries the order id, product 101 and the amount 6 taken from the
        // price.
        assertEquals(1, logs("GKSdkManager", "payV2 order=" + orderId + " product=101 amount=6").size());

        // An empty price must produce neither a buyCB nor a second payV2, so both counts stay at
        // one.
        driver.send("native", String.format(PURCHASE, ""));
        assertEquals(1, driver.scripts.size());
        assertEquals(1, logs("GKSdkManager", "payV2").size());
    }

    @Test
    public void paidOrdersFoundByPendingQueryAreTrackedOnce() {
        AppDriver driver = AppDriver.start();
        // The first StartGameLogic may already track orders, so the count is taken after it; the
        // two later ones must add exactly one event, for the new order with revenue 6.
        driver.send("native", role("StartGameLogic", "1"));
        int before = logs("PoolSdk", "trackEvent af_purchase").size();
        String orderId = paidOrder(driver);
        driver.send("native", role("StartGameLogic", "1"));
        driver.send("native", role("StartGameLogic", "1"));
        List<String> tracked = logs("PoolSdk", "trackEvent af_purchase ");
        assertEquals(before + 1, tracked.size());
        String event = tracked.get(before);
        assertTrue(event, event.contains("af_content_id=" + orderId) && event.contains("af_revenue=6"));
    }

    @Test
    public void roleDataReachesTheChannelByType() {
        AppDriver driver = AppDriver.start();
        for (String type : new String[]{"SelectServer", "CreateRole", "RoleUpLevel", "StartGameLogic", "PlayerRename", "HangupPass"}) {
            driver.send("native", role(type, "1600000000"));
        }
        driver.send("native", "{\"method\":\"invokeLog\",\"data\":{\"type\":\"RoleUpLevel\",\"data\":{\"role_id\":\"r2\"}}}");
        driver.send("native", "{\"method\":\"invokeLog\",\"data\":{\"type\":\"CreateRole\"}}");
        driver.send("native", "{\"method\":\"invokeLog\",\"data\":{\"data\":{}}}");
        List<String> roles = logs("GKSdkManager", "submitRoleData ");
        // Four submitRoleData lines: create, update and enter from the loop, then an update from
        // the sparse RoleUpLevel; the message with no data and the one with no type add none.
        assertEquals(4, roles.size());
        // create_time turns seconds into milliseconds: 1600000000 becomes 1600000000000.
        assertTrue(roles.get(0), roles.get(0).startsWith("{\"action_type\":\"create\",\"create_time\":\"1600000000000\""));
        assertTrue(roles.get(1).startsWith("{\"action_type\":\"update\""));
        assertTrue(roles.get(2).startsWith("{\"action_type\":\"enter\""));
        // A role without roleCreateDt gets create_time 0.
        assertTrue(roles.get(3), roles.get(3).startsWith("{\"action_type\":\"update\",\"create_time\":\"0\""));
        assertEquals(1, logs("GKSdkManager", "updateRoleInfo ").size());
    }

    @Test
    public void channelExtrasAnswerThroughTheCallback() {
        AppDriver driver = AppDriver.start();
        String orderId = paidOrder(driver);
        // Three extra channel calls answer through the SDK callback log rather than a return
        // value.
        PoolProxyChannel channel = PoolProxyChannel.getInstance();
        channel.getBindPhoneState(null);
        channel.queryPurchaseProducts("");
        channel.consumePurchaseProducts("{\"consume\":[{\"id\":\"" + orderId + "\"},{\"id\":\"no-such-order\"}]}");
        List<String> codes = new ArrayList<>();
        // initChannelSDK2 must report code 11 with success to its own listener exactly once.
        channel.initChannelSDK2(driver.activity, (code, msg) -> codes.add(code + " " + msg));
        driver.settle();

        // Entries 1 to 4 follow the call order: bind-phone state, pending purchases containing the
        // paid order, then the consume answer split into the known order and the unknown id.
        List<String> callbacks = logs("PoolSdk", "callback: code:");
        assertEquals("1112msg:{\"state\":0}", callbacks.get(1));
        assertTrue(callbacks.get(2), callbacks.get(2).startsWith("1701msg:[") && callbacks.get(2).contains("\"id\":\"" + orderId + "\""));
        assertEquals("1721msg:[{\"id\":\"" + orderId + "\"}]", callbacks.get(3));
        assertEquals("1731msg:[{\"id\":\"no-such-order\"}]", callbacks.get(4));
        assertEquals(List.of("11 success"), codes);
    }
}
