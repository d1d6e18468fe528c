/*
 * Reads the package config once into final fields. These are the channel's identity as a
 * ChannelInfo, the class name that BelrevexApplication instantiates, and the two addresses used by
 * send and KSyun.report.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONObject;

/**
 * 打包配置: the channel, the class that implements it and the servers it talks to, from the config
 * file shipped in assets.
 */
public class BuildPackageInfo {
    /**
     * The config file in assets.
     */
    public static final String CONFIG_FILE = "fastaccess_channel.json";

    private final ChannelInfo channelInfo;
    private final String channelClass;
    private final String serverUrl;
    private final String reportUrl;

    /**
     * A missing key just leaves its field null; nothing here checks that the config is complete.
     */
    public BuildPackageInfo(JSONObject config) {
        channelInfo = new ChannelInfo(config);
        channelClass = config.getString("channelClass");
        serverUrl = config.getString("serverUrl");
        reportUrl = config.getString("reportUrl");
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public String getChannelClass() {
        return channelClass;
    }

    /**
     * Base address of the channel server: login, order and event endpoints lie below it.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Address of the MMP (KSyun) report.
     */
    public String getReportUrl() {
        return reportUrl;
    }
}
