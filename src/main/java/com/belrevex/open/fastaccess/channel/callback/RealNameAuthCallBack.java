package com.belrevex.open.fastaccess.channel.callback;

/**
 * 实名认证结果
 */
public interface RealNameAuthCallBack {
    /**
     * 已实名
     */
    void onSuccess(Boolean isAdult, Integer age, String name);

    /**
     * 未实名
     */
    void onFail(String msg);

    /**
     * 渠道没有实名认证系统
     */
    void notSupport();
}
