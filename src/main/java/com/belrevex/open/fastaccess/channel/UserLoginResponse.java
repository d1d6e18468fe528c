/*
 * Immutable result of validateSid: the game-side uid and accessToken from the channel server, plus
 * the channel and its account id. extendInfo is the reply's JSONObject, passed as a Map.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Map;

/**
 * The channel server's answer to a validated login.
 */
public class UserLoginResponse {
    /**
     * Boxed, so a reply without uid leaves it null rather than 0.
     */
    private final Long uid;
    private final String accessToken;
    private final String channel;
    private final String channelUid;
    private final Map<String, Object> extendInfo;

    public UserLoginResponse(Long uid, String accessToken, String channel, String channelUid, Map<String, Object> extendInfo) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.channel = channel;
        this.channelUid = channelUid;
        this.extendInfo = extendInfo;
    }

    public Long getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }
}
