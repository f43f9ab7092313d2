/*
 * Keeps separate send counters for the realtime and normal priorities. The upload path records a
 * success or a failure per batch, and getSendStatus turns the counters into a string map with
 * success rates, then resets them, so each report covers the time since the previous one. Every
 * recording and reading call does nothing when openLogSendStatus is off, and any other priority
 * maps to no model and is ignored. Exceptions are logged and never thrown to callers.
 */
package com.ctrip.ubt.mobilev2.upload;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 收集上报日志的统计信息，包含上报数据耗时，成功发送次数，上报成功条数...
 */
public class SendStatusManager {

    private static final String tag = "SendStatusManager";

    private SendStatusModel realTimeSend;
    private SendStatusModel normalSend;

    /**
     * Counts calls to getCurrentLoadDataTimes; getSendStatus does not reset it.
     */
    private long loadDataTimes = 0;

    /**
     * The holder class is initialised on the first getInstance call, which creates the shared
     * instance then.
     */
    private static class SendStatusManagerHolder {
        private static final SendStatusManager INSTANCE = new SendStatusManager();
    }

    // 获取单例
    public static SendStatusManager getInstance() {
        return SendStatusManagerHolder.INSTANCE;
    }

    public SendStatusManager(){
        realTimeSend = new SendStatusModel(UBTPriorityType.REALTIME);
        normalSend = new SendStatusModel(UBTPriorityType.NORMAL);
    }

    private SendStatusModel getSendStatusByType(UBTPriorityType typeName){
        if(typeName == UBTPriorityType.NORMAL){
            return normalSend;
        }else if(typeName == UBTPriorityType.REALTIME){
            return realTimeSend;
        }
        return null;
    }

    public void updateSendSuccessStatus(UBTPriorityType typeName, long successCount, long sendTotalCount){
        try{
            if(!DispatcherContext.getInstance().openLogSendStatus()){
                return;
            }
            SendStatusModel sendStatus = getSendStatusByType(typeName);
            if(sendStatus == null){
                return;
            }
            // One successful batch adds one send time plus its success and total message counts.
            sendStatus.addSuccessSendMsgTimes(1);
            sendStatus.addSuccessSendMsgCount(successCount);
            sendStatus.addSendTotallyMsgCount(sendTotalCount);
        } catch (Throwable e){
            LogCatUtil.e(tag, "updateSendStatus exception", e);
        }
    }

    public void updateSendFailStatus(UBTPriorityType typeName,long sendTotalCount){
        try{
            if(!DispatcherContext.getInstance().openLogSendStatus()){
                return;
            }
            SendStatusModel sendStatus = getSendStatusByType(typeName);
            if(sendStatus == null){
                return;
            }
            // A failed batch adds to the total message count but not to the success count.
            sendStatus.addFailSendMsgTimes(1);
            sendStatus.addSendTotallyMsgCount(sendTotalCount);

        } catch (Throwable e){
            LogCatUtil.e(tag, "updateSendStatus exception", e);
        }
    }

    public Map<String, String> getSendStatus(UBTPriorityType typeName){
        Map<String, String> result = new HashMap<>();
        try{
            if(!DispatcherContext.getInstance().openLogSendStatus()){
                return result;
            }
            SendStatusModel sendStatus = getSendStatusByType(typeName);
            // The "rt_" prefix keeps realtime keys apart from normal ones, so both maps can be
            // merged into one report.
            String prefix = UBTPriorityType.REALTIME == typeName ? "rt_" : "";
            if(sendStatus != null ){
                if(UBTPriorityType.NORMAL == typeName){
                    // Only the normal priority reports the start time and the elapsed time since
                    // it, in milliseconds.
                    result.put("sendStartTS", String.valueOf(sendStatus.getStartTimeStamp()));
                    result.put("sendDuration", String.valueOf(System.currentTimeMillis() - sendStatus.getStartTimeStamp()));
                }
                result.put(prefix + "sendTimes", String.valueOf(sendStatus.getSendMsgTimes()));
                result.put(prefix + "failSendTimes", String.valueOf(sendStatus.getFailSendMsgTimes()));

                result.put(prefix + "sendMsgCount", String.valueOf(sendStatus.getSendMsgCount()));
                result.put(prefix + "successSendMsgCount", String.valueOf(sendStatus.getSuccessSendMsgCount()));

                result.put(prefix + "successSendTimeRate", NumberUtil.getPercentValue(sendStatus.getSuccessSendMsgTimes(),sendStatus.getSendMsgTimes()));
                result.put(prefix + "successSendMsgCountRate", NumberUtil.getPercentValue(sendStatus.getSuccessSendMsgCount(),sendStatus.getSendMsgCount()));

                // The reset happens after the values are copied into the map, so they reach the
                // caller before the counters restart.
                sendStatus.reset();
            }
        } catch (Throwable e){
            LogCatUtil.e(tag, "getSendStatus exception", e);
        }
        return result;
    }

    public long getCurrentLoadDataTimes(){
        loadDataTimes++;
        return loadDataTimes;
    }

}
