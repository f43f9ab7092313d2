/*
 * Runs the upload loop for one priority, one Sender per thread. Each pass first checks that this
 * process is the one elected to upload, otherwise it sleeps 10 seconds. When online, it sends the
 * current batch read from DBManager and loops again at once if that succeeds, so a backlog drains
 * without pauses; otherwise it sleeps for the configured interval. The realtime sender sends the
 * collector queue directly while the database is full, and the normal sender first sends directly
 * any messages that failed to be saved. Any throwable ends the loop, and the thread stops.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.TimeUtil;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.store.DBManagerHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class Sender implements Runnable {
    private final String LOG_TAG;
    private final UBTPriorityType mpriorityType;
    private long startTime;
    /**
     * 1000 × 60 × 30 = 1,800,000 ms, that is 30 minutes.
     */
    private final long sendErrorPriodTime = 1000 * 60 * 30L;
    private SendDataUtils sendDataUtils = new SendDataUtils();
    private long saveFailDirectSendSuccessCount = 0;
    public Sender(final UBTPriorityType p) {
        mpriorityType = p;
        LOG_TAG = "UBTMobileAgent-" + mpriorityType.toString();
        startTime = System.currentTimeMillis();
        // The ActivityManager is taken once here, so the DispatcherContext context must be set
        // before a Sender is built.
        mActivityManager = (ActivityManager) DispatcherContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void run() {
        while (true)
        {
            if(!isUploadProcess()){
                TimeUtil.safeSleep(10 * 1000);
                continue;
            }
            try {
                if (NetworkUtil.isNetworkConnected(DispatcherContext.getInstance().getContext())) {
                    if(DBManagerHelper.getInstance().getDBIsFull() && mpriorityType == UBTPriorityType.REALTIME){
                        // While the database is full, the realtime sender skips the database and
                        // sends the collector queue straight away.
                        sendDataUtils.directlySend(Collector.getInstance().getAllQueueMessage());
                    } else {
                        if(DispatcherContext.getInstance().useDirectSendData() && mpriorityType == UBTPriorityType.NORMAL){
                            List<Message> saveFailMsgList = Collector.getInstance().getAllSaveFailMessage();
                            boolean sendSuccess = sendDataUtils.directlySend(saveFailMsgList);
                            if(saveFailMsgList != null && !saveFailMsgList.isEmpty() && sendSuccess){
                                // Counts only messages from a non-empty save-failed list whose
                                // direct send succeeded.
                                saveFailDirectSendSuccessCount += saveFailMsgList.size();
                            }
                        }
                        List<Message> msgList = DBManager.getMessages(mpriorityType);
                        // A failed send, or an empty batch, falls through to the sleep instead of
                        // retrying at once.
                        if (msgList != null && !msgList.isEmpty() && sendDataUtils.send(msgList, mpriorityType)) {
                            continue;
                        }
                    }
                }
                int sleepTime = ConfigManager.getInstance().getInterval(mpriorityType);
                Debug.getInstance().addLog(mpriorityType.toString() + " to sleep, time is:" + sleepTime + "ms");
                TimeUtil.safeSleep(sleepTime);
                if(UBTPriorityType.NORMAL == mpriorityType){
                    // startTime is set only in the constructor, so after the first 30 minutes
                    // every sleep of the normal sender is followed by sendErrors.
                    if(System.currentTimeMillis() - startTime >= sendErrorPriodTime){
                        ErrorHandler.getInstance().sendErrors();
                    }
                }
            } catch (Throwable e) {
                LogCatUtil.e(LOG_TAG, e.getMessage(), e);
                return;
            }
        }
    }

    private ActivityManager mActivityManager;
    /**
     * The main process always uploads; other processes upload only if neither block flag is set
     * and they win the election below.
     */
    private boolean isUploadProcess() {
        if(UBTMobileAgent.getInstance().isRunInMainProcess()){
            return true;
        }
        if(UBTInitiator.getInstance().isBlockMainProcessCheck()){
            return false;
        }
        if(UBTInitiator.getInstance().isBlockSubProcessSendData()){
            return false;
        }
        String mainListenerProgressName = "";
        String packageName = DispatcherContext.getInstance().getContext().getPackageName();
        try{
            List<ActivityManager.RunningAppProcessInfo> processInfos = Sender$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_app_ActivityManagerHook_getRunningAppProcesses(mActivityManager);
            if(processInfos != null && !processInfos.isEmpty()){
                for(ActivityManager.RunningAppProcessInfo processInfo: processInfos){
                    if(processInfo.processName.contains(packageName)){
                        if(TextUtils.isEmpty(mainListenerProgressName)){
                            mainListenerProgressName = processInfo.processName;
                        }else if(mainListenerProgressName.compareTo(processInfo.processName) > 0){
                            mainListenerProgressName = processInfo.processName;
                        }
                    }
                }
            }
        } catch (Throwable e){
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
        String currentProcessName = getProcessName();
        // If the list was empty or unreadable, the elected name stays "" and cannot equal a real
        // process name, so this process does not upload.
        return mainListenerProgressName.equals(currentProcessName);
    }

    private static String getProcessName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            // cmdline holds NUL-separated arguments; trim removes trailing NUL characters because
            // they count as whitespace to String.trim.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // null is returned when the file can't be read, and it never matches the elected name.
        return null;
    }

    public void reconnectSocket(String tcpHost) {
        if (sendDataUtils != null) {
            sendDataUtils.closeSocket(tcpHost);
        }
    }

    public long getSaveFailDirectSendSuccessCount(){
        return saveFailDirectSendSuccessCount;
    }
}
