/*
 * Holds the crash component's settings as public mutable fields. An instance comes from
 * getDefault, which keeps the field defaults, or from the five-argument constructor.
 */
package ctrip.android.crash;

public class CtripCrashConfig {

    //记录页面的数量上限
    public int pageMaxSize = 20;
    // 自动收集页面，默认关闭
    public boolean enableAutoPageCollector = false;
    // 上传间隔
    public long uploadTimePeriod = 1000 * 60 * 5;
    // 是否需要native crash
    public boolean needNativeCrash = false;
    // 单次上传上限
    public int maxUploadTimesOnce = 4;
    // 上传任务非立刻处理，防止竞争和WaitLock的发生
    public long checkAndUploadDelay = 1000;


    /**
     * Read by CrashEngine.init; when false no heartbeat is sent at startup, and the app must call
     * CtripCrashManager.sendCrashHeartBeat itself.
     */
    public boolean autoSendHeartBeat = true;

    /**
     * Private, so the defaults are obtained through getDefault.
     */
    private CtripCrashConfig() {
    }

    /**
     * enableAutoPageCollector and autoSendHeartBeat keep their defaults, false and true.
     */
    public CtripCrashConfig(int pageMaxSize, long uploadTimePeriod, boolean needNativeCrash, int maxUploadTimesOnce, long checkAndUploadDelay) {
        this.pageMaxSize = pageMaxSize;
        this.needNativeCrash = needNativeCrash;
        this.maxUploadTimesOnce = maxUploadTimesOnce;
        this.uploadTimePeriod = uploadTimePeriod;
        this.checkAndUploadDelay = checkAndUploadDelay;
    }

    public static CtripCrashConfig getDefault() {
        return new CtripCrashConfig();
    }

    /**
     * 当多个 APP 共用同一个组件时，这里设置为 false，然后在多个 APP 中择机发送心跳
     */
    public void setAutoSendHeartBeat(boolean autoSendHeartBeat) {
        this.autoSendHeartBeat = autoSendHeartBeat;
    }

    public void setEnableAutoPageCollector(boolean enableAutoPageCollector) {
        this.enableAutoPageCollector = enableAutoPageCollector;
    }
}
