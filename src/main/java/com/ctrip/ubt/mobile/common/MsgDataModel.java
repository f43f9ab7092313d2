/*
 * Wraps one pending tracking event as a data type, priority, routing key and one protobuf builder,
 * and turns it into a Message on demand. Each constructor fills the builder that matches its
 * argument type, and makeMessage later picks the builder by dataType, so the two must agree or the
 * builder it reads is null. For most event kinds, makeMessage stamps the builder with the page and
 * pvid of the supplied last page view before building the payload, and this changes the stored
 * builder. hasAddCache is a flag that callers set and read.
 */
package com.ctrip.ubt.mobile.common;

import android.text.TextUtils;

import com.ctrip.ubt.protobuf.Exposure;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.Payload;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

public class MsgDataModel {

    private UBTDataType dataType;
    private short priority;
    private PageView.Builder pvBulider;
    private UserAction.Builder actionBuilder;
    private UserTrace.Builder traceBuilder;
    private UserMetric.Builder metricBuilder;
    private Monitor.Builder monitorBuilder;
    private Exposure.Builder exposureBuilder;
    private  Hybrid.Builder hybridBuilder;
    private Malfunction.Builder malfunctionBuilder;
    private String routing_key;
    private String customerTargetPage = "";
    private String customerTargetPvID = "";
	private boolean hasAddCache = false;

    /**
     * Each constructor sets only its own builder and leaves the others null; dataType must name
     * the kind whose builder is passed.
     */
    public MsgDataModel(UBTDataType dataType, short priority, PageView.Builder pvBulider, String routing_key) {
        this.dataType = dataType;
        this.priority = priority;
        this.pvBulider = pvBulider;
        this.routing_key = routing_key;
    }

    public MsgDataModel(UBTDataType dataType, short priority, UserAction.Builder actionBuilder, String routing_key) {
        this.dataType = dataType;
        this.priority = priority;
        this.actionBuilder = actionBuilder;
        this.routing_key = routing_key;
    }

    /**
     * Serves both m_trace and m_private, which makeMessage reads from the same traceBuilder.
     */
    public MsgDataModel(UBTDataType dataType, short priority, UserTrace.Builder traceBuilder, String routing_key) {
        this.dataType = dataType;
        this.priority = priority;
        this.traceBuilder = traceBuilder;
        this.routing_key = routing_key;
    }

    public MsgDataModel(UBTDataType dataType, short priority, UserMetric.Builder metricBuilder, String routing_key) {
        this.dataType = dataType;
        this.priority = priority;
        this.metricBuilder = metricBuilder;
        this.routing_key = routing_key;
    }

    public MsgDataModel(UBTDataType dataType, short priority, Monitor.Builder monitorBuilder, String routing_key) {
        this.dataType = dataType;
        this.priority = priority;
        this.monitorBuilder = monitorBuilder;
        this.routing_key = routing_key;
    }

    /**
     * Only this constructor sets customerTargetPage, which makeMessage uses to decide whether an
     * exposure takes the last page view's page and pvid; in all other cases it stays empty.
     */
    public MsgDataModel(UBTDataType dataType, short priority, Exposure.Builder exposureBuilder, String routing_key, String customerTargetPage) {
        this.dataType = dataType;
        this.priority = priority;
        this.exposureBuilder = exposureBuilder;
        this.routing_key = routing_key;
        this.customerTargetPage = customerTargetPage;
    }

    public MsgDataModel(UBTDataType dataType, short priority, Hybrid.Builder hybridBuilder, String routing_key) {
        this.dataType = dataType;
        this.priority = priority;
        this.hybridBuilder = hybridBuilder;
        this.routing_key = routing_key;
    }

    public MsgDataModel(UBTDataType dataType, short priority, Malfunction.Builder malfunctionBuilder, String routing_key) {
        this.dataType = dataType;
        this.priority = priority;
        this.malfunctionBuilder = malfunctionBuilder;
        this.routing_key = routing_key;
    }


