package com.xiaomi.gamecenter.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in of the Xiaomi game SDK's sign-in and billing service, which is not rebuilt here. After
 * the user agreed, login gives this app's Xiaomi account with a fresh session; payment answers
 * unpaid (-18003) and exit answers confirmed (10001). Only a test's own call (answerNextLogin,
 * answerNextPay) changes the next answer. What it gets is logged under TAG.
 */
public class MiCommplatform {
    public static final String TAG = "MiCommplatform";
    private static final MiCommplatform INSTANCE = new MiCommplatform();

    /**
     * Consent holds for the application (process) that gave it; each such app has its own account.
     */
    private Application agreedApp;
    private String uid;
    private Integer nextLoginCode;
    private Integer nextPayCode;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void requestPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
    }

    public void onUserAgreed(Activity activity) {
        if (agreedApp != activity.getApplication()) {
            agreedApp = activity.getApplication();
            uid = String.valueOf(100000000 + new Random().nextInt(900000000));
        }
    }

    /**
     * Calls the listener at once, inside this call and without a login screen, unlike the Xiaomi
     * SDK, which answers after its own login UI.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = agreedApp == activity.getApplication() ? 0 : -102;
        if (nextLoginCode != null) {
            code = nextLoginCode;
            nextLoginCode = null;
        }
        listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString(), "mi_" + uid) : null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo);
        int code = nextPayCode == null ? -18003 : nextPayCode;
        nextPayCode = null;
        listener.finishPayProcess(code);
    }

    /**
     * Answers at once without showing the exit dialog that the Xiaomi SDK shows.
     */
    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        Log.i(TAG, "submitRoleData " + roleData);
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory");
    }

    /**
     * For tests: the next miLogin answers code instead.
     */
    public void answerNextLogin(int code) {
        nextLoginCode = code;
    }

    /**
     * For tests: the next miUniPay answers code instead (0: paid).
     */
    public void answerNextPay(int code) {
        nextPayCode = code;
    }
}
