/*
 * Builds the process-wide BuildPackageInfo and channel once, at application start, from the config
 * in assets. Both live in static fields that FastSdk reads on every call. The channel class is
 * looked up by name and made by reflection. Any failure leaves channel null, and FastSdk.onCreate
 * turns that into an init failure.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.res.Configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.InputStream;

/**
 * The application's hooks into the SDK. onApplicationCreate reads the package config and makes the
 * channel that it names; FastSdk then works with that channel.
 */
public class BelrevexApplication {
    static BuildPackageInfo buildPackageInfo;
    /**
     * Null when the config is missing or unreadable or the channel can't be made; FastSdk.onCreate
     * then reports an init failure.
     */
    static AbstractChannelInterfaceImpl channel;

    public static void onApplicationCreate(Context application) {
        // Cleared first, so a failed rerun leaves no channel from an earlier config.
        buildPackageInfo = null;
        channel = null;
        try (InputStream in = application.getAssets().open(BuildPackageInfo.CONFIG_FILE)) {
            buildPackageInfo = new BuildPackageInfo(JSON.parseObject(in, JSONObject.class));
            // The named class must extend AbstractChannelInterfaceImpl and have a public
            // BuildPackageInfo constructor; a wrong type or a missing class ends in the catch.
            // When only this step fails, buildPackageInfo stays set.
            channel = (AbstractChannelInterfaceImpl) Class.forName(buildPackageInfo.getChannelClass())
                    .getConstructor(BuildPackageInfo.class).newInstance(buildPackageInfo);
        } catch (Exception e) {
            LogUtil.e("渠道配置 " + BuildPackageInfo.CONFIG_FILE + " 无法使用", e);
        }
    }

    /**
     * Null when the config couldn't be read.
     */
    public static BuildPackageInfo getBuildPackageInfo() {
        return buildPackageInfo;
    }

    // No channel takes these application calls, so they end here.
    public static void onApplicationTerminate(Context application) {
    }

    public static void attachBaseContext(Context application, Context base) {
    }

    public static void onConfigurationChanged(Context application, Configuration newConfig) {
    }
}
