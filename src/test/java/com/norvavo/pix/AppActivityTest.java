/*
 * Drives AppActivity through its static dispatcher sdkFunctionDispather and checks each result in
 * four places: the value a tag returns, the messages the script got (read back from the bridge log
 * by Game.script), the requests the channel server recorded per endpoint, and Robolectric's
 * shadows (toasts, started intents, logs, dialogs). Before each test, launch gets the shared
 * ChannelServer, saves consent and builds a fresh AppActivity. The server lives in a static field
 * of Game, so its request lists can still hold requests from earlier tests. For that reason the
 * server checks pick requests by a unique order id or count only from the index reached before the
 * test's own calls.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.norvavo.pix.sdk.NSSplashDialog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import channelserver.ChannelServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ChannelServer server;
    /**
     * Replaced before every test; the controller is kept so a test can drive later lifecycle steps
     * itself, as destroyReachesXiaomi does.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        // The order matters: the server must listen before the launch sends its first requests,
        // and consent must be saved before setup reads it, or a privacy dialog would show
        // (launchWithSavedConsentSendsStart asserts there is none).
        server = Game.server();
        Game.consented();
        controller = Game.launch();
        activity = controller.get();
    }

    private static String dispatch(String tag, String arg) {
        // The tag picks the action and arg is JSON text or null; the string returned is the tag's
        // direct answer, while callbacks to the script go through the bridge log.
        return AppActivity.sdkFunctionDispather(tag, arg);
    }

    /**
     * The data of the first event after index from whose data has key set to value.
     */
    private static JSONObject event(int from, String key, String value) throws Exception {
        // The instanceof check skips events whose data is not a JSON object instead of failing on
        // getJSONObject; Game.received keeps polling until one matches or its 10-second timeout
        // fails the test.
        return Game.received("event", from, e -> e.get("data") instanceof JSONObject
                && value.equals(e.getJSONObject("data").getString(key))).getJSONObject("data");
    }

    private static JSONObject order(String orderId) throws Exception {
        // callbackInfo is the order id, five dashes and the package, e.g. N1-----com.norvavo.pix,
        // so the dashes in the prefix keep N1 from matching an order N10. Search starts at 0
        // because every order id is used once.
        return Game.received("order", 0, o -> o.getString("callbackInfo").startsWith(orderId + "-----"));
    }

    @Test
    public void launchWithSavedConsentSendsStart() throws Exception {
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(AppActivity.localImageView.getParent() instanceof ViewGroup);
        assertNotNull(AppActivity.localImageView.getDrawable());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Game.script parses with org.json, hence the fully qualified type beside the fastjson
        // JSONObject this class imports.
        org.json.JSONObject start = Game.script("start").getJSONObject("param");
        assertEquals("sxinfo", start.getString("verFrom"));
        assertEquals("belrevex-site", start.getString("site_type"));
        assertFalse(start.getBoolean("simulator"));
        assertEquals("xiaomi", start.getString("sdk_channel"));
        assertEquals("mi", start.getString("sdk_bi_channel"));
        assertEquals("200", start.getString("sdk_gameid"));
        assertEquals("小米", start.getString("sdk_channel_name"));
        assertFalse(start.has("safeArea"));
    }

    @Test
    public void notchedScreenAddsSafeArea() throws Exception {
        // An 80-pixel cutout across the top; the test expects that inset to appear as safeArea
        // width 80 with height 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(0, 0, 100, 80), null, null));
        // A second launch is needed because the one in launch ran before the cutout was set;
        // Game.script returns the last start message, which is this one.
        Game.launch();
        org.json.JSONObject safeArea = Game.script("start").getJSONObject("param").getJSONObject("safeArea");
        assertEquals(80, safeArea.getInt("width"));
        assertEquals(0, safeArea.getInt("height"));
    }

    @Test
    public void standbyRemovesSplashOnce() {
        // Taken before standby, because standby sets the static field to null and the frame could
        // no longer be found.
        ViewGroup frame = (ViewGroup) AppActivity.localImageView.getParent();
        assertEquals("ok", dispatch("sdk_standby", null));
        assertNull(AppActivity.localImageView);
        assertEquals(0, frame.getChildCount());
        // A second standby must not throw; with the field already null it only logs removeNull,
        // checked as the last PIX log line.
        dispatch("sdk_standby", null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PIX");
        assertEquals("removeNull", logs.get(logs.size() - 1).msg);

        NSSplashDialog dialog = new NSSplashDialog(activity);
        dialog.show();
        // The splash image is set as the background of the first child of the content view.
        assertNotNull(((ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getBackground());
        dialog.onBackPressed();
        // A back press is ignored, so the splash cannot be dismissed by the user.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void scriptQueriesHaveFixedAnswers() {
        assertEquals("https://web.example", dispatch("__safeUrl", null));
        assertEquals("imt", dispatch("__ver", null));
        assertEquals("belrevex-site", dispatch("sdk_siteType", null));
        assertEquals("imt", dispatch("sdk_startupOrder", null));
        assertEquals("ok", dispatch("__luaOk", null));
        // An unknown tag still answers ok rather than null or an exception.
        assertEquals("ok", dispatch("sdk_unknown", null));
    }

    @Test
    public void logoutAndAccountManage() throws Exception {
        dispatch("sdk_logout", null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("小米平台不支持注销功能"));
        dispatch("sdk_accountManage", null);
        // Both logout and account management only show a toast here, so two toasts in total.
        assertEquals(2, ShadowToast.shownToastCount());
        // The cb value from the argument comes back unchanged in the reply (7 in, 7 out), which
        // lets the script match the answer to its request.
        dispatch("sdk_hasAccountManage", "{\"cb\":7}");
        org.json.JSONObject reply = Game.script("sdkHasAccountManageCallback");
        assertEquals(7, reply.getInt("cb"));
        assertFalse(reply.getJSONObject("param").getBoolean("has"));
    }

    @Test
    public void payBuildsItemNameAndOrder() throws Exception {
        // Every order uses amount 6 and count 2; only tp and the disable flags change, and they
        // select how itemName is built.
        String pay = "{\"itemType\":\"钻石\",\"amount\":\"6\",\"productId\":\"p6\",\"count\":\"2\",\"orderId\":\"%s\"%s}";
        dispatch("sdk_pay", String.format(pay, "N1", ""));
        dispatch("sdk_pay", String.format(pay, "N2", ",\"tp\":\"rw\""));
        dispatch("sdk_pay", String.format(pay, "N3", ",\"tp\":\"pkg\""));
        dispatch("sdk_pay", String.format(pay, "N4", ",\"tp\":\"gift\""));
        dispatch("sdk_pay", String.format(pay, "N5", ",\"disableJavaName\":1"));
        dispatch("sdk_pay", String.format(pay, "N6", ",\"disablePid\":\"yes\""));
        // A non-numeric amount sends no order at all for N7, which the loop at the end checks.
        dispatch("sdk_pay", "{\"itemType\":\"钻石\",\"amount\":\"six\",\"productId\":\"p6\",\"count\":\"1\",\"orderId\":\"N7\"}");
        JSONObject first = order("N1");
        assertEquals("6元内购", first.getString("itemName"));
        // The amount is sent multiplied by 100: 6 becomes 600.
        assertEquals(600, first.getIntValue("amount"));
        assertEquals(2, first.getIntValue("count"));
        assertEquals("p6", first.getString("itemId"));
        assertEquals("N1-----com.norvavo.pix", first.getString("callbackInfo"));
        assertEquals("6元特权卡", order("N2").getString("itemName"));
        assertEquals("6元礼包", order("N3").getString("itemName"));
        // With tp gift, or with disableJavaName or disablePid present (whatever their value),
        // itemName is the plain itemType.
        assertEquals("钻石", order("N4").getString("itemName"));
        assertEquals("钻石", order("N5").getString("itemName"));
        assertEquals("钻石", order("N6").getString("itemName"));
        // Scans all recorded orders directly, since order("N7") would only wait until the timeout
        // for a request that never comes.
        for (JSONObject order : server.received("order")) {
            assertFalse(order.getString("callbackInfo").startsWith("N7-----"));
        }
    }

    @Test
    public void setUserInfoMapsKeysAndSubmitsRole() throws Exception {
        // Counted before dispatching, so event() ignores events already recorded by the launch or
        // by earlier tests.
        int from = server.received("event").size();
        String role = "{\"key\":\"%s\",\"PHYLUM\":\"p\",\"CLASSFIELD\":\"c\",\"playerId\":\"%s\",\"playerName\":\"Ann\","
                + "\"playerLevel\":\"5\",\"svrId\":\"s1\",\"svrName\":\"S1\",\"playerGold\":\"90\",\"playerVipLevel\":\"2\"}";
        dispatch("sdk_setUserInfo", String.format(role, "enterServer", "r1"));
        dispatch("sdk_setUserInfo", String.format(role, "levelUp", "r2"));
        dispatch("sdk_setUserInfo", String.format(role, "createRole", "r3"));
        dispatch("sdk_setUserInfo", String.format(role, "quit", "r4"));
        // levelUp with only a player id must send no event for r5, checked by the loop below.
        dispatch("sdk_setUserInfo", "{\"key\":\"levelUp\",\"playerId\":\"r5\"}");
        dispatch("sdk_setUserInfo", "{\"key\":\"hotupdate\",\"CLASSFIELD\":\"v2\",\"playerId\":\"r6\"}");
        JSONObject entered = event(from, "ROLE_ID", "r1");
        // enterServer maps to ACTION 1, levelUp to 2 and createRole to 3; any other key, such as
        // quit, is sent unchanged as ACTION, and playerGold is sent as BALANCE.
        assertEquals("1", entered.getString("ACTION"));
        assertEquals("90", entered.getString("BALANCE"));
        assertEquals("2", event(from, "ROLE_ID", "r2").getString("ACTION"));
        assertEquals("3", event(from, "ROLE_ID", "r3").getString("ACTION"));
        assertEquals("quit", event(from, "ROLE_ID", "r4").getString("ACTION"));
        // Found by ACTION, because the hotupdate key itself becomes the action.
        JSONObject hotupdate = event(from, "ACTION", "hotupdate");
        // hotupdate sends only three fields, and a missing PHYLUM arrives as an empty string
        // rather than being left out.
        assertEquals(3, hotupdate.size());
        assertEquals("", hotupdate.getString("PHYLUM"));
        assertEquals("v2", hotupdate.getString("CLASSFIELD"));
        for (JSONObject event : server.received("event")) {
            assertFalse(event.get("data") instanceof JSONObject && "r5".equals(event.getJSONObject("data").getString("ROLE_ID")));
        }
        // The submitted role data repeats svrId and svrName as the zone id and zone name.
        assertTrue(ShadowLog.getLogsForTag(MiCommplatform.TAG).stream().anyMatch(item -> item.msg.equals(
                "submitRoleData level=5 roleId=r1 roleName=Ann serverId=s1 serverName=S1 zoneId=s1 zoneName=S1")));
    }

    @Test
    public void directExitLeavesToHome() {
        dispatch("sdk_directExit", null);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // ShadowProcess only records the kill, so the test process keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void getChannelAnswersChannel() throws Exception {
        dispatch("sdk_getChannel", null);
        assertEquals("xiaomi", Game.script("sdkGetChannelCallback").getJSONObject("param").getString("channel"));
    }

    @Test
    public void realNameWithoutLoginIsNotVerified() throws Exception {
        // Without a login, the status is reported as not adult.
        dispatch("sdk_getRealNameAuth", null);
        org.json.JSONObject param = Game.script("sdkGetRealNameAuthCallBack").getJSONObject("param");
        assertFalse(param.getBoolean("isAdult"));
        assertEquals("未实名:用户未实名认证", param.getString("result"));
        dispatch("sdk_realName", "{\"param\":[\"2\"]}");
        dispatch("sdk_realName", "{\"param\":[\"3\"]}");
        // sdk_realName with param 2 or 3 sends no sdkRealNameCallback to the script.
        assertNull(Game.script("sdkRealNameCallback"));
    }

    @Test
    public void deviceInfo() throws Exception {
        // Without READ_PHONE_STATE the IMEI is an empty string, both as the return value and in
        // the callback.
        assertEquals("", dispatch("sdk_getIMEI", null));
        assertEquals("", Game.script("sdkGetIMEICallback").getJSONObject("param").getString("result"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", dispatch("sdk_getIMEI", null));

        assertEquals("1.0", AppActivity.getVersion());
        assertEquals("1", AppActivity.getBuild());
        String id = AppActivity.getUUID();
        // getUUID stores its value under identity in the default preferences, which is where later
        // calls can find it again.
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(activity).getString("identity", null));
        assertEquals("com.norvavo.pix", AppActivity.getAppName());
        assertNotEquals("NO_CONNECTION", AppActivity.getNetWorkType());
        // With no active network, getNetWorkType answers NO_CONNECTION.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("NO_CONNECTION", AppActivity.getNetWorkType());
    }

    @Test
    public void clipboardCopiesAndReadsText() {
        assertEquals("ok", AppActivity.copy("abc"));
        assertEquals("abc", AppActivity.getclipbrd(""));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://x/1")));
        // A clip that holds only a URI reads back as an empty string.
        assertEquals("", AppActivity.getclipbrd(""));
    }

    @Test
    public void openUrlViewsTheUrl() {
        // Drains every intent queued so far, so the next getNextStartedActivity returns only what
        // openUrl starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops what the launch started (the permission request)
        }
        dispatch("openUrl", "{\"param\":[\"https://example.com/a\"]}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        // Text that is not JSON starts nothing and throws nothing.
        dispatch("openUrl", "not json");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppActivity.openUrl("https://example.com/b");
        assertEquals("https://example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void permissionsAskedAndClipboardRetried() {
        // Grants everything except READ_PHONE_STATE and REQUEST_INSTALL_PACKAGES, so request()
        // asks for exactly those two, in that order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_LOGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.request();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED;
        AppActivity.g_copytext = "again";
        // Request code 1 retries copying g_copytext to the clipboard.
        activity.onRequestPermissionsResult(1, new String[]{"clipboard"}, new int[]{granted});
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("again", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "read"));
        // Request code 2 retries reading the clipboard into g_brdtext.
        activity.onRequestPermissionsResult(2, new String[]{"clipboard"}, new int[]{granted});
        assertEquals("read", AppActivity.g_brdtext);
    }

    @Test
    public void destroyReachesXiaomi() {
        controller.pause().stop().destroy();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MiCommplatform.TAG);
        // onMainActivityDestory must be the last call logged by MiCommplatform after the activity
        // is destroyed.
        assertEquals("onMainActivityDestory", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void notificationAndServiceTagsAnswerOk() {
        for (String tag : new String[]{"sdk_pushNotification", "sdk_removeNotification", "sdk_removeAllNotification",
                "sdk_startService", "sdk_stopService"}) {
            // Each of these tags answers ok, even when given an empty object.
            assertEquals("ok", dispatch(tag, "{}"));
        }
    }
}
