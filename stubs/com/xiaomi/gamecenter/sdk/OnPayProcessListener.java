package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in of the Xiaomi game SDK (not rebuilt here): payment result listener.
 */
public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
