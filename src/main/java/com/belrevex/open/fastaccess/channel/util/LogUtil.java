/*
 * Sends SDK errors to Android's log under the fastaccess tag, with or without a throwable's stack
 * trace.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

/**
 * SDK 日志, all under one tag.
 */
public class LogUtil {
    public static final String TAG = "fastaccess";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
