/*
 * Groups tracking messages into per-minute bill counts and periodically uploads them. Each
 * incoming message list is grouped by bill event type (and app version in one variant) plus the
 * one-minute window of each message's offer time, and each group becomes one BillModel in the
 * private addUBTEvent. That BillModel is either written straight to BillDBManager or handed to
 * BillQueue for background saving. startUploadBill schedules uploadBill on a timer; uploadBill
 * pages rows from finished minutes out of the database, posts them as JSON and deletes them only
 * when the reply carries code 1. A volatile flag re-checked under a lock lets only one upload loop
 * run at a time.
 */
package com.ctrip.ubt.mobile.bill;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.bill.store.BillDBManager;
import com.ctrip.ubt.mobile.bill.store.BillQueue;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTDataType;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;
import com.ctrip.ubt.mobile.util.AppStatus;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.MapFieldEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UBTBillManager {

    private static final String LOG_TAG = "UBTBillManager";

    /**
     * Page size for each upload query; the upload loop fetches another page only while the
     * previous one came back full.
     */
    private static int BillSendLimit = 100;

    /**
     * 按事件类型、版本和时间窗口统计消息数后写入数据库
     */
    public void sendUBTDataHandleWithStep(List<Message> msgList, String reportType, UBTEventStep step) {
            if (msgList == null || msgList.isEmpty()) {
                return;
            }

            try {
                // Keys have the form "eventType-appVer-windowTs" and are later split on "-" and
                // read back by position. For example, two messages of the same type with appver
                // "8.1" and offer times 120500 and 150000 both fall in window 120000, giving key
                // "X-8.1-120000" with count 2.
                Map<String,Long> msgCountMap = new HashMap<String,Long>();
                long offTime = 0L;
                String appVer = "";
                for (Message msg : msgList) {
                    // Null messages and negative type ids are skipped, and so are ids for which
                    // valueOf returns null.
                    if (msg == null || msg.getTypeId() < 0) {
                        continue;
                    }
                    // Read per message, so messages of one type but different app versions are
                    // counted separately; this is empty when the payload has no "appver" agent
                    // entry.
                    appVer = getAppVerFromMessage(msg);
                    UBTDataType msgType = UBTDataType.valueOf((int) msg.getTypeId());
                    if (msgType != null) {
                        offTime = getCurrentWindowTs(msg.getOfferTime());
                        String billEventType = BillModel.parseBillEventType(msgType)+"-"+appVer+"-"+String.valueOf(offTime);
                        if (!msgCountMap.containsKey(billEventType)) {
                            msgCountMap.put(billEventType, 1L);
                        } else {
                            msgCountMap.put(billEventType, msgCountMap.get(billEventType) + 1);
                        }
                    }
                }

                if (msgCountMap.isEmpty()) {
                    return;
                }
                for (Map.Entry<String,Long> entry : msgCountMap.entrySet()) {
                    if (entry == null || TextUtils.isEmpty(entry.getKey()) || !entry.getKey().contains("-")) {
                        continue;
                    }
                    String[] keyArray = entry.getKey().split("-");
                    // Needs all three parts; each group is written synchronously to the database
                    // (isFromDB true) with the window parsed back from the key.
                    if (keyArray != null && keyArray.length >= 3) {
                        addUBTEvent(keyArray[0], step, entry.getValue(),reportType,keyArray[1],true,parseLong(keyArray[2]));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns 0 for empty or non-numeric text; the private addUBTEvent treats 0 as "use the
     * current minute".
     */
    private long parseLong(String string){
        try {
            if (TextUtils.isEmpty(string)) {
                return 0;
            }
            return Long.parseLong(string);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Scans payload_meta.agent in order and returns the value of the first entry whose key is
     * "appver", or "" when the payload, meta or list is missing or no entry matches.
     */
    private String getAppVerFromMessage(Message msg) {
        try {
            if (msg == null) {
                return "";
            }

            if (msg.getPayload() == null || msg.getPayload().payload_meta == null) {
                return "";
            }

            List<MapFieldEntry> agent = msg.getPayload().payload_meta.agent;

            if (agent != null) {
                for (int i = 0; i < agent.size(); i++) {
                    if (agent.get(i) != null && "appver".equals(agent.get(i).key)) {
                        return agent.get(i).value;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same grouping as sendUBTDataHandleWithStep, but the key holds only "eventType-windowTs".
     * Every group gets the current SystemInfoMetric app version, and isFromDB chooses between a
     * direct database write and the queue.
     */
    public void addUBTEvent(List<Message> msgList, UBTEventStep step, String reportType, boolean isFromDB) {

        if (msgList == null || msgList.isEmpty()) {
            return;
        }

        Map<String,Long> msgCountMap = new HashMap<String,Long>();
        long offTime =0L;
        for (Message msg : msgList) {
            if (msg == null || msg.getTypeId() < 0) {
                continue;
            }

            UBTDataType msgType = UBTDataType.valueOf((int) msg.getTypeId());
            if (msgType != null) {
                offTime = getCurrentWindowTs(msg.getOfferTime());
                String billEventType = BillModel.parseBillEventType(msgType) + "-" + String.valueOf(offTime);
                if (!msgCountMap.containsKey(billEventType)) {
                    msgCountMap.put(billEventType, 1L);
                } else {
                    msgCountMap.put(billEventType, msgCountMap.get(billEventType) + 1);
                }
            }
        }

        String appVer = SystemInfoMetric.getAppVer();
        if (!msgCountMap.isEmpty()) {
            for (Map.Entry<String, Long> entry : msgCountMap.entrySet()) {
                if (entry == null || TextUtils.isEmpty(entry.getKey()) || !entry.getKey().contains("-")) {
                    continue;
                }
                String[] keyArray = entry.getKey().split("-");
                // Two parts: event type and window.
                if (keyArray != null && keyArray.length >= 2) {
                    addUBTEvent(keyArray[0], step, entry.getValue(), reportType, appVer, isFromDB, parseLong(keyArray[1]));
                }
            }
        }
    }

    public void addUBTEvent(UBTDataType msgType, UBTEventStep step, long count, long windowContextTs) {
        // Shortcut that uses report type "unknown" and the queue path.
        addUBTEvent(msgType, step, count, "unknown", false, windowContextTs);
    }

    /**
     * 添加自定义事件
     * @param msgType 事件类型
     * @param step 事件步骤
     * @param count 数量
     * @param reportType 业务标示
     */
    public void addUBTEvent(UBTDataType msgType, UBTEventStep step, long count, String reportType, boolean isFromDB, long windowContextTs) {
        // A positive context time is rounded down to its minute; otherwise -1 is passed, so the
        // private overload substitutes the current minute.
        addUBTEvent(BillModel.parseBillEventType(msgType), step, count, reportType, SystemInfoMetric.getAppVer(),isFromDB,windowContextTs > 0 ? getCurrentWindowTs(windowContextTs) : -1);
    }

    private void addUBTEvent(String eventType, UBTEventStep step, long count, String reportType, String appVer, boolean isFromDB,long windowContextTs) {
        // Zero or negative counts, a null step, or bills being switched off in DispatcherContext
        // all drop the record without storing anything.
        if (count <= 0 || step == null) {
            return;
        }
        if (!DispatcherContext.getInstance().openBill()) {
            return;
        }
        final String appid = UBTInitiator.getInstance().getMcdConfigAPPID();
        // windowTs is the minute in which the record is made, and windowContextTs is the minute
        // the events belong to. For example, now = 1700000123456 ms leaves remainder 23456 and
        // gives 1700000100000.
        long windowTs = getCurrentWindowTs(System.currentTimeMillis());//当前时间的1min时间戳

        if (windowContextTs <= 0) {
            windowContextTs = windowTs;
        }

        BillModel billModel = new BillModel(eventType, step.getDescription(), windowTs, windowContextTs, count, appid, appVer);
        billModel.setReportType(reportType);
        // The direct path blocks the caller on SQLite; the queue path returns at once and a
        // BillQueue worker saves later.
        if (isFromDB) {
            BillDBManager.getInstance().saveBillItems(billModel);
        } else {
            BillQueue.getInstance().enqueue(billModel);
        }
    }

    /**
     * One shared task instance. A java.util.TimerTask can be scheduled only once, so a repeated
     * startUploadBill fails in schedule, reaches the catch and cancels its new Timer.
     */
    private TimerTask uploadBillTask = new TimerTask() {

        @Override
        public void run() {
            uploadBill("timer");
        }
    };

    public void startUploadBill() {
        Timer newTimer = null;
        try {
            if (!DispatcherContext.getInstance().openBill()){
                return;
            }
            newTimer = new Timer("UbtUploadBill");

            // Minutes to milliseconds, e.g. 5 gives 300000; the first run comes 5000 ms after
            // scheduling.
            long intervalTime = DispatcherContext.getInstance().billIntervalMin() * 60 * 1000L;

            newTimer.schedule(uploadBillTask, 5000, intervalTime);
            // The field is set only after schedule has succeeded.
            timer = newTimer;
        }catch (Exception e) {
            e.printStackTrace();
            if (newTimer != null) {
                newTimer.cancel();
            }
        }
    }

    /**
     * 获取当前时间的1min时间戳
     */
    private long getCurrentWindowTs(long ts){
        // Rounds down to the start of the minute, e.g. 90000 gives 60000; zero or negative input
        // gives 0.
        if (ts <= 0) {
            return 0L;
        }
        return ts - (ts % (60 * 1000));
    }

    /**
     * Checked once without the lock as a cheap early exit, then again inside synchronized so two
     * threads cannot both start the loop.
     */
    private volatile boolean isUploading = false;
    public void uploadBill(String trigger){
        if(isUploading){
            return;
        }

        if (UBTMobileAgent.getInstance().isRestrictMode()) {
            return;
        }
        // Only timer-triggered uploads are skipped while the app is in the background; other
        // triggers still upload.
        if ("timer".equals(trigger) && !AppStatus.getInstance().isAppOnForeground()) {
            return;
        }

        synchronized (this) {
            if (isUploading) {
                return;
            }
            isUploading = true;
        }
        // Starting at the limit makes the loop run at least once.
        int totalCount = BillSendLimit;
        // A one-element array so the anonymous callback can change the counter that the loop
        // condition reads.
        final int[] httpFailCount = {0};
        // Continues while the last page was full and fewer than two posts failed. For example, 250
        // pending rows that are all acknowledged are sent as pages of 100, 100 and 50, and the
        // loop stops after the 50.
        while (totalCount >= BillSendLimit && httpFailCount[0] < 2){
            final JSONObject responseJo = new JSONObject();
            final List<Long> ids = new ArrayList<>();
            try{
                // Only rows whose windowTs is before the current minute are read, so the minute
                // still gathering counts through saveBillItems is not sent half-filled.
                List<BillModel> itemList = BillDBManager.getInstance().query(totalCount, getCurrentWindowTs(System.currentTimeMillis()));
                if (itemList == null || itemList.isEmpty()) {
                    // Every exit must clear the flag; otherwise later uploadBill calls would
                    // return at the first check.
                    isUploading = false;
                    return;
                }
                totalCount = itemList.size();
                final JSONArray extensionArray = new JSONArray();
                for (int i = 0; i < itemList.size(); i++) {
                    BillModel tempbillModel = itemList.get(i);
                    if (tempbillModel != null) {
                        extensionArray.put(tempbillModel.toUploadData());
                        ids.add(tempbillModel.getId());
                    }
                }
                if (extensionArray.length() < 1){
                    isUploading = false;
                    return;
                }
                responseJo.put("head", getSOAHeader());
                responseJo.put("ubtBills", extensionArray);
            }catch (Exception e) {
                e.printStackTrace();
            }
            // When an exception strikes before "head" is added, responseJo is still empty and the
            // run ends here.
            if (responseJo.length() < 1){
                isUploading = false;
                return;
            }

            String responseData = HttpDownUtil.sendPost(getRequestUrl(), responseJo.toString(), true, new HttpDownUtil.HttpPostFinishedListener() {
                @Override
                public void onPostFinished(String url, int rspCode, String result) {
                    if(rspCode < 200 || rspCode >=300) {
                        // Non-2xx responses, and 2xx replies without a success code, count toward
                        // the two-failure limit of the loop.
                        httpFailCount[0] ++;
                    } else if (!isSuccessResponse(result)) {
                        httpFailCount[0] ++;
                    }
                }
            });

            LogCatUtil.d(LOG_TAG,"uploadBill post count:"+totalCount +";responseData:"+responseData);
            // Rows are removed only on code 1. Otherwise they stay in the table and are read again
            // by the next pass or run, until the failure counter stops the loop.
            parseResponseData(responseData, ids);
        }
        isUploading = false;
    }

    /**
     * Success means a JSON body whose "code" is 1; optInt yields 0 when the field is missing, and
     * unparseable text counts as failure.
     */
    private boolean isSuccessResponse(String responseData) {
        if (TextUtils.isEmpty(responseData)) {
            return false;
        }
        try {
            return new JSONObject(responseData).optInt("code") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes exactly the ids gathered for this page, so rows added meanwhile are kept.
     */
    private void parseResponseData(String responseData, List<Long> ids) {
        if (TextUtils.isEmpty(responseData)) {
            return;
        }
        try {
            JSONObject responseJo = new JSONObject(responseData);
            int code = responseJo.optInt("code");
            if (code == 1) {
                BillDBManager.getInstance().remove(ids);

                LogCatUtil.d(LOG_TAG,"uploadBill success, remove count:"+(ids!=null ? ids.size():-1));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request header with the client version, cid, a fixed syscode "32", the appid, and an
     * extension list holding one name/value pair for vid.
     */
    private JSONObject getSOAHeader() {
        JSONObject soaRequestJo = new JSONObject();
        JSONArray extensionArray = new JSONArray();
        try {
            soaRequestJo.put("cver", UBTInitiator.getInstance().getMcdConfigAPPVer());
            soaRequestJo.put("cid", UBTInitiator.getInstance().getConfigRequestCid());
            soaRequestJo.put("syscode", "32");
            soaRequestJo.put("appid", UBTInitiator.getInstance().getMcdConfigAPPID());

            JSONObject extensionJo = new JSONObject();
            extensionJo.put("name", "vid");
            extensionJo.put("value", UBTMobileAgent.getInstance().getVid());
            extensionArray.put(extensionJo);

            soaRequestJo.put("extension", extensionArray);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return soaRequestJo;
    }

    private Timer timer;

    /**
     * Picks the production endpoint only in the PRD environment and the test endpoint otherwise.
     * When the overseas transform is on, the production host prefix is swapped for the overseas
     * host while the path is kept.
     */
    private String getRequestUrl(){
        String Url;
        if (UBTInitiator.getInstance().getEnvironment() == Environment.PRD) {
            Url = "https://m.alpha-service.example/restapi/soa2/33314/json/report";
        } else {
            Url = "http://m.uat.alpha-qa.example/restapi/soa2/33314/json/report";
        }

        //海外App将请求域名替换为海外服务域名
        if (UBTInitiator.getInstance().isOverseaUrlTranform() && Url.startsWith("https://m.alpha-service.example/restapi/soa2/")) {
            Url = Url.replaceFirst("https://m.alpha-service.example/", "https://m.beta-service.example/");
        }

        return Url;
    }

    /**
     * Holder idiom: the instance is created lazily and thread-safely when getInstance first loads
     * this class.
     */
    private static class UBTBillManagerHolder {
        static final UBTBillManager INSTANCE = new UBTBillManager();
    }

    public static UBTBillManager getInstance() {
        return UBTBillManagerHolder.INSTANCE;
    }
}
