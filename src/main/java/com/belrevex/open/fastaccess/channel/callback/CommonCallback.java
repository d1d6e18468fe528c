/*
 * Answers invokeSpecialFunction. The default implementation calls it with the requested code,
 * false and no extra arguments.
 */
package com.belrevex.open.fastaccess.channel.callback;

/**
 * Result of a channel special function: its code and whether it ran.
 */
public interface CommonCallback {
    void process(int code, boolean ret, Object... arg);
}
