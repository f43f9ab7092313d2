/*
 * Holds SDK-wide settings and starts the tracking pipeline. initializeUBT stores the environment,
 * looks up view-tag resource ids, picks collector URLs and triggers config loading. Unless
 * restrict mode is on, it then installs crash handling, starts background DB work and the realtime
 * and normal senders, starts the save task, and in the main process starts bill upload. Most other
 * methods read or write in-memory flags, while the debug mode and the debug server address are
 * stored in DispatcherContext config instead. resetUBTSendEnv can switch a non-PRD setup to PRD at
 * runtime by resetting URLs, server IPs and config, and reconnecting the sender sockets.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.bill.UBTBillManager;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTContextCorrelation;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.service.CrashHandler;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.store.DBDeleteFailHandle;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.upload.IPManager;
import com.ctrip.ubt.mobilev2.upload.Sender;

import java.util.HashMap;
import java.util.Map;

public class UBTInitiator {

    private static final String DEFAULT_CLIENTID = "00000000000000000000";

    /**
     * isIBUApp compares mcdConfigAPPID against this, and setMcdConfigAPPID maps one incoming id to
     * it.
     */
    public static final String IBUAPPID = "37";

    private String mcdConfigAPPID = "";
    private String mcdConfigAPPVer = "999.000";

    private boolean usingMCDConfig = true;

    private boolean needDebugLogWarning = false;
    private boolean ubtSenderStart = false;
    private boolean blockMainProcessCheck = false;
    private boolean overseaUrlTranform = false;
    private boolean blockSubProcessSendData = false;
    private boolean usingPageIDRelation = false;
    /**
     * Starts as "0"; setUsingPageIDRelation moves it to "1" only from "0", while
     * setPageIDRelationStatus can store any value.
     */
    private String pageIDRelationStatus = "0";

    /**
     * Written by setDebugServerIPPort, but getDebugServerIPPort reads the config store, not this
     * field.
     */
    private String debugServerIPPort = "";
    /**
     * Both URLs are null until initDefaultDispatchURL runs from initializeUBT or resetUBTSendEnv.
     */
    private String defaultDispatchURL;
    private String defaultDispatchURL_HttpPost;

    private boolean disableMCDConfigIPList = true;

    private boolean needDebugLog = true;

    private boolean crashFlag = false;

    private long connectErrTime = 0L;

    /**
     * Both ids stay 0 when initializeUBT gets a null context, and getIdentifier also returns 0
     * when the named resource does not exist.
     */
    private int ubtActionTagKeyId = 0;
    private int ubtActionTagKeyIdRN = 0;

    private boolean disableGetMac = false;

    /**
     * Only the deprecated getter reads this; isContextCorrelation returns false whatever it holds.
     */
    private UBTContextCorrelation dataCorrelation= UBTContextCorrelation.ContextTypeTime;

    private Environment environment;

    /**
     * Sender实例
     */
    private Sender realtimeSender;

    private Sender normalSender;

    /*
     * ubt初始化
     * @param context Application的ApplicationContext
     * @param isMainBoot 是否主进程
     * @param environment 环境区分
     * @param isTestEnv 是否测试环境
     */
    public void initializeUBT(Context context, boolean isMainBoot, Environment environment, boolean isTestEnv) {
        // A single catch of Throwable covers every step, so a failure logs, skips the later steps
        // and never reaches the caller.
        try {
            this.environment = environment;
            if (context != null) {
                ubtActionTagKeyId = context.getResources().getIdentifier("ubt_auto_action_tag_key", "id", context.getPackageName());
                ubtActionTagKeyIdRN = context.getResources().getIdentifier("react_test_id", "id", context.getPackageName());
            }

            // Runs before the restrict-mode check, so URLs are set and config loading starts even
            // when the rest of startup is skipped.
            initDefaultDispatchURL(environment);

            //触发加载配置数据
            DispatcherContext.getInstance().startLoadConfig("");

            // In restrict mode, crash handling, senders, the save task and bill upload are all
            // left unstarted.
            if(UBTMobileAgent.getInstance().isRestrictMode()) {
                return;
            }

            /* 崩溃收集 */
            CrashHandler.getInstance().init(context);

            initv2(isMainBoot, isTestEnv);

            Collector.getInstance().startSaveTask();

            // Bill upload starts only in the main process, while senders are started in every
            // process by initv2.
            if(isMainBoot) {
                UBTBillManager.getInstance().startUploadBill();
            }
        }catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    private void initv2(boolean isMainBoot, boolean isTestEnv) {
        // The DB maintenance runs on a pool thread, so initv2 goes on to start the senders without
        // waiting for it.
        if (isMainBoot) {
            UBTThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    DBDeleteFailHandle.getInstance().constructDeleteFailMsgIDSet();

                    DispatcherContext.getInstance().saveMainBootCount();

                    DBManager.checkLocalDBForAppBoot();
                }
            });

        }
        initV2Sender(isTestEnv);
    }

    /**
     * 初始化realtime、normal的sender
     */
    public void initV2Sender(boolean isTestEnv) {
        // Senders are created at most once; ubtSenderStart prevents a second pair of threads.
        if (!ubtSenderStart) {
            /*
			 * realtime sender Start
			 * */
            realtimeSender = new Sender(UBTPriorityType.REALTIME);
            /*
			 * normal sender Start
			 * */
            normalSender = new Sender(UBTPriorityType.NORMAL);
            UBTThreadPool.execute(realtimeSender, true);
            UBTThreadPool.execute(normalSender, true);

            ubtSenderStart = true;
        }
    }

    /**
     * Returns 0 before the senders exist; only the normal sender's count is reported.
     */
    public long getSaveFailDirectSendSuccessCount() {
        if(normalSender != null) {
            return normalSender.getSaveFailDirectSendSuccessCount();
        }
        return 0;
    }

    /**
     * Each sender that exists is told to reconnect with resetInfo; calls made before initV2Sender
     * do nothing.
     */
    public void closeSendersSocket(String resetInfo) {
        if(realtimeSender!=null){
            realtimeSender.reconnectSocket(resetInfo);
        }
        if(normalSender!=null){
            normalSender.reconnectSocket(resetInfo);
        }


    }

    private void initDefaultDispatchURL(Environment env) {
        // Only PRD gets the https endpoints; every other value, including null, gets the UAT http
        // endpoints.
        if (env == Environment.PRD) {
            defaultDispatchURL = "https://s.collector.example/bf.gif";
            defaultDispatchURL_HttpPost = "https://s.collector.example/bee/collect";
        } else {
            defaultDispatchURL = "http://s.uat.collector.example/bf.gif";
            defaultDispatchURL_HttpPost = "http://s.uat.collector.example/bee/collect";
        }
    }

    /*
     * 开启UBT Debug模式
     * @param debug
     */
    public void setUBTDebugMode(boolean debug) {

        // Stored in DispatcherContext as "1" or "0" so that getUBTDebugMode reads it back from
        // config; needDebugLog is updated as well.
        DispatcherContext.getInstance().updateConfig("UBTDEBUG", debug ? "1" : "0");
        setNeedDebugLog(debug);
    }

    /*
     * 获取是否是Debug模式
     */
    public boolean getUBTDebugMode() {

        // A missing key uses the default 0, and any stored value other than 1 counts as off.
        return DispatcherContext.getInstance().getConfigInt("UBTDEBUG", 0) == 1;
    }

    public String getMcdConfigAPPID() {
        return mcdConfigAPPID;
    }

    public void setMcdConfigAPPID(String mcdConfigAPPID) {
        // Four incoming ids are replaced case-insensitively, with 100000411 becoming IBUAPPID; any
        // other value, including null, is stored as given.
        if("481001".equalsIgnoreCase(mcdConfigAPPID)) {
            this.mcdConfigAPPID = "99999999";
        } else if("100000411".equalsIgnoreCase(mcdConfigAPPID)) {
            this.mcdConfigAPPID = IBUAPPID;
        } else if("5093".equalsIgnoreCase(mcdConfigAPPID)) {
            this.mcdConfigAPPID = "5109";
        } else if("1013".equalsIgnoreCase(mcdConfigAPPID)) {
            this.mcdConfigAPPID = "5077";
        } else {
            this.mcdConfigAPPID = mcdConfigAPPID;
        }
    }

    public boolean isIBUApp() {
        // True only when the stored id is IBUAPPID, whether it was passed directly or mapped from
        // 100000411.
        return IBUAPPID.equals(mcdConfigAPPID);
    }

    public String getMcdConfigAPPVer() {
        return mcdConfigAPPVer;
    }

    public void setMcdConfigAPPVer(String mcdConfigAPPVer) {
        this.mcdConfigAPPVer = mcdConfigAPPVer;
    }

    public boolean isUsingMCDConfig() {
        return usingMCDConfig;
    }

    public void setUsingMCDConfig(boolean usingMCDConfig) {
        this.usingMCDConfig = usingMCDConfig;
    }

    public String getConfigRequestCid() {
        String clientID = UBTMobileAgent.getInstance().getClientCode();
        // Falls back to the vid when the client code is null, empty or equal to DEFAULT_CLIENTID,
        // in any letter case.
        if(TextUtils.isEmpty(clientID) || DEFAULT_CLIENTID.equalsIgnoreCase(clientID)) {
            clientID = UBTMobileAgent.getInstance().getVid();
        }
        return clientID;
    }

    public boolean isOverseaUrlTranform() {
        return overseaUrlTranform;
    }

    public void setOverseaUrlTranform(boolean overseaUrlTranform) {
        this.overseaUrlTranform = overseaUrlTranform;
    }

    /**
     * 是否阻塞子进程数据发送(默认false)
     * @param isBlock
     */
    public void setBlockSubProcessSendData(boolean isBlock) {
        blockSubProcessSendData = isBlock;
    }

    public boolean isBlockSubProcessSendData() {
        return blockSubProcessSendData;
    }

    @Deprecated
    public boolean isUsingPageIDRelation() {
        return usingPageIDRelation;
    }

    /**
     * 开启新版页面的日志兼容
     * @param usingPageIDRelation true：开启兼容模式
     */
    public void setUsingPageIDRelation(boolean usingPageIDRelation) {
        this.usingPageIDRelation = usingPageIDRelation;
        // Only the first switch from "0" to "1" happens here; passing false does not reset the
        // status, and any other status is kept.
        if("0".equals(pageIDRelationStatus)) {
            pageIDRelationStatus = "1";
        }
    }

    public String getPageIDRelationStatus() {
        return pageIDRelationStatus;
    }

    public void setPageIDRelationStatus(String pageIDRelationStatus) {
        this.pageIDRelationStatus = pageIDRelationStatus;
    }

    public String getDebugServerIPPort() {
        // Outside debug mode the result is empty even when a debug server was set.
        if(DebugUtil.isDebugMode()) {
            return DispatcherContext.getInstance().getConfigString("SERVER_IP_DEBUG", "");
        }

        return "";
    }

    /**
     * 入参=debug地址
     * 如果设置的debugIP，就会启动debug模式，测试模式
     * 如果设置为空字符串，等同于关闭debug，关闭测试模式
     * @param debugServerIPPort
     */
    public void setDebugServerIPPort(String debugServerIPPort) {
        this.debugServerIPPort = debugServerIPPort;

        // The address is saved to config for getDebugServerIPPort; a null or empty value turns
        // debug status off, and any non-empty value turns it on.
        DispatcherContext.getInstance().updateConfig("SERVER_IP_DEBUG", debugServerIPPort);
        DebugUtil.setUBTDebugStatus(!TextUtils.isEmpty(debugServerIPPort));
    }

    public boolean isDisableMCDConfigIPList() {
        return disableMCDConfigIPList;
    }

    public void setDisableMCDConfigIPList(boolean disableMCDConfigIPList) {
        this.disableMCDConfigIPList = disableMCDConfigIPList;
    }

    public boolean getNeedDebugLog() {
        return needDebugLog;
    }

    public void setNeedDebugLog(boolean needDebugLog) {
        this.needDebugLog = needDebugLog;
    }

    public boolean isNeedDebugLogWarning() {
        return needDebugLogWarning;
    }

    public void setNeedDebugLogWarning(boolean needDebugLogWarning) {
        this.needDebugLogWarning = needDebugLogWarning;
    }

    public boolean getCrashFlag() {
        return crashFlag;
    }

    public void setCrashFlag(boolean crashFlag) {
        this.crashFlag = crashFlag;
    }

    public long getConnectErrTime() {
        return connectErrTime;
    }

    public void setConnectErrTime(long connectErrTime) {
        this.connectErrTime = connectErrTime;
    }

    public int getUBTActionTagKeyId() {
        return ubtActionTagKeyId;
    }

    public int getUBTActionTagKeyIdRN() {
        return ubtActionTagKeyIdRN;
    }

    public boolean isDisableGetMac() {
        return disableGetMac;
    }

    public void setDisableGetMac(boolean disableGetMac) {
        this.disableGetMac = disableGetMac;
    }

    public boolean isContextCorrelation() {
        // Always false, whatever dataCorrelation holds.
        return false;
    }

    @Deprecated
    public UBTContextCorrelation getDataCorrelation() {
        return dataCorrelation;
    }

    /**
     * @param dataCorrelation 不再建议使用
     */
    @Deprecated
    public void setDataCorrelation(UBTContextCorrelation dataCorrelation) {
        this.dataCorrelation = dataCorrelation;
    }

    public String getDefaultDispatchURL() {
        return defaultDispatchURL;
    }

    public String getDefaultDispatchURL_HttpPost() {
        return defaultDispatchURL_HttpPost;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public boolean isBlockMainProcessCheck() {
        return blockMainProcessCheck;
    }

    public void setBlockMainProcessCheck(boolean blockMainProcessCheck) {
        this.blockMainProcessCheck = blockMainProcessCheck;
    }

    /**
     * 重设发送环境
     * @param isTestEnv PRD环境下设置debug状态；非PRD环境下为false时切回PRD环境
     */
    public void resetUBTSendEnv(boolean isTestEnv) {
        // environment must be non-null here, which requires initializeUBT to have run with a
        // non-null environment, or name() throws.
        String preEnv = environment.name();
        // In PRD the environment never changes; isTestEnv only sets the debug status.
        if (environment == Environment.PRD) {
            DebugUtil.setUBTDebugStatus(isTestEnv);

        } else { //非PRD才可以重设环境

            // Outside PRD, debug status is always turned off; with isTestEnv true nothing else
            // changes.
            DebugUtil.setUBTDebugStatus(false);

            if(!isTestEnv) {
                // mInstance is this same object, because the private constructor allows only the
                // holder instance.
                UBTInitiator mInstance = UBTInitiator.getInstance();

                // The switch to PRD runs in this order: agent environment, local field, URLs,
                // server IPs, config reload, then sender reconnect so that the senders pick up the
                // new settings.
                UBTMobileAgent.getInstance().setCurrentEnv(Environment.PRD);
                environment = Environment.PRD;
                mInstance.initDefaultDispatchURL(environment);
                IPManager.getInstance().resetServerIPToDefault();
                DispatcherContext.getInstance().startLoadConfig("");
                mInstance.closeSendersSocket(null); //重连Socket
            }
        }

        //重设环境埋点
        Map<String, String> valueMap = new HashMap<String, String>();
        // Starting from a non-PRD environment with isTestEnv false, the trace records setEnv PRD
        // and expect_isTestEnv false.
        valueMap.put("preEnv", preEnv);
        valueMap.put("setEnv", environment.name());
        valueMap.put("expect_isTestEnv", String.valueOf(isTestEnv));
        UBTMobileAgent.getInstance().debugTrace("sdk_app_reset_env", valueMap, null);
    }

    public static UBTInitiator getInstance() {
        // The holder's static field is created on first access, once, so every call returns the
        // same instance.
        return InstanceEnum.instance;
    }

    private UBTInitiator() {

    }

    private static class InstanceEnum {

        private static final UBTInitiator instance = new UBTInitiator();
    }
}
