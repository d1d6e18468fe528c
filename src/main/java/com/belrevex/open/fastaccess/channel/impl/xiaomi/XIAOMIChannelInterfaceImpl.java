/*
 * Connects the channel interface to the Xiaomi game SDK (MiCommplatform) and reads its settings
 * from the package's extendInfo JSON in the constructor. applicationInit must run first, with an
 * Activity as context. It creates the handler, then either starts the SDK right away or shows a
 * consent dialog before reporting init success. Login and pay results come back through SDK
 * listeners, and the handler runs the follow-up work (sid validation, miUniPay) on the UI thread.
 * Role data stored by setUserExtData0 fills the pay extras, and the adult/age values cached at
 * login answer getRealNameAuth.
 */
package com.belrevex.open.fastaccess.channel.impl.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 小米
 */
public class XIAOMIChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {

    /**
     * Read from extendInfo in the constructor. All three are passed to KSyun.report once consent
     * is given and again after each successful payment.
     */
    private String appID;
    private String businessID;
    private String key;
    /**
     * Created by initHandler from applicationInit. Login success and pay both post to it, so
     * applicationInit must have run before either.
     */
    private Handler handler;

    /**
     * True when consent already came with the package config, so applicationInit skips the in-app
     * consent dialog. False means the dialog is shown unless consent was saved earlier.
     */
    private boolean privacyAgreed = true;

    /**
     * Both stay null until a login response's extend info carries both "adult" and "age". Only
     * getRealNameAuth reads them.
     */
    private Integer age;
    private Integer adult;

