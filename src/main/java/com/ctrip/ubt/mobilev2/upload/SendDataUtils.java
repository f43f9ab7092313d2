/*
 * Turns batches of messages into one protobuf Package and uploads it to the collector with an HTTP
 * POST. send is for stored events: on success it deletes them and records the success, and on
 * failure it records the failure. directlySend uploads without touching the database or the
 * counters. Failed posts are queued with ErrorHandler as SDK errors.
 */
package com.ctrip.ubt.mobilev2.upload;

import java.util.ArrayList;
import java.util.List;

import com.ctrip.ubt.mobile.UBTBusinessManager;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.Error;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Payload;

import ctrip.android.http.SOAHTTPUtil;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads events to the collector: one protobuf Package (common values + the events by kind),
 * POSTed to the collector URL of the environment.
 */
public class SendDataUtils {
    private static final MediaType PB = MediaType.parse("application/x-protobuf");
    /**
     * One client is shared by every upload, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** uploads stored events and deletes them once the collector took them */
    public boolean send(List<Message> messages, UBTPriorityType type) {
        boolean ok = post(messages);
        if (ok) {
            // The result of the delete is not checked here; DBManager.delete itself records ids it
            // could not remove.
            DBManager.delete(messages);
            // The batch size is passed as both counts.
            SendStatusManager.getInstance().updateSendSuccessStatus(type, messages.size(), messages.size());
        } else {
            SendStatusManager.getInstance().updateSendFailStatus(type, messages.size());
        }
        return ok;
    }

    /** uploads events that were never stored */
    public boolean directlySend(List<Message> messages) {
        // A null or empty list counts as sent without any request being made.
        return messages == null || messages.isEmpty() || post(messages);
    }

    /** the collector is reached over HTTP; there is no socket to close */
    public void closeSocket(String tcpHost) {
    }

    static Package buildPackage(List<Message> messages) {
        UBTMobileAgent agent = UBTMobileAgent.getInstance();
        // The common block is filled once per package from the agent's current values. A null
        // environment is sent as "".
        Common common = new Common.Builder().appid(agent.getAppId()).clientid(agent.getClientCode()).vid(agent.getVid())
                .sid(agent.getSid()).version(agent.getAppVersion()).os("Android")
                .env(agent.getCurrentEnv() == null ? "" : agent.getCurrentEnv().name()).build();
        Package.SubPack.Builder sub = new Package.SubPack.Builder().common(common);
        // Messages without a payload add nothing. A payload with several kinds set adds an entry
        // to every matching list, so one message can contribute more than once.
        for (Message m : messages) {
            Payload p = m.getPayload();
            if (p == null) continue;
            if (p.pv != null) sub.pv.add(p.pv);
            if (p.action != null) sub.action.add(p.action);
            if (p.trace != null) sub.trace.add(p.trace);
            if (p.privateTrace != null) sub.privateTrace.add(p.privateTrace);
            if (p.metric != null) sub.metric.add(p.metric);
            if (p.monitor != null) sub.monitor.add(p.monitor);
            if (p.hybrid != null) sub.hybrid.add(p.hybrid);
            if (p.malfunction != null) sub.malfunction.add(p.malfunction);
        }
        // Every message goes into a single SubPack that shares one Common block.
        List<Package.SubPack> parts = new ArrayList<>();
        parts.add(sub.build());
        return new Package.Builder().part(parts).build();
    }

    private boolean post(List<Message> messages) {
        if (messages == null || messages.isEmpty()) return true;
        // The URL is rebuilt on each post, so a change of dispatch URL applies to the next upload.
        String url = SOAHTTPUtil.generateUrl(UBTInitiator.getInstance().getDefaultDispatchURL_HttpPost(), true, false);
        byte[] body = Package.ADAPTER.encode(buildPackage(messages));
        Request request = new Request.Builder().url(url).post(RequestBody.create(body, PB)).build();
        try (Response response = client.newCall(request).execute()) {
            // Only a 2xx response counts as delivered. Only then are the messages passed to
            // UBTBusinessManager.
            if (response.isSuccessful()) {
                UBTBusinessManager.getInstance().triggerDataMessage(messages);
                return true;
            }
            // A non-2xx status is queued as an SDK error with the status code and URL, and the
            // method returns false.
            ErrorHandler.getInstance().logError(new Error("sender.http", "HTTP " + response.code(), null, url));
        } catch (Exception e) {
            LogCatUtil.e("SendDataUtils", "upload failed", e);
            // A network or encoding exception is logged and queued with its message and cause. A
            // null message becomes the string "null".
            ErrorHandler.getInstance().logError(new Error("sender.http", String.valueOf(e.getMessage()), e, url));
        }
        return false;
    }
}
