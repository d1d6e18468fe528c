/*
 * Shared helpers for the tests: one ChannelServer kept in a static field, the saved consent flag,
 * a Robolectric launch of AppActivity, and two ways to read results. Script messages are read back
 * from log lines under the Cocos2dxLuaJavaBridge tag. Server requests are polled through await,
 * which idles the main looper so that network answers posted to the UI thread get handled.
 * server() must run before received(), which reads the field directly.
 */
package com.norvavo.pix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.BelrevexApplication;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import channelserver.ChannelServer;

/**
 * Test helper: the channel server stand-in, AppActivity as the host launches it, and the messages
 * the script got.
 */
public final class Game {
    /**
     * Static, so every caller shares one server on one port; a second bind to that port would
     * throw.
     */
    private static ChannelServer server;

    /**
     * The channel server stand-in, started once on the address of the shipped config.
     */
    public static ChannelServer server() throws IOException {
        if (server == null) {
            server = ChannelServer.start(BelrevexApplication.getBuildPackageInfo().getServerUrl());
        }
        return server;
    }

    /**
     * Saves the user's consent as an earlier run would have, so the launch skips the dialog.
     */
    public static void consented() {
        // commit writes synchronously, so the flag is already stored when the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE)
                .edit().putBoolean("userAgreementResult", true).commit();
    }

    public static ActivityController<AppActivity> launch() {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * The last message named name that the script got, or null.
     */
    public static JSONObject script(String name) {
        JSONObject found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            try {
                // Parses the text after the first space; with no space, indexOf gives -1 and the
                // whole message is parsed.
                JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
                if (name.equals(message.optString("name"))) {
                    // Keeps overwriting, so the last matching message wins.
                    found = message;
                }
            } catch (JSONException e) {
                throw new AssertionError(item.msg, e);
            }
        }
        return found;
    }

    /**
     * Waits for a request to endpoint of the channel server, after index from, that matches.
     */
    public static com.alibaba.fastjson.JSONObject received(String endpoint, int from,
            Predicate<com.alibaba.fastjson.JSONObject> match) throws Exception {
        // One-element array, because the lambda cannot assign a local variable.
        com.alibaba.fastjson.JSONObject[] found = new com.alibaba.fastjson.JSONObject[1];
        await(() -> {
            List<com.alibaba.fastjson.JSONObject> all = server.received(endpoint);
            // A from larger than the list size makes subList throw.
            found[0] = all.subList(from, all.size()).stream().filter(match).findFirst().orElse(null);
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Runs the UI thread, where answers from the network land, until condition holds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
