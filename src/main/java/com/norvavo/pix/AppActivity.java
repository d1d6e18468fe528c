/*
 * Hosts the Cocos2d-x game and bridges it to the FastSdk channel SDK: it forwards every lifecycle
 * event to FastSdk, and it exposes static methods that the game side calls by string tag, mainly
 * through sdkFunctionDispather. Most requests are posted to the UI thread and return "ok" at once.
 * Their results come back later as JSON strings of the form {"name":..., "param":{...}} through
 * doCallbackImpl. All static methods work through the shared field me, so they depend on onCreate
 * having run. Startup runs in this order: onCreate shows a full-screen launch image and starts the
 * SDK; a successful init installs the login listener and sends a "start" message; the game's
 * "sdk_standby" tag then removes the launch image.
 */
package com.norvavo.pix;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;
import com.norvavo.pix.sdk.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members are static so the game side can reach them without an instance; they read the
 * running activity from me and share state through the other static fields.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and never cleared, so any static entry point called before onCreate would
     * dereference null.
     */
    public static AppActivity me;
    /**
     * Holds the string from FastSdk's init success; onLoginSuccess adds it to the login message
     * only after init has stored it.
     */
    public static String _initStr;
    /**
     * Caches the identifier from getUUID, so preferences are read at most once per process after
     * the first success.
     */
    public static String _uuid;
    /**
     * Result of isSimulator, computed once in onCreate and reported to the game as "simulator" in
     * the start message.
     */
    public static boolean _isSim;

    /**
     * Can be called from a non-UI thread (the "sdk_standby" tag), so the view removal is posted to
     * the UI thread. Nulling localImageView afterwards makes a second call only log and do
     * nothing.
     */
    public void removeNativeLogo() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("PIX", "tryRmeove");
                    if (localImageView != null) {
                        Log.d("PIX", "removeOk");
                        mFrameLayout.removeView(localImageView);
                        localImageView = null;
                    } else {
                        Log.d("PIX", "removeNull");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static so the posted runnable in removeNativeLogo can find the view added by
     * startNativeLogo; null means no launch image is showing.
     */
    public static ImageView localImageView;

    /**
     * Adds a full-screen ImageView over the game view so an image covers the screen while the
     * engine and SDK start. The drawable is looked up by name at run time rather than through a
     * compiled resource id. Any exception is only printed, so the game still starts without the
     * image.
     */
    public void startNativeLogo() {
        Log.d("PIX", "nativeLogo");
        try {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            localImageView = new ImageView(this);
            localImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            localImageView.setLayoutParams(params);
            Log.d("PIX", "loadingImage");
            // Uses me rather than this, so me must already be set, which onCreate does before
            // calling this method.
            int sdk_start = getResources().getIdentifier("sdk_start", "drawable", me.getPackageName());
            localImageView.setImageResource(sdk_start);
            Log.d("PIX", "loadgOk");
            mFrameLayout.addView(localImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("PIX", "End");
    }

    /**
     * Wraps the support-library check so it works on API levels without runtime permissions.
     */
    public boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Asks in one batch for only the listed permissions not yet granted, using request code 0.
     * onRequestPermissionsResult handles only codes 1 and 2 itself, so results for this request
     * just go to FastSdk.
     */
    public void request() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {            //6.0 才用动态权限
            return;
        }
        String[] permissions = new String[]{
                "android.permission.INTERNET",
                "android.permission.CHANGE_NETWORK_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.WRITE_SETTINGS",
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_LOGS",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.REQUEST_INSTALL_PACKAGES"
        };

        List<String> mPermissionList = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionGranted(me, permissions[i]))
                mPermissionList.add(permissions[i]);
        }
        // An empty list skips the call, because there is nothing to request.
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(me, mPermissionList.toArray(new String[mPermissionList.size()]), 0);
        }
    }

    /**
     * Single exit point for every asynchronous result sent to the game side; callers build a JSON
     * string whose "name" selects the handler there.
     */
    public static void doCallbackImpl(String content) {
        naInvoke.doCallback(content);
    }

    /**
     * Installed only from onInitSuccess, so login events can arrive only after the SDK has
     * initialised.
     */
    private void setLoginCallback() {
        FastSdk.setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginFailed(String msg) {
                // Failures whose message is exactly "cd" or "cd2" are dropped, so the game gets no
                // sdkLoginCallback for them. Any other message, including null, is reported with
                // "failed": true.
                if (msg != null && ((msg.equals("cd") || msg.equals("cd2")))) {
                    return; //不回调
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", "sdkLoginCallback");

                    JSONObject param = new JSONObject();
                    param.put("failed", true);
                    if (msg != null) {
                        param.put("msg", msg);
                    }
                    jsonObject.put("param", param);
                    doCallbackImpl(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginSuccess(UserLoginResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", "sdkLoginCallback");

                    JSONObject param = new JSONObject();
                    Integer product_id = FastSdk.getChannelInfo().getProductId();
                    String token = response.getAccessToken();
                    Long uid = response.getUid();
                    String channel = response.getChannel();
                    String channel_uid = response.getChannelUid();

                    param.put("uid", uid);
                    param.put("token", token);
                    param.put("productId", product_id);
                    param.put("channel", channel);
                    param.put("channelUid", channel_uid);
                    if (_initStr != null) {
                        param.put("initStr", _initStr);
                    }
                    // The channel string is compared on the constant's left-hand side, so a null
                    // channel throws here and the whole success message is lost.
                    if (FastSdk.getChannelInfo().getChannel().equals("hoolaiysdk")) {
                        param.put("isQQ", (Boolean) response.getExtendInfo().get("isQQ"));
                    }
                    if ((FastSdk.getChannelInfo().getChannel().equals("belrevex"))) {
                        Boolean isBindPhone = (Boolean) response.getExtendInfo().get("isBindPhone");
                        Boolean isBindEmail = (Boolean) response.getExtendInfo().get("isBindEmail");
                        param.put("isBindPhone", isBindPhone);
                        param.put("isBindEmail", isBindEmail);
                    }

                    jsonObject.put("param", param);

                    doCallbackImpl(jsonObject.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLogout(Object... objArr) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", "sdkLogoutCallback");
                    doCallbackImpl(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true if any build property matches a known emulator pattern. For example, a
     * fingerprint starting with "generic" or a model containing "MuMu" gives true. An exception
     * while reading the properties leaves the result false.
     */
    public static boolean isSimulator() {
        boolean result = false;
        try {//检测方法1
            if (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase().contains("vbox")
                    || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("MuMu")
                    || Build.MODEL.contains("virtual")
                    || Build.SERIAL.equalsIgnoreCase("android")
                    || Build.MANUFACTURER.contains("Genymotion")) {
                result = true;
            } else if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        //传递Activity对象
        me = this;
        startNativeLogo();
        Log.d("PIX", "Judge simulator");
        _isSim = isSimulator();
        if (_isSim) {
            Log.d("PIX", "cocos2dx simulator mode.vao will be true");
        } else {
            Log.d("PIX", "Is a real machine");
        }


        InitCallback sdkInitCallback = new InitCallback() {

            @Override
            public void onInitSuccess(String initStr) {
                _initStr = initStr;

                setLoginCallback();

                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("name", "start");
                    JSONObject param = new JSONObject();
                    param.put("verFrom", "sxinfo");
                    param.put("companyFrom", "belrevex");
                    param.put("inside_login", false);
                    param.put("login_notify", "pix/cb/belrevex/login.php/sxid_200");
                    param.put("pay_notify", "pix/cb/belrevex/pay.php/sxid_200");
                    param.put("site_type", "belrevex-site");
                    param.put("simulator", _isSim);

                    // ---- eventually add some sdk information ----
                    try {
                        ChannelInfo channelCfg = FastSdk.getChannelInfo();
                        String sdk_channel = channelCfg.getChannel();
                        String sdk_bi_channel = channelCfg.getBiChannel();
                        String sdk_gameid = channelCfg.getBiGameId();
                        String sdk_channel_name = channelCfg.getChannelName();

                        param.put("sdk_channel", sdk_channel);
                        param.put("sdk_bi_channel", sdk_bi_channel);
                        param.put("sdk_gameid", sdk_gameid);
                        param.put("sdk_channel_name", sdk_channel_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Only notched screens add safeArea; the notch height is sent as "width"
                        // with "height" 0. For example, a 90-pixel notch gives
                        // {"width":90,"height":0}.
                        if (screen.hasNotchScreen(me)) {
                            int notch_height = screen.getNotchHeight(me);
                            JSONObject safeAreaJson = new JSONObject();
                            safeAreaJson.put("width", notch_height);
                            safeAreaJson.put("height", 0);
                            param.put("safeArea", safeAreaJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ---- eventually add some sdk information end ----
                    jsonObject.put("param", param);

                    doCallbackImpl(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInitFail(String msg) {
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog = new AlertDialog.Builder(me).create();
                        mDialog.setButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                safe_exit();
                            }
                        });
                        mDialog.setTitle("初始化失败");
                        mDialog.setMessage("游戏初始化失败,请检查网络后重启游戏重试");
                        mDialog.setCancelable(false);
                        mDialog.show();
                    }
                });
            }
        };

        Log.d("PIX", "registerNotifcationIcon-start");
        // The try body cannot throw, so notifOk is always true after onCreate and the notification
        // entry points are not blocked.
        try {
            notifOk = true; //全部为true
        } catch (Exception e) {
            notifOk = false; //局部失败
            e.printStackTrace();
        }
        Log.d("PIX", "registerNotifcationIcon-stop");
        Log.d("PIX", "bugly init-start");
        Log.d("PIX", "bugly init-stop");
        //设置常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("PIX", "FastSdk onCreate-start");
        // Starts the SDK last. Its init result arrives through sdkInitCallback, which drives the
        // rest of startup.
        FastSdk.onCreate(me, sdkInitCallback);
        Log.d("PIX", "FastSdk onCreate-stop");
    }


    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            FastSdk.onDestroy(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log.d("PIX", "MainActivity-onResume");
        super.onResume();
        FastSdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FastSdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FastSdk.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FastSdk.onStop(this);
    }

    @Override
    protected void onPause() {
        Log.d("PIX", "MainActivity-onPause");
        super.onPause();
        FastSdk.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FastSdk.onActivityResult(me, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FastSdk.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FastSdk.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FastSdk.onConfigurationChanged(me, newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FastSdk.onBackPressed();
    }


    /**
     * Parses the game's JSON order, builds PayParams and starts the SDK payment. The required
     * fields are itemType, amount, productId, count and orderId; a missing one throws
     * JSONException and no payment starts. The PayCallback bodies are empty, so payment results
     * reach the game only through the SDK or server side.
     */
    public static void pay(String tag) {
        try {
            JSONObject jsonObject = new JSONObject(tag);

            PayParams payParams = new PayParams();
            String pay_tp = null;
            if (jsonObject.has("tp")) {
                pay_tp = jsonObject.getString("tp");
            }
            String disablePid = null;
            if (jsonObject.has("disablePid")) {
                disablePid = jsonObject.getString("disablePid");
            }

            String detail_name = jsonObject.getString("itemType");
            // amount must be a whole number of yuan, because it is later parsed as an int and
            // multiplied by 100 to get fen. For example, "6" becomes 600, while "6.5" throws
            // NumberFormatException and the catch below drops the order.
            String item_price = jsonObject.getString("amount");
            // The item name is replaced unless disableJavaName is present or disablePid is "yes".
            // For example, amount "30" with tp "rw" gives "30元特权卡", no tp gives "30元内购", and an
            // unknown tp keeps itemType.
            if (!jsonObject.has("disableJavaName") && (disablePid == null || !disablePid.equals("yes"))) {
                if (pay_tp == null) {
                    detail_name = item_price + "元内购";
                } else if (pay_tp.equals("rw")) {
                    detail_name = item_price + "元特权卡";
                } else if (pay_tp.equals("pkg")) {
                    detail_name = item_price + "元礼包";
                }
            }

            payParams.setItemId(jsonObject.getString("productId"));
            payParams.setItemName(detail_name);

            //money:人民币 单位:分 即1元=100分 所以乘以100
            payParams.setAmount(Integer.parseInt(item_price) * 100);

            // count arrives as a string and is parsed to int; a non-numeric value aborts the
            // payment in the same way.
            payParams.setCount(Integer.parseInt(jsonObject.getString("count")));


            String realPackageName = me.getPackageName();
            // The callback info is the order id and the package name joined by five dashes, for
            // example "A123-----com.norvavo.pix". An order id that itself contains "-----"
            // makes this string split in more than one way.
            payParams.setCallbackInfo(jsonObject.getString("orderId") + "-----" + realPackageName);


            FastSdk.pay(me, payParams, new PayCallback() {
                @Override
                public void onSuccess(String msg) {

                }

                @Override
                public void onFail(String msg) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps game role events onto the SDK's extended-data keys. enterServer, levelUp and createRole
     * become ACTION "1", "2" and "3", and any other key is passed through unchanged. After that,
     * every role field is read with getString, so one missing field throws and nothing is
     * reported.
     */
    public static void setUserInfo(String tag) {
        try {
            JSONObject jsonObject = new JSONObject(tag);

            //扩展消息
            Map<String, String> extDatas = new HashMap<String, String>();

            //action
            String action_str = jsonObject.getString("key");
            if (action_str.equals("enterServer")) {
                extDatas.put("ACTION", "1");
            } else if (action_str.equals("hotupdate")) {
                extDatas.put("ACTION", "hotupdate");
                extDatas.put("PHYLUM", jsonObject.optString("PHYLUM"));
                extDatas.put("CLASSFIELD", jsonObject.optString("CLASSFIELD"));
                FastSdk.setUserExtData(me, extDatas);
                return;
            } else if (action_str.equals("hotupdate_result")) {
                extDatas.put("ACTION", action_str);
                extDatas.put("PHYLUM", jsonObject.optString("PHYLUM"));
                extDatas.put("CLASSFIELD", jsonObject.optString("CLASSFIELD"));
                FastSdk.setUserExtData(me, extDatas);
                return;
            } else if (action_str.equals("levelUp")) {
                extDatas.put("ACTION", "2");
            } else if (action_str.equals("createRole")) {
                extDatas.put("ACTION", "3");
            } else {
                extDatas.put("ACTION", action_str);
            }
            //phylum
            extDatas.put("PHYLUM", jsonObject.getString("PHYLUM"));

            //classf
            extDatas.put("CLASSFIELD", jsonObject.getString("CLASSFIELD"));

            //userid
            extDatas.put("ROLE_ID", jsonObject.getString("playerId"));
            //rolename
            extDatas.put("ROLE_NAME", jsonObject.getString("playerName"));
            //level
            extDatas.put("ROLE_LEVEL", jsonObject.getString("playerLevel"));
            //zoneid
            extDatas.put("ZONE_ID", jsonObject.getString("svrId"));
            //zonename
            extDatas.put("ZONE_NAME", jsonObject.getString("svrName"));

            //总货币数量
            extDatas.put("BALANCE", jsonObject.getString("playerGold"));

            //VIP_LEVEL
            extDatas.put("VIP", jsonObject.getString("playerVipLevel"));

            // Reached only for non-hot-update actions once every role field has been read.
            FastSdk.setUserExtData(me, extDatas);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FastSdk decides the exit flow. If it exits itself, the process is ended through safe_exit;
     * if it asks for a custom exit, the game gets a bare sdkExitCallback and handles the exit
     * itself.
     */
    public static void custom_exit() {
        FastSdk.exit(me, null, new ExitCallback() {
            @Override
            public void onExitSuccess(String msg) {
                safe_exit();
            }

            @Override
            public void onCustomExit(String cfg) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", "sdkExitCallback");
                    doCallbackImpl(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted to the UI thread so it can be called from any thread. It sends the task back,
     * finishes the activity, brings up the home screen and then kills its own process. Nothing
     * after killProcess runs.
     */
    public static void safe_exit() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                me.moveTaskToBack(true);   //true对任何Activity都适用
                me.finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                me.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
            }
        });
    }

    /**
     * Reuses the caller's JSON object and overwrites only name and param, so any other fields in
     * the request come back unchanged in sdkHasAccountManageCallback.
     */
    public static void sdk_hasAccountManage(String tag) {
        try {
            JSONObject json = new JSONObject(tag);

            JSONObject param = new JSONObject();
            param.put("has", FastSdk.hasAccountManage());

            json.put("name", "sdkHasAccountManageCallback");
            json.put("param", param);

            doCallbackImpl(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the function code from the first element of the request's "param" array. Codes 2 and 3
     * are invoked only if FastSdk reports support for them, and any other code does nothing. A
     * result is sent only when the SDK callback's ret is true, with funCode and the SDK's code as
     * "result".
     */
    public static void sdk_realName(String tag) {
        try {
            JSONObject json = new JSONObject(tag);
            JSONArray retJSON = json.getJSONArray("param");
            int realNameType = Integer.parseInt(retJSON.getString(0));
            if (FastSdk.hasFunctionCode(realNameType)) {
                switch (realNameType) {
                    case 2:
                        FastSdk.invokeSpecialFunction(realNameType, new CommonCallback() {
                            @Override
                            public void process(int code, boolean ret, Object... arg) {
                                if (ret) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        JSONObject param = new JSONObject();
                                        param.put("funCode", 2);
                                        param.put("result", code);
                                        json.put("name", "sdkRealNameCallback");
                                        json.put("param", param);

                                        doCallbackImpl(json.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        break;
                    case 3:
                        FastSdk.invokeSpecialFunction(realNameType, new CommonCallback() {
                            @Override
                            public void process(int code, boolean ret, Object... arg) {
                                if (ret) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        JSONObject param = new JSONObject();
                                        param.put("funCode", 3);
                                        param.put("result", code);
                                        json.put("name", "sdkRealNameCallback");
                                        json.put("param", param);

                                        doCallbackImpl(json.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every outcome is reported as sdkGetRealNameAuthCallBack with isAdult and a readable result
     * string. When the SDK has no real-name system (notSupport), the player is reported as an
     * adult.
     */
    public static void sdk_getRealNameAuth() {
        FastSdk.getRealNameAuth(me, new RealNameAuthCallBack() {
            //已实名
            @Override
            public void onSuccess(Boolean isAdult, Integer age, String name) {
                Log.e("PIX:", "realName1");
                try {
                    JSONObject json = new JSONObject();
                    JSONObject param = new JSONObject();
                    param.put("isAdult", isAdult);
                    param.put("result", "已实名,已成年:" + isAdult + ",年龄:" + age + ",姓名:" + name);

                    json.put("name", "sdkGetRealNameAuthCallBack");
                    json.put("param", param);

                    doCallbackImpl(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //未实名
            @Override
            public void onFail(String msg) {
                Log.e("PIX:", "realName21");
                JSONObject json = new JSONObject();
                JSONObject param = new JSONObject();
                try {
                    param.put("isAdult", false);
                    param.put("result", "未实名:" + msg);

                    json.put("name", "sdkGetRealNameAuthCallBack");
                    json.put("param", param);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                doCallbackImpl(json.toString());
            }

            //没有实名认证系统，判断是否已成年，返回true
            @Override
            public void notSupport() {
                Log.e("PIX:", "realName31");
                try {
                    JSONObject json = new JSONObject();
                    JSONObject param = new JSONObject();
                    param.put("isAdult", true);
                    param.put("result", "已实名,已成年:TRUE,年龄:NOT,姓名:NOT");

                    json.put("name", "sdkGetRealNameAuthCallBack");
                    json.put("param", param);

                    doCallbackImpl(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, true);
    }

    /**
     * Runs synchronously on the caller's thread. It returns the device id and also sends it as
     * sdkGetIMEICallback. A missing permission or a null id gives "", and so does any other
     * exception.
     */
    public static String sdk_getIMEI(String tag) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) me.getSystemService(Context.TELEPHONY_SERVICE);
            String szImei;
            try {
                szImei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                szImei = "";
            }
            if (szImei == null) {
                szImei = "";
            }

            try {
                JSONObject json = new JSONObject();
                JSONObject param = new JSONObject();
                param.put("result", szImei);

                json.put("name", "sdkGetIMEICallback");
                json.put("param", param);

                doCallbackImpl(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return szImei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gates the notification and service entry points; each returns at once when it is false.
     */
    public static boolean notifOk;

    /**
     * Holds the init-failure dialog; static so the anonymous runnable in onInitFail can assign it.
     */
    private static AlertDialog mDialog;

    public static void sdk_pushNotification(String tag) {
        if (!notifOk) return;
    }

    public static void sdk_removeNotification(String tag) {
        if (!notifOk) return;
        try {
            new JSONObject(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sdk_startService() {
        if (!notifOk) return;
    }

    public static void sdk_stopService() {
        if (!notifOk) return;
        try {
            Log.i("cocos2dx", "stop service");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("cocos2dx", "start service " + e);
        }
    }

    /**
     * Expects JSON whose "param" array holds the URL at index 0. A JSON error or the absence of an
     * app that can handle the link is printed and ignored.
     */
    public static void openUrlImpl(String tag) {
        try {
            JSONObject json = new JSONObject(tag);
            JSONArray retJSON = json.getJSONArray("param");
            String url = retJSON.getString(0);

            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            me.startActivity(it);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Single entry point the game side calls with a tag and an optional argument. Constant tags
     * return fixed strings at once, and "sdk_getIMEI" returns its real result synchronously. Every
     * other known tag, and any unknown tag, returns "ok" before the work runs, because that work
     * is posted to the UI thread and reports back later through doCallbackImpl.
     */
    public static String sdkFunctionDispather(String tag, final String finalArg) {
        Log.e("INVOKE", tag);
        if (tag != null && tag.equals("__safeUrl")) {
            return "https://web.example";
        } else if (tag.equals("__ver")) {
            return "imt";
        } else if (tag.equals("sdk_standby")) {
            // removeNativeLogo posts to the UI thread itself, so this returns before the image is
            // actually removed.
            me.removeNativeLogo();
            return "ok";
        } else if (tag.equals("sdk_siteType")) {
            return "belrevex-site";
        } else if (tag.equals("sdk_startupOrder")) {
            return "imt";
        } else if (tag.equals("__luaOk")) {
            return "ok";
        } else if (tag.equals("sdk_login")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FastSdk.login(me, null);
                }
            });
            return "ok";
        } else if (tag.equals("sdk_logout")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FastSdk.logout(me, null);
                }
            });
            return "ok";
        } else if (tag.equals("sdk_pay")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pay(finalArg);
                }
            });
        } else if (tag.equals("sdk_setUserInfo")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUserInfo(finalArg);
                }
            });
        } else if (tag.equals("sdk_exit")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    custom_exit();
                }
            });
        } else if (tag.equals("sdk_directExit")) {
            // Called directly without runOnUiThread, because safe_exit already posts its work to
            // the UI thread.
            safe_exit();
        } else if (tag.equals("sdk_hasAccountManage")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk_hasAccountManage(finalArg);
                }
            });
        } else if (tag.equals("sdk_accountManage")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FastSdk.accountManage(me, null);
                }
            });
        } else if (tag.equals("sdk_getChannel")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        JSONObject param = new JSONObject();
                        param.put("channel", FastSdk.getChannelInfo().getChannel());
                        json.put("name", "sdkGetChannelCallback");
                        json.put("param", param);

                        doCallbackImpl(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (tag.equals("sdk_realName")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk_realName(finalArg);
                }
            });
        } else if (tag.equals("sdk_getRealNameAuth")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk_getRealNameAuth();
                }
            });
        } else if (tag.equals("sdk_getIMEI")) {
            return sdk_getIMEI(finalArg); //可以直接在这里返回
        } else if (tag.equals("sdk_pushNotification")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk_pushNotification(finalArg);
                }
            });
        } else if (tag.equals("sdk_removeNotification")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk_removeNotification(finalArg);
                }
            });
        } else if (tag.equals("sdk_removeAllNotification")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!notifOk) return;
                }
            });
        } else if (tag.equals("sdk_startService")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("YCY", "startService");
                    sdk_startService();
                }
            });
        } else if (tag.equals("sdk_stopService")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk_stopService();
                }
            });
        } else if (tag.equals("openUrl")) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openUrlImpl(finalArg);
                }
            });
        }
        return "ok";
    }

    /**
     * Returns the manifest versionName, or "" if the package lookup fails.
     */
    public static String getVersion() {
        try {
            String pName = me.getPackageName();
            PackageInfo packageInfo = me.getPackageManager().getPackageInfo(pName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the manifest versionCode as a decimal string, or "" if the package lookup fails.
     */
    public static String getBuild() {
        try {
            String pName = me.getPackageName();
            PackageInfo packageInfo = me.getPackageManager().getPackageInfo(pName, 0);
            return Integer.toString(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives a per-install identifier. The first call creates a random UUID and saves it in the
     * default preferences under "identity"; later calls reuse the saved or cached value. If
     * preferences fail, "DEVICE_ID_UNKNOW" is cached and returned for the rest of the process.
     */
    public static String getUUID() {
        if (_uuid != null) {
            return _uuid;
        }
        String uuid = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(me);
            uuid = prefs.getString("identity", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                // apply writes the preferences asynchronously; the value is cached in _uuid below,
                // so this process never needs to read it back.
                prefs.edit().putString("identity", uuid).apply();
            }
            _uuid = uuid;
        } catch (Exception e) {
            e.printStackTrace();
            _uuid = "DEVICE_ID_UNKNOW";
            uuid = _uuid;
        }
        return uuid;
    }

    /**
     * Joins brand and model with an underscore.
     */
    public static String getDeviceModel() {
        return Build.BRAND + "_" + Build.MODEL;
    }

    public static String getOSInfo() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppName() {
        try {
            return me.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes a raw URL, unlike openUrlImpl which expects JSON, and runs on the caller's thread; any
     * exception is printed and ignored.
     */
    public static void openUrl(String url) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            me.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the active connected network's type name, such as "WIFI", or "NO_CONNECTION" when
     * there is none or the network is not connected.
     */
    public static String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getTypeName();
            }
        }
        return "NO_CONNECTION";
    }

    public static String g_copytext = "";
    public static String g_brdtext = "";

    /**
     * The text goes through the static g_copytext because the UI-thread runnable reads it when it
     * runs. Two copies made before the first runnable runs therefore both set the clipboard to the
     * second text. Always returns "ok", before the clipboard has changed.
     */
    public static String copy(String text) {
        g_copytext = text;
        copy1();
        return "ok";
    }

    /**
     * Also re-run from onRequestPermissionsResult, where it copies whatever g_copytext last held.
     */
    public static void copy1() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(g_copytext);
            }
        });
    }

    public static String getclipbrd(String tag) {
        return getclipbrd1();
    }

    /**
     * Runs on the caller's thread and reads only the first clip item. It returns "" when there is
     * no clip, no item, or an item without text, such as one holding only a URI.
     */
    public static String getclipbrd1() {
        ClipboardManager clipboard = (ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.getPrimaryClip() != null) {
            int count = clipboard.getPrimaryClip().getItemCount();
            if (count > 0) {
                // items holding only a URI or intent have no text
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                if (text != null) {
                    // The last text read is also kept in g_brdtext.
                    g_brdtext = text.toString();
                    return g_brdtext;
                }
            }
        }
        return "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FastSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0) {
            if (requestCode == 1 && "clipboard".equals(permissions[0])
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                copy1();
            }
            if (requestCode == 2 && "clipboard".equals(permissions[0])
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getclipbrd1();
            }
        }
    }

}
