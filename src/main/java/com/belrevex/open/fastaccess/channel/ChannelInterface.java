/*
 * Lists every call that FastSdk forwards to the channel. AbstractChannelInterfaceImpl supplies
 * onCreate, onDestroy and the real-name and special-function defaults, so a channel writes the
 * rest. BelrevexApplication builds the channel by reflection, which is why the constructor rule
 * matters.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;

/**
 * What FastSdk asks of a channel. A channel class has a public constructor taking the
 * BuildPackageInfo, and is named in the package config.
 */
public interface ChannelInterface {
    void onCreate(Context activity);

    void onDestroy(Context context);

    /**
     * FastSdk.onCreate calls this right after onCreate, with initCallback already set.
     */
    void applicationInit(Context context);

    void login(Context context, Object obj);

    void logout(Context context, Object obj);

    void switchAccount(Context context);

    /**
     * FastSdk also stores payCallback in the channel's field first, so either one can take the
     * answer.
     */
    void pay(Context context, PayParams parameters, PayCallback payCallback);

    void exit(Context context, Object obj, ExitCallback exitCallback);

    void getRealNameAuth(Activity activity, RealNameAuthCallBack realNameAuthCallBack, boolean showDialog);

    boolean hasAccountManage();

    boolean hasFunctionCode(int functionCode);

    void invokeSpecialFunction(int functionCode, CommonCallback callback);
}