    /**
     * Builds the payload from the builder chosen by dataType and passes that builder's ts as the
     * message time; the third argument differs by kind. Page views are sent as they are, while the
     * other kinds take page and pvid from lastPV when it is non-null. Returns null for any other
     * dataType.
     */
    public Message makeMessage(PageView lastPV) {
        if (dataType == UBTDataType.m_pv) {
            Payload payload = new Payload.Builder().pv(pvBulider.build()).build();
            return new Message("m_pv", UBTDataType.m_pv.ordinal(), "2", priority, pvBulider.ts, payload, routing_key);
        } else if (dataType == UBTDataType.m_action) {
            if (lastPV != null) {
				// Overwrites the builder in place, so a later call keeps these values unless
				// lastPV supplies new ones.
				actionBuilder.page(lastPV.page);
				actionBuilder.pvid(lastPV.pvid);
            }
            Payload payload = new Payload.Builder().action(actionBuilder.build()).build();
            return new Message("m_action", UBTDataType.m_action.ordinal(), "3", priority, actionBuilder.ts, payload, routing_key);
        } else if (dataType == UBTDataType.m_metric) {
            if (lastPV != null) {
                metricBuilder.page(lastPV.page).pvid(lastPV.pvid);
            }
            Payload payload = new Payload.Builder().metric(metricBuilder.build()).build();
            return new Message("m_metric", UBTDataType.m_metric.ordinal(), "3", priority, metricBuilder.ts, payload, routing_key);
        } else if (dataType == UBTDataType.m_monitor) {
            if (lastPV != null) {
                monitorBuilder.page(lastPV.page).pvid(lastPV.pvid);
            }
            Payload payload = new Payload.Builder().monitor(monitorBuilder.build()).build();
            return new Message("m_monitor", UBTDataType.m_monitor.ordinal(), "1", priority, monitorBuilder.ts, payload, routing_key);
        } else if (dataType == UBTDataType.m_trace) {
            if (lastPV != null) {
                traceBuilder.page(lastPV.page).pvid(lastPV.pvid);
            }
            Payload payload = new Payload.Builder().trace(traceBuilder.build()).build();
            return new Message("m_trace", UBTDataType.m_trace.ordinal(), "3", priority, traceBuilder.ts, payload, routing_key);
        } else if (dataType == UBTDataType.m_private) {
            if (lastPV != null) {
                traceBuilder.page(lastPV.page).pvid(lastPV.pvid);
            }
            // Wrapped as privateTrace but sent under the m_trace name with m_private's ordinal.
            Payload payload = new Payload.Builder().privateTrace(traceBuilder.build()).build();
            return new Message("m_trace", UBTDataType.m_private.ordinal(), "3", priority, traceBuilder.ts, payload, routing_key);
        } else if (dataType == UBTDataType.m_hybrid) {
            if (lastPV != null) {
                hybridBuilder.page(lastPV.page).pvid(lastPV.pvid);
            }
            Payload payload = new Payload.Builder().hybrid(hybridBuilder.build()).build();
            return new Message("m_hybrid", UBTDataType.m_hybrid.ordinal(), "1", priority, hybridBuilder.ts, payload, routing_key);
        } else if (dataType == UBTDataType.m_malfunction) {
            if (lastPV != null) {
                malfunctionBuilder.page(lastPV.page).pvid(lastPV.pvid);
            }
            Payload payload = new Payload.Builder().malfunction(malfunctionBuilder.build()).build();
            return new Message("m_malfunction", UBTDataType.m_malfunction.ordinal(), "1", priority, malfunctionBuilder.ts, payload, routing_key);
        } else if (dataType == UBTDataType.m_exposure) {
            //这里需要判断下上报事件的pv与当前page的pv是能相同；第一个要判断不为空
            if (lastPV != null && exposureBuilder.page != null && !exposureBuilder.page.equals(customerTargetPage)
                    && (TextUtils.isEmpty(customerTargetPage) || (!TextUtils.isEmpty(customerTargetPage) && (lastPV != null && customerTargetPage.equals(lastPV.page))))) {
                // Reached only when the exposure's own page is non-null and differs from
                // customerTargetPage, and either no target is set or the target equals
                // lastPV.page. Example: an empty target, page P1 and lastPV P2 give P2; a target
                // of P3 with lastPV P2 keeps P1; a page equal to the target is always kept.
                exposureBuilder.page(lastPV.page).pvid(lastPV.pvid);
            }

            Payload payload = new Payload.Builder().exposure(exposureBuilder.build()).build();
            return new Message("m_exposure", UBTDataType.m_exposure.ordinal(), "1", priority, exposureBuilder.ts, payload, routing_key);
        }

        return null;
    }

	public boolean isHasAddCache() {
		return hasAddCache;
	}

	/**
	 * Only stored here; nothing in this class reads it or changes it on its own.
	 */
	public void setHasAddCache(boolean hasAddCache) {
		this.hasAddCache = hasAddCache;
	}
}
