/*
 * Lets the channel report login success, failure and logout to the game; the channel holds null
 * until the game sets one.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

/**
 * 登录结果, set through FastSdk.setLoginCallback.
 */
public interface LoginCallback {
    void onLoginSuccess(UserLoginResponse response);

    void onLoginFailed(String msg);

    void onLogout(Object... objArr);
}
