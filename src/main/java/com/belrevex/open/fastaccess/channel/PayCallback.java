/*
 * Receives the outcome of a pay. saveCallbackInfo calls onFail with the server's message when the
 * order isn't saved.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 支付结果
 */
public interface PayCallback {
    void onSuccess(String msg);

    void onFail(String msg);
}
