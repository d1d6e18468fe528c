/*
 * Holds the channel's identity fields, taken from the same config object as BuildPackageInfo.
 * serverFields sends channel and productId with every request, and sendEvent adds biChannel and
 * biGameId.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONObject;

/**
 * 渠道信息, read from the package config.
 */
public class ChannelInfo {
    private final String channel;
    private final String channelName;
    private final String biChannel;
    private final String biGameId;
    /**
     * Boxed, so a config without productId gives null rather than 0.
     */
    private final Integer productId;
    /**
     * The channel's own settings as a JSON string; each channel documents its keys.
     */
    private final String extendInfo;

    /**
     * Package-private: only BuildPackageInfo builds it, from the whole config object.
     */
    ChannelInfo(JSONObject config) {
        channel = config.getString("channel");
        channelName = config.getString("channelName");
        biChannel = config.getString("biChannel");
        biGameId = config.getString("biGameId");
        productId = config.getInteger("productId");
        // When extendInfo is a JSON object in the config, as in ChannelTest, getString returns its
        // JSON text.
        extendInfo = config.getString("extendInfo");
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getBiChannel() {
        return biChannel;
    }

    public String getBiGameId() {
        return biGameId;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