    /**
     * extendInfo參數說明
     * {
     * "appId":"appID",//小米appid
     * "businessId":x,//ksyun分配的mmp业务id
     * "businessKey": "xxxxx", //秘钥
     * "privacyAgreement": -1 //是否同意隐私协议，空或-1不同意，其他值同意
     * }
     *
     * @param buildPackageInfo
     */
    public XIAOMIChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
        // extendInfo must parse as a JSON object, and keys that are missing leave the matching
        // field null.
        JSONObject jsonObj = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo());
        appID = jsonObj.getString("appId");
        businessID = jsonObj.getString("businessId");
        key = jsonObj.getString("businessKey");
        // A missing, empty or "-1" value clears privacyAgreed. Any other value keeps it true: "-1"
        // gives false, while "0" or "1" gives true.
        String agreementResult = jsonObj.getString("privacyAgreement");
        if (TextUtils.isEmpty(agreementResult) || TextUtils.equals("-1", agreementResult)) {
            privacyAgreed = false;
        }
    }

    private void initHandler(final Context context) {
        // The no-argument Handler binds to the Looper of the thread calling applicationInit.
        // Posting through runOnUiThread then puts every branch on the Activity's UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // The context given to applicationInit must be an Activity, or this cast throws
                // when the first message arrives.
                final Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 10000 comes from the login listener and 20000 from
                        // onSaveCallbackInfoSuccess. Both 30000 and 40000 report a logout, and
                        // only when loginCallback is set.
                        switch (msg.what) {
                            case 10000:

                                final ILoginResponse callback = new ILoginResponse() {
                                    @Override
                                    public void success(UserLoginResponse userLoginResponse) {
                                        Map<String, Object> extInfo = userLoginResponse.getExtendInfo();
                                        // The values are stored only when both keys are present.
                                        // Each must be an Integer, or the cast throws a
                                        // ClassCastException inside the UI runnable.
                                        if (extInfo.get("adult") != null && extInfo.get("age") != null) {
                                            adult = (Integer) extInfo.get("adult");
                                            age = (Integer) extInfo.get("age");
                                        }
                                        // loginCallback is informed only after adult and age are
                                        // cached, so a real-name query made from inside
                                        // onLoginSuccess already sees them.
                                        loginCallback.onLoginSuccess(userLoginResponse);
                                    }

                                    @Override
                                    public void fail(String s) {
                                        loginCallback.onLoginFailed(s);
                                    }
                                };

                                // validateSid runs after the login listener has stored channelUid,
                                // sessionId and nickName, because those fields are set before
                                // message 10000 is sent.
                                validateSid(currentContext, callback);
                                break;
                            case 20000:
                                // The map is the one built in onSaveCallbackInfoSuccess, and its
                                // three keys must match the names used there.
                                Map map = (Map) msg.obj;
                                Activity activity = (Activity) map.get("activity");
                                MiBuyInfo miBuyInfo = (MiBuyInfo) map.get("miBuyInfo");
                                OnPayProcessListener onPayProcessListener = (OnPayProcessListener) map.get("onPayProcessListener");
                                // An exception from miUniPay is only logged, so in that case the
                                // PayCallback receives neither onSuccess nor onFail.
                                try {
                                    MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, onPayProcessListener);
                                } catch (Exception e) {
                                    Log.e("fastaccess", "MiCommplatform.getInstance().miUniPay 报错");
                                    e.printStackTrace();
                                }
                                break;
                            case 30000:
                                if(loginCallback!=null){
                                    loginCallback.onLogout();
                                }
                                break;
                            // 接收账号注销
                            case 40000:
                                if(loginCallback!=null){
                                    loginCallback.onLogout();
                                }
                                break;
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onCreate(Context activity) {
        super.onCreate(activity);
    }

    @Override
    public void applicationInit(final Context context) {
        // The handler is created before either branch, so it exists even while the consent dialog
        // is still open.
        initHandler(context);
        // When consent came with the config, the SDK is started at once, with no dialog and no
        // saved preference.
        if (privacyAgreed) {
            final Activity activity = (Activity) context;
            // A permission request is made only when READ_PHONE_STATE is not yet granted.
            // onUserAgreed follows in either case.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                MiCommplatform.getInstance().requestPermission(activity);
            }
            MiCommplatform.getInstance().onUserAgreed(activity);
            // Reports with an amount of 0 at init. Payments later report their amount in cents.
            KSyun.report(activity, appID, businessID, key, 0);
            initCallback.onInitSuccess("");
        } else {
            alertUserAgreement(context);
        }

    }

    private void alertUserAgreement(final Context context) {
        // The same name serves as both the preferences file and the boolean key. Once it is true,
        // later launches skip the dialog and take the first branch.
        SharedPreferences sp = context.getSharedPreferences("userAgreementResult", Activity.MODE_PRIVATE);
        boolean agreed = sp.getBoolean("userAgreementResult", false);
        if (agreed) {
            Activity activity = (Activity) context;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                MiCommplatform.getInstance().requestPermission(activity);
            }
            MiCommplatform.getInstance().onUserAgreed(activity);
            KSyun.report(activity, appID, businessID, key, 0);
            if (MiCommplatform.getInstance() != null) {
                initCallback.onInitSuccess("");
            }
        } else {
            // Marks that the dialog was shown, with phylum "16". A refusal later reports "17".
            sendEq("open_channel_privacy", "ok", "16");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String content = "请务必审慎阅读、充分理解隐私政策各条款。您可以阅读《\u2f29\u2f76游戏服务隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";
            SpannableString ss = new SpannableString(content);
            // The indexes 25 to 37 are character positions in content, and the colour span and the
            // clickable span share them. Any change to the text needs both ranges recounted.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4169E1")), 25, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LogUtil.e("跳转隐私协议");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("https://privacy.mi.com/xiaomigame-sdk/zh_CN/");
                            intent.setData(content_url);
                            context.startActivity(intent);
                        }
                    });
                }
            }, 25, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Scales the whole message, from 0 to its length, to 1.2 times the normal size.
            ss.setSpan(new RelativeSizeSpan(1.2f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView textView = new TextView(context);
            textView.setPadding(60, 50, 50, 10);
            textView.setText(ss);
            // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            builder.setTitle("服务协议和隐私政策");
            builder.setView(textView);
            // Agreeing repeats the start-up steps of the first branch. It also saves true with
            // apply(), which writes in the background, so the next launch skips the dialog.
            builder.setPositiveButton("同意", (dialog, which) -> {
                Activity activity = (Activity) context;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    MiCommplatform.getInstance().requestPermission(activity);
                }
                MiCommplatform.getInstance().onUserAgreed(activity);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("userAgreementResult", true);
                edit.apply();
                dialog.dismiss();
                KSyun.report(activity, appID, businessID, key, 0);
                initCallback.onInitSuccess("");
            });

            // Refusing reports the event, then kills the app's own process. initCallback is never
            // called on this path.
            builder.setNegativeButton("暂不同意", (dialog, which) -> {
                sendEq("cancel_channel_privacy", "ok", "17");
                dialog.dismiss();
                KSyun.report((Activity) context, appID, businessID, key, 0);
                android.os.Process.killProcess(android.os.Process.myPid());
            });
            // With setCancelable(false), the back key and taps outside the dialog cannot close it,
            // so the user must press one of the two buttons.
            builder.setCancelable(false).show();

        }
    }

    /**
     * Puts the three arguments under ACTION, CLASSFIELD and PHYLUM and hands them to
     * FastSdk.setUserExtData with the current context.
     */
    private void sendEq(String action,String classField,String phylum) {
        //设置用户扩展数据
        Map<String, String> extDataMap = new HashMap<String, String>();
        extDataMap.put("ACTION", action);
        extDataMap.put("CLASSFIELD", classField);
        extDataMap.put("PHYLUM", phylum);
        FastSdk.setUserExtData(getCurrentContext(), extDataMap);
    }

    private OnLoginProcessListener onLoginProcessListener = new OnLoginProcessListener() {
        @Override
        public void finishLoginProcess(int code, MiAccountInfo arg1) {
            // Every result, whatever its code, is first passed to sendLoginCallbck as text, with
            // the account as JSON or "null".
            sendLoginCallbck("code:" + code + ",MiAccountInfo:" + (arg1 == null ? "null" : JSON.toJSONString(arg1)));
            // Code 0 continues through the handler. -102 and -12 fail at once, and -18006 only
            // logs, leaving the login pending. Any other code reaches no callback.
            switch (code) {
                // 登录成功
                case 0:
                    // The uid, session and nickname are set before message 10000 is posted,
                    // because the handler's validateSid step depends on them.
                    channelUid = arg1.getUid();
                    sessionId = arg1.getSessionId();
                    nickName = arg1.getNikename();
                    handler.sendEmptyMessage(10000);
                    break;
                // 登录失败
                case -102:
                    Log.i("fastaccess", "xiaomiSDK 登录失败code=" + code);
                    loginCallback.onLoginFailed(null);
                    break;
                // 登录操作正在进行中
                case -18006:
                    Log.i("fastaccess", "xiaomiSDK 登录操作正在进行中code=" + code);
                    break;
                // 取消登录
                case -12:
                    Log.i("fastaccess", "xiaomiSDK 取消登录code=" + code);
                    // The toast is wrapped in a try block so that a failure to show it still lets
                    // onLoginFailed run.
                    try {
                        Toast.makeText(getCurrentContext(), "如您较长时间未更新小米游戏服务，请到小米应用商店把游戏服务更新至最新版", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace(); // 当出现异常时，可能弹框未能正常弹出。
                    }
                    loginCallback.onLoginFailed(null);
                    break;

            }
        }
    };

    @Override
    public void login(final Context context, Object obj) {
        sendInvokeChannelLogin();
        // If the SDK instance is null, only sendInvokeChannelLogin has happened, and no login
        // callback follows.
        if (MiCommplatform.getInstance() != null) {
            MiCommplatform.getInstance().miLogin((Activity) context, onLoginProcessListener);

        }
    }

    @Override
    public void pay(final Context context, final PayParams parameters, final PayCallback payCallback) {
        // The amount is in cents and must be a whole yuan. For example, 1990 % 100 = 90 is
        // rejected with onFail, while 2000 passes.
        if (parameters.getAmount() % 100 != 0) {
            Toast.makeText(context, "金额必须是整元", Toast.LENGTH_SHORT).show();
            payCallback.onFail("金额必须是整元");
            return;
        }
        // A fresh random UUID is created for each pay call and handed to saveCallbackInfo.
        String uuid = UUID.randomUUID().toString();
        saveCallbackInfo(context, uuid, parameters);
    }

    @Override
    protected void onSaveCallbackInfoSuccess(final Context context, String uuid, final PayParams parameters) {
        // 设置支付订单
        final MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The uuid received here serves as both the order id and the cp user info, so the two
        // values always match.
        miBuyInfo.setCpOrderId(uuid);
        miBuyInfo.setCpUserInfo(uuid);
        // The cent amount is divided by 100, so 2000 becomes 20. pay already rejected remainders,
        // so nothing is truncated.
        miBuyInfo.setAmount(parameters.getAmount() / 100);
        //扩展参数
        final Bundle mBundle = new Bundle();
        // These values come from the last setUserExtData0 call. Before any such call they are
        // null. After one, a missing key gives "".
        mBundle.putString("balance", balance);
        mBundle.putString("vip", vip);
        mBundle.putString("lv", roleLevel);
        mBundle.putString("partyName", partyName);
        mBundle.putString("roleName", roleName);
        mBundle.putString("roleId", roleID);
        mBundle.putString("serverName", serverName);
        miBuyInfo.setExtraInfo(mBundle); // 设置用户扩展数据

        OnPayProcessListener onPayProcessListener = new OnPayProcessListener() {
            public void finishPayProcess(int code) {
                Log.i("fastaccess", "xiaomiSDK 支付code=" + code);
                switch (code) {
                    // MI_XIAOMI_PAYMENT_SUCCESS
                    case 0:
                        Log.i("fastaccess", "MI_XIAOMI_PAYMENT_SUCCESS");
                        if (payCallback != null) {
                            payCallback.onSuccess(String.valueOf(code));
                        }
                        //支付成功后调用
                        KSyun.report((Activity) context, appID, businessID, key, parameters.getAmount());
                        break;
                    // MI_XIAOMI_PAYMENT_ERROR_CANCEL
                    case -12:
                        Log.i("fastaccess", "MI_XIAOMI_PAYMENT_ERROR_CANCEL code=" + code);
                        payCallback.onFail("code=" + code);
                        break;
                    // MI_XIAOMI_GAMECENTER_ERROR_PAY_CANCEL
                    case -18004:
                        Log.i("fastaccess", "MI_XIAOMI_GAMECENTER_ERROR_PAY_CANCEL code=" + code);
                        payCallback.onFail("code=" + code);
                        break;
                    // MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED
                    case -18006:
                        Log.i("fastaccess", "MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED code=" + code);
                        payCallback.onFail("code=" + code);
                        break;
                    // MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL
                    case -102:
                        Log.i("fastaccess", "MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL code=" + code);
                        payCallback.onFail("code=" + code);
                        break;
                    // MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE
                    case -18003:
                        Log.i("fastaccess", "MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE code=" + code);
                        payCallback.onFail("code=" + code);
                        break;
                    // MI_XIAOMI_PAYMENT_ERROR_PAY_REPEAT
                    case -18005:
                        Log.i("fastaccess", "MI_XIAOMI_PAYMENT_ERROR_PAY_REPEAT code=" + code);
                        payCallback.onFail("code=" + code);
                        break;
                    default:
                        Log.i("fastaccess", "购买失败 code=" + code);
                        payCallback.onFail("code=" + code);
                        break;
                }
            }
        };

        Map map = new HashMap();
        map.put("activity", context);
        map.put("miBuyInfo", miBuyInfo);
        map.put("onPayProcessListener", onPayProcessListener);
        // miUniPay is not called directly. The request goes through the handler so the SDK is
        // invoked on the UI thread.
        handler.sendMessage(handler.obtainMessage(20000, map));
    }

    @Override
    public void exit(final Context context, final Object obj, final ExitCallback exitCallback) {
        // An empty sessionId means no Xiaomi login succeeded in this run, so the exit is handed
        // back to the game through onCustomExit.
        if (TextUtils.isEmpty(sessionId)) {
            exitCallback.onCustomExit("");
            return;
        }
        MiCommplatform.getInstance().miAppExit((Activity) context, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // 10001: 确认退出
                if (code == 10001) {
                    exitCallback.onExitSuccess("");
                }
            }
        });
    }

    // 小米平台没有注销接口
    @Override
    public void switchAccount(Context context) {
        // Switching account shows only the same toast as logout and clears no session fields.
        logout(context, null);
    }

    @Override
    public void logout(Context context, Object obj) {
        Toast.makeText(context, "小米平台不支持注销功能,请在小米账户中心或米聊中使用注销功能", Toast.LENGTH_SHORT).show();
    }

    // 用户行为上报
    private String serverName;
    private String partyName;
    private String vip;
    private String balance;
    private String roleID;
    private String roleLevel;
    private String roleName;

    @Override
    protected void setUserExtData0(final Context context, final Map<String, String> params) {
        super.setUserExtData0(context, params);
        // Each missing key becomes "", so the pay bundle and RoleData never receive null from
        // these fields.
        balance = params.get("BALANCE") == null ? "" : params.get("BALANCE");
        vip = params.get("VIP") == null ? "" : params.get("VIP");
        roleID = params.get("ROLE_ID") == null ? "" : params.get("ROLE_ID");
        roleName = params.get("ROLE_NAME") == null ? "" : params.get("ROLE_NAME");
        serverName = params.get("ZONE_NAME") == null ? "" : params.get("ZONE_NAME");
        // zoneID is used as both the server id and the zone id, and serverName as both the server
        // name and the zone name.
        String zoneID = params.get("ZONE_ID") == null ? "" : params.get("ZONE_ID");
        partyName = params.get("PARTY_NAME") == null ? "" : params.get("PARTY_NAME");
        roleLevel = params.get("ROLE_LEVEL") == null ? "" : params.get("ROLE_LEVEL");
        RoleData mData = new RoleData();
        mData.setLevel(roleLevel);
        mData.setRoleId(roleID);
        mData.setRoleName(roleName);
        mData.setServerId(zoneID);
        mData.setServerName(serverName);
        mData.setZoneId(zoneID);
        mData.setZoneName(serverName);
        // The context must be an Activity. The data goes to the SDK each time the game reports
        // extended user data.
        MiCommplatform.getInstance().submitRoleData((Activity) context, mData);
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // The SDK is told the main Activity is gone only after the parent class has finished its
        // own onDestroy.
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    @Override
    public void getRealNameAuth(Activity activity, RealNameAuthCallBack realNameAuthCallBack, boolean showDialog) {
        // A null adult means no login has yet supplied age data. For example, adult 408 with age
        // 15 gives onSuccess(false, 15, null), while an unknown code such as 0 gives onFail.
        if (adult == null) {
            realNameAuthCallBack.onFail("用户未实名认证");
            return;
        }
        if (407 == adult) {
            //已实名认证
            realNameAuthCallBack.onSuccess(true, age, null);
        } else if (408 == adult) {
            //未成年人
            realNameAuthCallBack.onSuccess(false, age, null);
        } else if (409 == adult) {
            //尚未实名认证用户
            realNameAuthCallBack.onFail("用户未实名认证");
        } else {
            // Codes other than 407 and 408 fail with the same message as an unverified user, so
            // callers cannot tell them apart.
            realNameAuthCallBack.onFail("用户未实名认证");
        }
    }
}
