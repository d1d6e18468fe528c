package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in of the Xiaomi game SDK (not rebuilt here): exit dialog listener.
 */
public interface OnExitListner {
    void onExit(int code);
}
