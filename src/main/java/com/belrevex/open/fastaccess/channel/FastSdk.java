/*
 * The game's static entry point. Each method forwards to the single channel in
 * BelrevexApplication.channel, whose instance fields carry callbacks between calls. onCreate has
 * to come first: it is the only method that checks for a missing channel, and it hands over
 * initCallback and the activity before starting init. pay and setLoginCallback store their
 * callbacks on the channel, because the answers come later. Lifecycle calls other than onDestroy
 * do nothing.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;

import java.util.Map;

/**
 * The game's entry to the channel that BelrevexApplication made.
 */
public class FastSdk {

    /**
     * Hands the init callback and the activity to the channel and starts its init. Without a
     * channel the init fails at once.
     */
    public static void onCreate(Activity activity, InitCallback initCallback) {
        AbstractChannelInterfaceImpl channel = BelrevexApplication.channel;
        if (channel == null) {
            initCallback.onInitFail("渠道初始化失败");
            return;
        }
        // Set before applicationInit, so an init result reported during that call already finds
        // the callback.
        channel.initCallback = initCallback;
        // Stores the activity as currentContext; onDestroy clears it again.
        channel.onCreate(activity);
        channel.applicationInit(activity);
    }

    public static void setLoginCallback(LoginCallback loginCallback) {
        // Replaces any earlier callback, since the channel holds only one.
        BelrevexApplication.channel.loginCallback = loginCallback;
    }

    public static ChannelInfo getChannelInfo() {
        // buildPackageInfo is null only when the config itself didn't load; it stays set when just
        // the channel class failed.
        return BelrevexApplication.buildPackageInfo.getChannelInfo();
    }

    public static void login(Activity activity, Object obj) {
        BelrevexApplication.channel.login(activity, obj);
    }

    public static void logout(Activity activity, Object obj) {
        BelrevexApplication.channel.logout(activity, obj);
    }

    public static void accountManage(Activity activity, Object obj) {
        // Account management maps to switchAccount, and obj is not passed on.
        BelrevexApplication.channel.switchAccount(activity);
    }

    public static boolean hasAccountManage() {
        return BelrevexApplication.channel.hasAccountManage();
    }

    /**
     * The channel's payCallback keeps the callback for the answer that comes after the order is
     * saved.
     */
    public static void pay(Activity activity, PayParams payParams, PayCallback payCallback) {
        // Stored before pay starts, because saveCallbackInfo reads the field only when the server
        // answers.
        BelrevexApplication.channel.payCallback = payCallback;
        BelrevexApplication.channel.pay(activity, payParams, payCallback);
    }

    public static void setUserExtData(Context context, Map<String, String> extData) {
        // Unless the channel overrides setUserExtData0, this reaches the channel server as a
        // user_ext_data event.
        BelrevexApplication.channel.setUserExtData0(context, extData);
    }

    public static void exit(Activity activity, Object obj, ExitCallback exitCallback) {
        BelrevexApplication.channel.exit(activity, obj, exitCallback);
    }

    public static void getRealNameAuth(Activity activity, RealNameAuthCallBack callBack, boolean showDialog) {
        BelrevexApplication.channel.getRealNameAuth(activity, callBack, showDialog);
    }

    public static boolean hasFunctionCode(int functionCode) {
        return BelrevexApplication.channel.hasFunctionCode(functionCode);
    }

    public static void invokeSpecialFunction(int functionCode, CommonCallback callback) {
        BelrevexApplication.channel.invokeSpecialFunction(functionCode, callback);
    }

    public static void onDestroy(Activity activity) {
        // The base implementation drops the stored context.
        BelrevexApplication.channel.onDestroy(activity);
    }

    // No channel takes the other lifecycle calls, so they end here.
    public static void onResume(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public static void onBackPressed() {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
