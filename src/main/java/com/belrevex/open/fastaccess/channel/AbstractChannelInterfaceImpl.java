/*
 * Gives every channel implementation its shared state: the callbacks and context that FastSdk
 * passes in, and the channel account of the last login. It also handles all JSON traffic to the
 * channel server. validateSid, saveCallbackInfo and the event senders each build a body from
 * serverFields and hand it to send. send posts the body through post on a new thread and delivers
 * the outcome on the main looper. saveCallbackInfo moves the payment on to the subclass's
 * onSaveCallbackInfoSuccess only after the server accepts the order. Events need no answer, and a
 * failed one is only logged.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * What every channel shares: the callbacks FastSdk hands in, the channel account of the current
 * login, and the channel server's session validation, order saving and event reports.
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {
    protected final BuildPackageInfo buildPackageInfo;
    /**
     * FastSdk.onCreate sets this before it calls applicationInit, so a subclass can report its
     * init result through it.
     */
    protected InitCallback initCallback;
    /**
     * Set through FastSdk.setLoginCallback and null until the game sets it.
     */
    protected LoginCallback loginCallback;
    /**
     * FastSdk.pay sets this just before each pay call. saveCallbackInfo reads it only when the
     * server answers, so a refusal goes to the callback of the latest pay.
     */
    protected PayCallback payCallback;
    protected Context currentContext;
    /**
     * validateSid sends channelUid and sessionId, so a subclass fills them from its channel login
     * before calling it.
     */
    protected String channelUid;
    protected String sessionId;
    protected String nickName;

    /**
     * Bound to the main looper, so every answer from send, and with it every ILoginResponse and
     * payCallback call made here, runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        this.buildPackageInfo = buildPackageInfo;
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    @Override
    public void onCreate(Context activity) {
        // Kept until onDestroy clears it; subclasses read it through getCurrentContext.
        currentContext = activity;
    }

    @Override
    public void onDestroy(Context context) {
        currentContext = null;
    }

    /**
     * Has the channel server check the channel account and session of the last channel login.
     */
    protected void validateSid(Context context, final ILoginResponse response) {
        // Each call gets a new map that already holds channel and productId; the account fields go
        // on top.
        Map<String, Object> body = serverFields();
        body.put("channelUid", channelUid);
        body.put("sessionId", sessionId);
        send("login", body, (answer, error) -> {
            // A null answer means a refusal or a network failure. error then holds the server's
            // msg or the text of the network error.
            if (answer == null) {
                response.fail(error);
                return;
            }
            // The server's data object supplies the game-side uid and accessToken, which travel
            // with the channel account and the extendInfo object, passed as a Map.
            JSONObject data = answer.getJSONObject("data");
            response.success(new UserLoginResponse(data.getLong("uid"), data.getString("accessToken"),
                    data.getString("channel"), data.getString("channelUid"), data.getJSONObject("extendInfo")));
        });
    }

    /**
     * Saves the order on the channel server before the channel's payment starts.
     */
    protected void saveCallbackInfo(final Context context, final String uuid, final PayParams params) {
        Map<String, Object> body = serverFields();
        body.put("uuid", uuid);
        body.put("itemId", params.getItemId());
        body.put("itemName", params.getItemName());
        body.put("amount", params.getAmount());
        body.put("count", params.getCount());
        body.put("callbackInfo", params.getCallbackInfo());
        // The channel's payment starts only after the server has stored the order, so a refusal
        // means the payment never begins.
        send("order", body, (answer, error) -> {
            if (answer == null) {
                payCallback.onFail(error);
            } else {
                onSaveCallbackInfoSuccess(context, uuid, params);
            }
        });
    }

    /**
     * The order is saved: the channel starts its payment.
     */
    protected abstract void onSaveCallbackInfoSuccess(Context context, String uuid, PayParams parameters);

    protected void setUserExtData0(Context context, Map<String, String> params) {
        // The map goes out as the event's data, so the server receives it as a JSON object.
        sendEvent("user_ext_data", params);
    }

    protected void sendInvokeChannelLogin() {
        // This event carries null data, which fastjson leaves out of the JSON by default.
        sendEvent("invoke_channel_login", null);
    }

    protected void sendLoginCallbck(String msg) {
        sendEvent("channel_login_callback", msg);
    }

    @Override
    public void getRealNameAuth(Activity activity, RealNameAuthCallBack realNameAuthCallBack, boolean showDialog) {
        // The default for channels without a real-name system; a channel that has one overrides
        // this.
        realNameAuthCallBack.notSupport();
    }

    @Override
    public boolean hasAccountManage() {
        // These defaults offer no extra features. invokeSpecialFunction echoes functionCode back
        // with false and no arguments.
        return false;
    }

    @Override
    public boolean hasFunctionCode(int functionCode) {
        return false;
    }

    @Override
    public void invokeSpecialFunction(int functionCode, CommonCallback callback) {
        callback.process(functionCode, false);
    }

    private Map<String, Object> serverFields() {
        // A new map per request, because send's thread still reads it after the caller has
        // returned.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("channel", buildPackageInfo.getChannelInfo().getChannel());
        body.put("productId", buildPackageInfo.getChannelInfo().getProductId());
        return body;
    }

    private void sendEvent(final String event, Object data) {
        Map<String, Object> body = serverFields();
        // Only events carry the BI fields; login and order bodies stop at channel and productId.
        body.put("biChannel", buildPackageInfo.getChannelInfo().getBiChannel());
        body.put("biGameId", buildPackageInfo.getChannelInfo().getBiGameId());
        body.put("event", event);
        body.put("data", data);
        send("event", body, (answer, error) -> {
            if (answer == null) {
                LogUtil.e("event " + event + " not reported: " + error);
            }
        });
    }

    /**
     * Posts body to an endpoint of the channel server off the UI thread. On the UI thread, answer
     * then gets the server's reply when its code is 0, else null and the message of the refusal or
     * of the network error.
     */
    private void send(final String endpoint, final Map<String, Object> body, final BiConsumer<JSONObject, String> answer) {
        // One thread per request. Nothing limits or orders these threads, so answers can arrive in
        // any order.
        new Thread(() -> {
            JSONObject reply;
            try {
                // The endpoint name is appended as is, so serverUrl must end with its separator: a
                // base ending in /api/ gives /api/login.
                reply = post(buildPackageInfo.getServerUrl() + endpoint, body);
            } catch (Exception e) {
                LogUtil.e(endpoint + " failed", e);
                // Any failure, including an HTTP error status that makes getInputStream throw,
                // becomes a local reply with code -1, so it travels the same answer path.
                reply = new JSONObject();
                reply.put("code", -1);
                reply.put("msg", "网络错误: " + e);
            }
            // The lambda needs an effectively final reference, and reply is not one because the
            // catch assigns it.
            final JSONObject result = reply;
            // Only code 0 passes the reply on, and getIntValue also reads a missing code as 0. msg
            // goes along either way and is null when the reply has none.
            mainHandler.post(() -> answer.accept(result.getIntValue("code") == 0 ? result : null, result.getString("msg")));
        }).start();
    }

    /**
     * Posts body as JSON to url on the calling thread and returns the JSON reply.
     */
    public static JSONObject post(String url, Map<String, Object> body) throws IOException {
        // This call blocks until the reply is parsed, which is why send and KSyun.report run it on
        // their own threads.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect gives up after 5 s and each read after 10 s; the IOException then
            // reaches the caller.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // setDoOutput makes HttpURLConnection send this as a POST once the body is
                // written, and the body must be complete before getInputStream reads the reply.
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JSON.parseObject(in, JSONObject.class);
            }
        } finally {
            // Runs after a parsed reply and after an exception alike.
            connection.disconnect();
        }
    }
}
