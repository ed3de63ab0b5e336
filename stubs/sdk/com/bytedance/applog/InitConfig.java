/* Stand-in for the ByteDance AppLog SDK (com.bytedance.applog.InitConfig): the settings
 * SdkInitializer hands to AppLog.init. It only holds them; AppLog logs them. */
package com.bytedance.applog;

public class InitConfig {

    private final String aid;
    private final String channel;
    private boolean enablePlay;
    private int uriConfig;
    private boolean abEnable;
    private boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public InitConfig setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
        return this;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    String getAid() {
        return aid;
    }

    @Override
    public String toString() {
        return "aid=" + aid + ", channel=" + channel + ", enablePlay=" + enablePlay + ", uriConfig=" + uriConfig
                + ", abEnable=" + abEnable + ", autoStart=" + autoStart;
    }
}
