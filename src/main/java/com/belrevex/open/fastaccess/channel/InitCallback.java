/*
 * Tells the game whether the channel's applicationInit worked; FastSdk.onCreate calls onInitFail
 * itself when there is no channel.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 渠道初始化结果
 */
public interface InitCallback {
    void onInitSuccess(String initStr);

    void onInitFail(String msg);
}
