/*
 * Drives the game through AppActivity and its script under Robolectric against a ChannelServer. It
 * covers consent, init failure, login, real name, payment and exit for XIAOMIChannelInterfaceImpl.
 * Game launches the activity, reads what the script received and finds server records from a
 * starting index. That index is usually a count taken earlier, so records from other tests don't
 * match. MiCommplatform.answerNextLogin and answerNextPay set what the channel SDK answers next.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.impl.xiaomi.XIAOMIChannelInterfaceImpl;
import com.norvavo.pix.AppActivity;
import com.norvavo.pix.Game;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

import channelserver.ChannelServer;

/**
 * The Xiaomi channel through the channel SDK, as AppActivity and the script drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private ChannelServer server;

    @Before
    public void startServer() throws Exception {
        // The ChannelServer whose received records the tests inspect.
        server = Game.server();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as the next dialog or a
        // finish, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static org.json.JSONObject login() throws Exception {
        // Cleared so the wait below can't be satisfied by an earlier login's callback.
        ShadowLog.clear();
        AppActivity.sdkFunctionDispather("sdk_login", null);
        // Waits until the script has received sdkLoginCallback, which follows validation by the
        // channel server.
        Game.await(() -> Game.script("sdkLoginCallback") != null);
        return Game.script("sdkLoginCallback").getJSONObject("param");
    }

    private static Predicate<JSONObject> privacyEvent(String phylum) {
        // Only events whose data is a JSON object with the given PHYLUM match; events with string
        // or empty data are skipped.
        return event -> event.get("data") instanceof JSONObject && phylum.equals(event.getJSONObject("data").getString("PHYLUM"));
    }

    @Test
    public void consentAgreedStartsGame() throws Exception {
        int events = server.received("event").size();
        int reports = server.received("ksyun").size();
        // Set before launch so the activation report can be picked out by deviceId, which
        // KSyun.report reads from ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "agree-device");
        Activity activity = Game.launch().get();
        assertEquals("服务协议和隐私政策", shadowOf(dialog()).getTitle());
        // The script hasn't started while the consent dialog is up, yet the event with PHYLUM 16
        // is already sent.
        assertNull(Game.script("start"));
        Game.received("event", events, privacyEvent("16"));

        click(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(Game.script("start"));
        // The agreement is kept in the userAgreementResult preferences.
        assertTrue(activity.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE).getBoolean("userAgreementResult", false));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        JSONObject report = Game.received("ksyun", reports, r -> "agree-device".equals(r.getString("deviceId")));
        assertEquals("activate", report.getString("event"));
        assertEquals(0, report.getIntValue("amount"));
        assertEquals("2882303761500000000", report.getString("appId"));
        // HMAC-SHA256 gives 32 bytes, which is 64 hex digits.
        assertEquals(64, report.getString("sign").length());
        // On success, failed is absent or false, and optInt reads either as 0.
        assertEquals(0, login().optInt("failed"));
    }

    @Test
    public void consentDeclinedEndsProcess() throws Exception {
        int events = server.received("event").size();
        Game.launch();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Declining kills the process instead of starting the script.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(Game.script("start"));
        assertEquals("cancel_channel_privacy", Game.received("event", events, privacyEvent("17")).getJSONObject("data").getString("ACTION"));
    }

    @Test
    public void configuredConsentSkipsDialog() throws Exception {
        // Builds the channel from a modified copy of the shipped config instead of going through
        // onApplicationCreate, so only privacyAgreement differs.
        JSONObject config = JSON.parseObject(RuntimeEnvironment.getApplication().getAssets().open(BuildPackageInfo.CONFIG_FILE), JSONObject.class);
        config.getJSONObject("extendInfo").put("privacyAgreement", 1);
        BelrevexApplication.buildPackageInfo = new BuildPackageInfo(config);
        BelrevexApplication.channel = new XIAOMIChannelInterfaceImpl(BelrevexApplication.buildPackageInfo);
        Game.launch();
        // With privacyAgreement 1, no dialog appears and the script starts at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(Game.script("start"));
    }

    @Test
    public void missingConfigFailsInit() {
        // System assets lack the config file, so onApplicationCreate leaves channel null and
        // FastSdk.onCreate reports the init failure.
        BelrevexApplication.onApplicationCreate(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        Activity activity = Game.launch().get();
        assertEquals("初始化失败", shadowOf(dialog()).getTitle());
        // The failure dialog can't be dismissed; its only way out is the button that finishes the
        // activity and kills the process.
        assertFalse(shadowOf(dialog()).isCancelable());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginValidatedByChannelServer() throws Exception {
        int events = server.received("event").size();
        Game.consented();
        Game.launch();
        org.json.JSONObject first = login();
        assertEquals(200, first.getInt("productId"));
        assertEquals("xiaomi", first.getString("channel"));
        assertEquals("", first.getString("initStr"));
        // uid is the game-side id from the channel server's validation.
        assertTrue(first.getLong("uid") > 0);
        // A second login keeps uid and channelUid, but the server issues a different token.
        org.json.JSONObject again = login();
        assertEquals(first.getLong("uid"), again.getLong("uid"));
        assertEquals(first.getString("channelUid"), again.getString("channelUid"));
        assertFalse(first.getString("token").equals(again.getString("token")));
        Game.received("event", events, e -> "invoke_channel_login".equals(e.getString("event")));
        // The callback event's data is a string that starts with code:0,.
        assertTrue(Game.received("event", events, e -> "channel_login_callback".equals(e.getString("event")))
                .getString("data").startsWith("code:0,"));
    }

    @Test
    public void failedLoginsReachScript() throws Exception {
        Game.consented();
        Game.launch();
        // The channel SDK's next login answers -102, and the test below repeats this with -12.
        // Both reach the script as failed, and -12 also shows a toast.
        MiCommplatform.getInstance().answerNextLogin(-102);
        assertTrue(login().getBoolean("failed"));
        MiCommplatform.getInstance().answerNextLogin(-12);
        assertTrue(login().getBoolean("failed"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        ShadowLog.clear();
        // For -18006 nothing reaches the script, checked right after the dispatch.
        MiCommplatform.getInstance().answerNextLogin(-18006);
        AppActivity.sdkFunctionDispather("sdk_login", null);
        assertNull(Game.script("sdkLoginCallback"));
        // The channel login succeeds, but validateSid's refusal reaches the script with the
        // server's msg.
        server.refuse("login", true);
        try {
            org.json.JSONObject refused = login();
            assertTrue(refused.getBoolean("failed"));
            assertEquals("login refused", refused.getString("msg"));
        } finally {
            // Reset in finally so a failed assertion doesn't leave logins refused for later tests.
            server.refuse("login", false);
        }
    }

    @Test
    public void realNameFollowsLogin() throws Exception {
        Game.consented();
        Game.launch();
        String channelUid = login().getString("channelUid");
        // Each real-name change is followed by a login before the channel is asked, since the
        // answer follows the login.
        server.setRealName(channelUid, 407, 20);
        login();
        AppActivity.sdkFunctionDispather("sdk_getRealNameAuth", null);
        org.json.JSONObject adult = Game.script("sdkGetRealNameAuthCallBack").getJSONObject("param");
        assertTrue(adult.getBoolean("isAdult"));
        // The age set on the server shows up in the result text.
        assertTrue(adult.getString("result").contains("年龄:20"));
        server.setRealName(channelUid, 408, 15);
        login();
        AppActivity.sdkFunctionDispather("sdk_getRealNameAuth", null);
        assertFalse(Game.script("sdkGetRealNameAuthCallBack").getJSONObject("param").getBoolean("isAdult"));
    }

    @Test
    public void paidOrderReportedToKSyun() throws Exception {
        Game.consented();
        Game.launch();
        int reports = server.received("ksyun").size();
        // The role data from enterServer appears in the channel's pay call as roleId, serverName
        // and balance.
        AppActivity.sdkFunctionDispather("sdk_setUserInfo", "{\"key\":\"enterServer\",\"PHYLUM\":\"p\",\"CLASSFIELD\":\"c\","
                + "\"playerId\":\"r9\",\"playerName\":\"Bo\",\"playerLevel\":\"3\",\"svrId\":\"s2\",\"svrName\":\"S2\","
                + "\"playerGold\":\"7\",\"playerVipLevel\":\"1\"}");
        // Answer 0 lets the payment go through, which triggers the KSyun pay report.
        MiCommplatform.getInstance().answerNextPay(0);
        // The script gives the amount in yuan, 6; the report below receives 600 fen.
        AppActivity.sdkFunctionDispather("sdk_pay", "{\"itemType\":\"gem\",\"amount\":\"6\",\"productId\":\"p6\",\"count\":\"1\",\"orderId\":\"K1\"}");
        JSONObject report = Game.received("ksyun", reports, r -> "pay".equals(r.getString("event")));
        assertEquals(600, report.getIntValue("amount"));
        // Searches all orders from index 0 for a callbackInfo that starts with the orderId K1
        // followed by -----. That order's uuid is what the channel receives as cpOrderId.
        String uuid = Game.received("order", 0, o -> o.getString("callbackInfo").startsWith("K1-----")).getString("uuid");
        List<ShadowLog.LogItem> pays = ShadowLog.getLogsForTag(MiCommplatform.TAG);
        String pay = pays.stream().filter(item -> item.msg.startsWith("miUniPay")).findFirst().get().msg;
        // The channel call gets whole yuan again, 6, and the saved order's uuid in both order
        // fields.
        assertTrue(pay, pay.startsWith("miUniPay cpOrderId=" + uuid + " cpUserInfo=" + uuid + " amount=6 "));
        assertTrue(pay, pay.contains("roleId=r9") && pay.contains("serverName=S2") && pay.contains("balance=7"));
    }

    @Test
    public void payFailures() throws Exception {
        Game.consented();
        Activity activity = Game.launch().get();
        String[] answer = new String[1];
        // Keeps the last answer so the test can wait for it and compare it as text.
        PayCallback callback = new PayCallback() {
            @Override
            public void onSuccess(String msg) {
                answer[0] = "success " + msg;
            }

            @Override
            public void onFail(String msg) {
                answer[0] = "fail " + msg;
            }
        };
        PayParams params = new PayParams();
        params.setItemId("p6");
        params.setAmount(600);
        params.setCount(1);
        params.setCallbackInfo("F1-----com.norvavo.pix");
        // Called straight through FastSdk without a login or role data; the channel SDK's answer
        // arrives as code=-18003.
        FastSdk.pay(activity, params, callback);
        Game.await(() -> answer[0] != null);
        assertEquals("fail code=-18003", answer[0]);

        // Counted after the first pay, so the final count covers only the two later attempts.
        int orders = server.received("order").size();
        answer[0] = null;
        server.refuse("order", true);
        try {
            FastSdk.pay(activity, params, callback);
            Game.await(() -> answer[0] != null);
            assertEquals("fail order refused", answer[0]);
        } finally {
            server.refuse("order", false);
        }
        // The refused order stopped before the channel's payment, so only the first pay logged
        // miUniPay.
        assertEquals(1, ShadowLog.getLogsForTag(MiCommplatform.TAG).stream().filter(item -> item.msg.startsWith("miUniPay")).count());

        // 650 fen is 6.5 yuan. The channel refuses it at once, without saving an order, so onFail
        // has already run when the next line checks.
        params.setAmount(650);
        FastSdk.pay(activity, params, callback);
        assertEquals("fail 金额必须是整元", answer[0]);
        // Only the refused order reached the server; the 650 attempt never did.
        assertEquals(orders + 1, server.received("order").size());
    }

    @Test
    public void exitAsksXiaomiOnlyAfterLogin() throws Exception {
        Game.consented();
        Activity activity = Game.launch().get();
        // Before login, exit only tells the script, and the activity keeps running.
        AppActivity.sdkFunctionDispather("sdk_exit", null);
        assertNotNull(Game.script("sdkExitCallback"));
        assertFalse(activity.isFinishing());
        login();
        // After login, exit finishes the activity, starts the home screen and kills the process.
        AppActivity.sdkFunctionDispather("sdk_exit", null);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
