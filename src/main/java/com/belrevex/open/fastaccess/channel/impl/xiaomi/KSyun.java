/*
 * Sends one signed report to the report URL from the package config, on its own thread so the
 * caller never waits. report builds the body, signs a |-joined string of the same fields with
 * HMAC-SHA256 under key, and posts it with AbstractChannelInterfaceImpl.post. Any failure is only
 * logged.
 */
package com.belrevex.open.fastaccess.channel.impl.xiaomi;

import android.app.Activity;
import android.provider.Settings;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BelrevexApplication;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 金山云 MMP 上报: activation (amount 0) after consent, payment (amount in fen) after a paid order.
 */
public class KSyun {

    public static void report(Activity activity, String appId, String businessId, String key, int amount) {
        final Map<String, Object> body = new HashMap<String, Object>();
        // The amount alone picks the event: 0 means activation, anything else means payment.
        String event = amount == 0 ? "activate" : "pay";
        // Read from ANDROID_ID, which ChannelTest sets so it can find its report. A null id is
        // sent as null and signed as the text null.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Taken once, so the time sent and the time signed always match.
        long time = System.currentTimeMillis();
        body.put("appId", appId);
        body.put("businessId", businessId);
        body.put("event", event);
        body.put("amount", amount);
        body.put("deviceId", deviceId);
        body.put("time", time);
        new Thread(() -> {
            try {
                // With appId a, businessId b, a 600 fen pay, device d and time 1000, the signed
                // text is a|b|pay|600|d|1000. Changing the field order or the separator changes
                // every sign.
                body.put("sign", sign(appId + "|" + businessId + "|" + event + "|" + amount + "|" + deviceId + "|" + time, key));
                // The URL comes from BelrevexApplication's config, so that config must have
                // loaded.
                AbstractChannelInterfaceImpl.post(BelrevexApplication.getBuildPackageInfo().getReportUrl(), body);
            } catch (Exception e) {
                LogUtil.e("KSyun " + event + " report failed", e);
            }
        }).start();
    }

    /**
     * HMAC-SHA256 of content with the business key, in hex.
     */
    private static String sign(String content, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
            // A negative byte such as -1 is formatted as ff, so the 32 bytes always give 64 hex
            // digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
