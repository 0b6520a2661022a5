package com.bytedance.applog;

/**
 * Stand-in for the Toutiao (bytedance) AppLog SDK's InitConfig, an ad reporter that is not
 * rebuilt here: it only keeps the settings it is given.
 */
public class InitConfig {
    final String appId;
    final String channel;
    int uriConfig;
    boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }
}
