/*
 * Carries the result of ChannelInterface.exit back to the game by one of two paths.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 退出结果: onExitSuccess when the channel confirmed the exit, onCustomExit when the game shows its
 * own exit.
 */
public interface ExitCallback {
    void onExitSuccess(String msg);

    void onCustomExit(String cfg);
}
