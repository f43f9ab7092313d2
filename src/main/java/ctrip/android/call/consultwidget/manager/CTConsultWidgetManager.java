/*
 * Turns a JSON parameter string into a consult widget of contact options (phone, VoIP, IM, email,
 * appointment) and shows it. In abMode 1 it may skip the widget and start a VoIP call directly.
 * The public showConsultWidget parses the JSON into a ConsultWidgetParam, using a custom item
 * deserializer. It then either builds a VoipCallParam from the first VoIP item, or converts the
 * widget → module → item tree into ConsultWidgetData for ConsultWidgetManager.showWidget. Each
 * item gets click listeners that trace the click and then dial, open a URI or open a mail chooser.
 * Two static fields are shared across calls: showParamForTrace, which listeners read, and
 * lastDirectVoipFailTime, the cooldown for direct VoIP.
 */
package ctrip.android.call.consultwidget.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;

import ctrip.android.bus.BusObject;
import ctrip.android.call.bean.CallType;
import ctrip.android.call.bean.DestinationType;
import ctrip.android.call.bean.VoipCallParam;
import ctrip.android.call.consultwidget.bean.AppointmentConsultItemParam;
import ctrip.android.call.consultwidget.bean.CTPSTNDestinationNumber;
import ctrip.android.call.consultwidget.bean.CTPstnConsultItemParam;
import ctrip.android.call.consultwidget.bean.CallLocation;
import ctrip.android.call.consultwidget.bean.ConsultItemDeserializer;
import ctrip.android.call.consultwidget.bean.ConsultItemParam;
import ctrip.android.call.consultwidget.bean.ConsultModuleParam;
import ctrip.android.call.consultwidget.bean.ConsultWidgetParam;
import ctrip.android.call.consultwidget.bean.EmailConsultItemParam;
import ctrip.android.call.consultwidget.bean.IMConsultItemParam;
import ctrip.android.call.consultwidget.bean.PstnConsultItemParam;
import ctrip.android.call.consultwidget.bean.VoIPConsultItemParam;
import ctrip.android.call.manager.CallNumberManager;
import ctrip.android.call.util.CTCallLocationUtil;
import ctrip.android.call.util.CallTrace;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.voip.consultwidget.bean.AppointmentConsultItemData;
import ctrip.voip.consultwidget.bean.ConsultItemData;
import ctrip.voip.consultwidget.bean.ConsultItemType;
import ctrip.voip.consultwidget.bean.ConsultModuleData;
import ctrip.voip.consultwidget.bean.ConsultWidgetData;
import ctrip.voip.consultwidget.bean.EmailConsultItemData;
import ctrip.voip.consultwidget.bean.IMConsultItemData;
import ctrip.voip.consultwidget.bean.PstnCallConsultItemData;
import ctrip.voip.consultwidget.bean.VoIPCallConsultItemData;
import ctrip.voip.consultwidget.listener.IConsultItemClickListener;
import ctrip.voip.consultwidget.manager.ConsultWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CTConsultWidgetManager {
    /**
     * Country code given to the overseas row built from each CTPSTN item.
     */
    private static final String COUNTRY_CODE_NUMBER_CHINA = "86";
    /**
     * JSON of the widget data most recently shown, written just before showWidget. Listeners read
     * it when clicked, not when built, so a widget shown later changes what an older widget's
     * listeners trace.
     */
    private static String showParamForTrace;
    /**
     * Time in milliseconds of the last direct abMode call whose result lacked CALL_SUCCESS. For 60
     * seconds after it the direct path is skipped. A successful VoIP call started from the widget
     * resets it to 0.
     */
    private static long lastDirectVoipFailTime = 0;
    /**
     * locationGlobalId values for the two rows built from one CTPSTN item: GLOBAL for the overseas
     * row, CHINA for the mainland row.
     */
    private static final String GLOBAL_ID_GLOBAL = "global";
    private static final String GLOBAL_ID_CHINA = "1";

    /**
     * Public entry point. objects[0] must hold the JSON string and any further elements are
     * ignored. Every early failure posts "PARAMS Error" to the listener, if one is given, and
     * returns without showing anything.
     */
    public static void showConsultWidget(Activity activity, BusObject.AsyncCallResultListener asyncCallResultListener,
                                         Object... objects) {
        if (activity == null || objects == null || objects.length < 1) {
            CallTrace.traceConsultWidgetParamError("Activity Or Param Cant be Empty.");
            postConsultWidgetResult(asyncCallResultListener, "PARAMS Error");
            return;
        }
        // Read before the try, so only the parse steps below are covered by the catch.
        String paramJson = (String) objects[0];
        // Registers the item deserializer on fastjson's global ParserConfig before parsing. The
        // later casts of items to subtypes such as VoIPConsultItemParam or CTPstnConsultItemParam
        // depend on the objects it returns. The registration is global and is repeated on every
        // call.
        ParserConfig.getGlobalInstance().putDeserializer(ConsultItemParam.class, new ConsultItemDeserializer());
        // One trace id per invocation. It is stamped on the param and used by both the direct-call
        // path and the widget click listeners, so their traces can be linked.
        String traceId = CallTrace.createTraceId();
        ConsultWidgetParam consultWidgetParam;
        int abMode = 0;
        try {
            // The JSON is parsed twice: first as a raw JSONObject just to read abMode, then into
            // the typed bean. A missing abMode stays 0. A value that does not cast to int throws,
            // and the catch below turns that into "PARAMS Error".
            Object value = JSONObject.parseObject(paramJson).get("abMode");
            if (value != null) {
                abMode = (int) value;
            }
            // traceId and abMode are set after the bean is parsed, so they overwrite any values
            // the JSON carried. abMode is stored as a string, such as "1".
            consultWidgetParam = JSONObject.parseObject(paramJson, ConsultWidgetParam.class);
            consultWidgetParam.traceId = traceId;
            consultWidgetParam.abMode = String.valueOf(abMode);
        } catch (Exception e) {
            postConsultWidgetResult(asyncCallResultListener, "PARAMS Error");
            CallTrace.traceConsultWidgetParamError("Param Format Failed");
            return;
        }
        // A second guard in case the typed parse returns null instead of throwing.
        if (consultWidgetParam == null) {
            postConsultWidgetResult(asyncCallResultListener, "PARAMS Error");
            CallTrace.traceConsultWidgetParamError("Param Format Failed");
            return;
        }
        CallTrace.traceConsultWidgetInterfaceParam(paramJson, consultWidgetParam.traceId, consultWidgetParam.abMode);
        // Direct call only when abMode is 1, VoIP is enabled and more than 60,000 ms have passed
        // since the last direct failure. Example: a failure at t=100000 means that at t=150000
        // (50000 ms later) the widget is shown, and from t=160001 the direct path is tried again.
        if (abMode == 1 && CTCallManager.isVOIPEnable()
                && System.currentTimeMillis() - lastDirectVoipFailTime > 60 * 1000) {
            // Null when no VoIP item is found or reading the lists throws. Either way control
            // falls through to showing the widget.
            VoipCallParam voipCallParam = getVoipPraramFromConsultWidgetParam(consultWidgetParam);
            if (voipCallParam != null) {
                // mark the call as a direct call from the ab mode
                Map<String, String> map = voipCallParam.toMap();
                // Marks the call as direct and attaches the trace id, as keys in the map passed to
                // makeVoipCallGather.
                map.put("abMode","1");
                map.put("traceId",traceId);
                // The wrapper forwards every result to the caller first, then updates the
                // cooldown.
                CTCallManager.makeVoipCallGather(activity, new BusObject.AsyncCallResultListener() {
                    @Override
                    public void asyncCallResult(String resultCode, Object... objects) {
                        if (asyncCallResultListener != null) {
                            asyncCallResultListener.asyncCallResult(resultCode, objects);
                        }
                        // Any result code without CALL_SUCCESS, including cancellations or other
                        // failures, starts the 60-second cooldown.
                        if (!resultCode.contains("CALL_SUCCESS")) {
                            lastDirectVoipFailTime = System.currentTimeMillis();
                        }
                    }
                }, map);
                // Returning here means the widget is never shown for this request, even if the
                // call later fails.
                return;
            }
        }
        // Widget path: abMode is not 1, VoIP is off, the cooldown is active, or there is no VoIP
        // item.
        showConsultWidget(activity, consultWidgetParam, asyncCallResultListener);
    }

    /**
     * Scans modules, then items, in list order and returns a call param for the first item whose
     * type matches the VoIP call type, ignoring case. Unlike the widget path, it runs no format
     * check, so an item that the widget would drop can still be dialled here. It uses the
     * widget-level traceContent and passes no fromUser fields. Any exception while scanning, such
     * as a null module list or a failed cast, yields null.
     */
    private static VoipCallParam getVoipPraramFromConsultWidgetParam(ConsultWidgetParam consultWidgetParam) {
        if (consultWidgetParam == null) {
            return null;
        }
        try {
            // A null consultModuleDataList or consultItemDataList throws inside the for-each,
            // which the catch below turns into null.
            for (ConsultModuleParam consultModuleParam : consultWidgetParam.consultModuleDataList) {
                if (consultModuleParam == null) {
                    continue;
                }
                for (ConsultItemParam consultItemParam : consultModuleParam.consultItemDataList) {
                    if (consultItemParam == null) {
                        continue;
                    }
                    if (consultItemParam.itemType == null) {
                        continue;
                    }
                    // itemType arrives upper-cased from ConsultItemDeserializer.
                    if (consultItemParam.itemType.equalsIgnoreCase(CallType.CALL_TYPE_VOIP.value)) {
                        VoIPConsultItemParam voIPConsultItemParam = (VoIPConsultItemParam) consultItemParam;
                        VoipCallParam voipCallParam = new VoipCallParam(CallType.CALL_TYPE_VOIP.value, voIPConsultItemParam.destinationType,
                                voIPConsultItemParam.destinationNumber, voIPConsultItemParam.businessName,
                                voIPConsultItemParam.channelNumber, voIPConsultItemParam.destinationAvatar,
                                voIPConsultItemParam.destinationName, voIPConsultItemParam.content,
                                consultWidgetParam.pageId, consultWidgetParam.traceContent, consultWidgetParam.extData,
                                voIPConsultItemParam.toUserId, voIPConsultItemParam.toAppId);
                        return voipCallParam;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Converts the param, records trace data, shows the widget, then warms the location cache. The
     * listener receives the string that ConsultWidgetManager reports back.
     */
    private static void showConsultWidget(Activity activity, ConsultWidgetParam consultWidgetParam,
                                          BusObject.AsyncCallResultListener asyncCallResultListener) {
        if (consultWidgetParam == null) {
            postConsultWidgetResult(asyncCallResultListener, "PARAMS Error");
            CallTrace.traceConsultWidgetParamError("Param Format Failed");
            return;
        }
        // For a non-null param this always returns a ConsultWidgetData, possibly with no modules,
        // so the null check only matters if that changes.
        ConsultWidgetData consultWidgetData = convertConsultWidgetParamToConsultWidgetData(activity, consultWidgetParam,
                asyncCallResultListener);
        if (consultWidgetData != null) {
            // Must run before showWidget so the click listeners already have the shown data to
            // trace.
            showParamForTrace = JSON.toJSONString(consultWidgetData);
            // cpItems is filled during the conversion above, so this trace has to come after it to
            // report the complete marker list.
            CallTrace.traceConsultWidgetShow(JSON.toJSONString(consultWidgetParam), consultWidgetParam.traceId,
                    consultWidgetParam.abMode, consultWidgetParam.cpItems);
            ConsultWidgetManager.showWidget(activity, consultWidgetData, new ConsultWidgetManager.ConsultWidgetShowResult() {
                @Override
                public void showResult(String resultCallback) {
                    postConsultWidgetResult(asyncCallResultListener, resultCallback);
                }
            }, null);
            // Called after showWidget has been invoked, which starts the location cache work once
            // per shown widget.
            CTCallLocationUtil.doLocationCache();
        }
    }

    /**
     * Copies title, notice and forceShow. The module list is assigned only when conversion yields
     * at least one module; otherwise widgetData keeps whatever default ConsultWidgetData gives
     * that field.
     */
    private static ConsultWidgetData convertConsultWidgetParamToConsultWidgetData(Activity activity,
                                                                                  ConsultWidgetParam consultWidgetParam, BusObject.AsyncCallResultListener asyncCallResultListener) {
        if (consultWidgetParam == null) {
            postConsultWidgetResult(asyncCallResultListener, "PARAMS Error");
            CallTrace.traceConsultWidgetParamError("Param Format Failed");
            return null;
        }
        ConsultWidgetData widgetData = new ConsultWidgetData();
        widgetData.widgetTitle = consultWidgetParam.widgetTitle;
        widgetData.widgetNotice = consultWidgetParam.widgetNotice;
        widgetData.forceShow = consultWidgetParam.forceShow;
        if (consultWidgetParam.consultModuleDataList != null && !consultWidgetParam.consultModuleDataList.isEmpty()) {
            List<ConsultModuleData> moduleDataList = convertConsultModuleParamListToConsultModuleDataList(activity,
                    consultWidgetParam,
                    consultWidgetParam.consultModuleDataList,
                    consultWidgetParam.traceContent,
                    consultWidgetParam.pageId,
                    asyncCallResultListener);
            if (moduleDataList != null && !moduleDataList.isEmpty()) {
                widgetData.consultModuleDataList = moduleDataList;
            }
        }
        return widgetData;
    }

    /**
     * Produces one ConsultModuleData per input module, in the same order. A module whose items are
     * all filtered out is still added, with consultItemDataList left unset. The input field
     * moduleSubTitle maps to the output field moduleSubtitle.
     */
    private static List<ConsultModuleData> convertConsultModuleParamListToConsultModuleDataList(Activity activity,
                                                                                                ConsultWidgetParam consultWidgetParam,
                                                                                                List<ConsultModuleParam> consultModuleParamList,
                                                                                                String traceContent, String pageId,
                                                                                                BusObject.AsyncCallResultListener asyncCallResultListener) {
        if (consultModuleParamList == null || consultModuleParamList.isEmpty()) {
            return null;
        }
        List<ConsultModuleData> moduleDataList = new ArrayList<ConsultModuleData>();
        for (ConsultModuleParam modParam : consultModuleParamList) {
            ConsultModuleData consultModuleData = new ConsultModuleData();
            consultModuleData.moduleTitle = modParam.moduleTitle;
            consultModuleData.moduleMark = modParam.moduleMark;
            consultModuleData.moduleSubtitle = modParam.moduleSubTitle;
            consultModuleData.moduleWeight = modParam.moduleWeight;

            if (modParam.consultItemDataList != null && !modParam.consultItemDataList.isEmpty()) {
                List<ConsultItemData> itemDataList =
                        convertConsultItemParamListToConsultItemDataList(activity, consultWidgetParam, modParam,
                                traceContent, pageId, asyncCallResultListener);
                if (itemDataList != null && !itemDataList.isEmpty()) {
                    consultModuleData.consultItemDataList = itemDataList;
                }
            }
            moduleDataList.add(consultModuleData);
        }
        return moduleDataList;
    }

    /**
     * Returns this module's item rows in input order. One CTPSTN item expands into two rows,
     * overseas first and then mainland. Other types go through
     * convertConsultItemParamToConsultItemData, and a null result is skipped. As a side effect,
     * consultWidgetParam.cpItems gains one marker per item type emitted.
     */
    private static List<ConsultItemData> convertConsultItemParamListToConsultItemDataList(final Activity activity,
                                                                                          final ConsultWidgetParam consultWidgetParam,
                                                                                          ConsultModuleParam consultModuleParam,
                                                                                          final String traceContent, final String pageId,
                                                                                          final BusObject.AsyncCallResultListener asyncCallResultListener) {
        List<ConsultItemParam> consultItemParamList = consultModuleParam.consultItemDataList;
        if (consultItemParamList == null || consultItemParamList.isEmpty()) {
            return null;
        }
        // Removes invalid items from consultModuleParam.consultItemDataList in place, so the param
        // tree itself is changed. The show trace, which serialises the param afterwards, sees only
        // the items that passed. The direct-VoIP lookup ran earlier, on the unfiltered lists.
        consultItemParamListFormatCheck(consultItemParamList);
        List<ConsultItemData> itemDataList = new ArrayList<ConsultItemData>();
        // Remark config is fetched once per module and shared by all CTPSTN rows. The per-type
        // converter fetches it again for each item.
        String remarkType = CallNumberManager.getRemarkType();
        String remarkText = CallNumberManager.getRemarkText();

        // Scans every module of the widget, not just this one. Modules converted earlier are
        // already filtered; later ones are not yet.
        boolean hasIMItem = hasIMItem(consultWidgetParam);

        for (final ConsultItemParam itemParam : consultItemParamList) {
            if (itemParam == null || TextUtils.isEmpty(itemParam.itemType)) {
                continue;
            }

            // for ctpstn special handle
            if (itemParam.itemType.equalsIgnoreCase(CallType.CALL_TYPE_CTPSTN.value)) {
                // The deserializer must have produced a CTPstnConsultItemParam for this item type,
                // or this cast throws.
                final CTPstnConsultItemParam ctPstnConsultItemParam = (CTPstnConsultItemParam) itemParam;
                final String destinationType = ctPstnConsultItemParam.destinationType;
                // An item with no destinationType still adds the CTPSNT marker but produces no
                // rows.
                if (TextUtils.isEmpty(destinationType)) {
                    consultWidgetParam.cpItems = appendCPItems(consultWidgetParam.cpItems, "CTPSNT");
                    continue;
                }
                // Both rows start from the same common fields, such as title, description and
                // weight, and then differ only in location, title and number.
                PstnCallConsultItemData consultItemDataForChina = new PstnCallConsultItemData();
                PstnCallConsultItemData consultItemDataForOverseas = new PstnCallConsultItemData();
                convertCommonParamFromConsultItemParamToConsultItemData(itemParam, consultItemDataForChina);
                convertCommonParamFromConsultItemParamToConsultItemData(itemParam, consultItemDataForOverseas);

                // Mainland row: global id CHINA, a configurable title with a fixed fallback
                // literal, and a fixed location name. autoGroup is false for both rows, unlike
                // single PSTN items.
                consultItemDataForChina.locationGlobalId = GLOBAL_ID_CHINA;
                String mainlandPSTNTitle = CallNumberManager.getCtripServiceCallConfigByKey("mainlandPSTNTitle");
                if (TextUtils.isEmpty(mainlandPSTNTitle)) {
                    mainlandPSTNTitle = "境内拨打";
                }
                consultItemDataForChina.itemTitle = mainlandPSTNTitle;
                consultItemDataForChina.locationName = "境内";
                consultItemDataForChina.autoGroup = false;

                // The overseas row keeps the item's own itemTitle and sets no locationName. It
                // uses the GLOBAL id and the country code defined at the top of the class.
                consultItemDataForOverseas.locationGlobalId = GLOBAL_ID_GLOBAL;
                consultItemDataForOverseas.countryCodeNumber = COUNTRY_CODE_NUMBER_CHINA;
                consultItemDataForOverseas.autoGroup = false;

                // Looks up the number for each location from destinationType. A null result leaves
                // that row's number fields unset, and the row is still added.
                CTPSTNDestinationNumber numberForChina = CTCallManager.getDestinationNumberByDestinationType(
                        activity, destinationType, CallLocation.CALL_LOCATION_CHINA_MAINLAND);
                CTPSTNDestinationNumber numberForOverseas = CTCallManager.getDestinationNumberByDestinationType(
                        activity, destinationType, CallLocation.CALL_LOCATION_GLOBAL);

                if (numberForChina != null) {
                    consultItemDataForChina.destinationNumber = numberForChina.destinationNumber;
                    consultItemDataForChina.destinationNumberDisplay = numberForChina.destinationNumberDisplay;
                }
                if (numberForOverseas != null) {
                    consultItemDataForOverseas.destinationNumber = numberForOverseas.destinationNumber;
                    consultItemDataForOverseas.destinationNumberDisplay = numberForOverseas.destinationNumberDisplay;
                }

                // An item-level trace content wins over the widget-level one. Example: with an
                // item value "hotel_detail" and a widget value "page_x", the item's clicks trace
                // "hotel_detail". With the item value empty, they trace "page_x".
                final String itemTraceContent;
                if (TextUtils.isEmpty(ctPstnConsultItemParam.itemTraceContent)) {
                    itemTraceContent = traceContent;
                } else {
                    itemTraceContent = ctPstnConsultItemParam.itemTraceContent;
                }
                consultItemDataForChina.itemMark = getRemarkText(itemParam, remarkType, remarkText, hasIMItem);
                consultItemDataForOverseas.itemMark = getRemarkText(itemParam, remarkType, remarkText, hasIMItem);
                // Holds the same value as itemTraceContent. Both are final so the anonymous
                // listeners below can capture them.
                final String copyTraceContent = itemTraceContent;
                // destinationNumber is read from the row object when clicked, so it reflects any
                // change made to the row after it was built.
                consultItemDataForChina.consultItemClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemClick("CTPSTN",
                                showParamForTrace, JSON.toJSONString(ctPstnConsultItemParam),
                                itemTraceContent, ctPstnConsultItemParam.DID);
                        CTCallManager.makeCTPSTNCall(activity, ctPstnConsultItemParam.destinationType,
                                consultItemDataForChina.destinationNumber, ctPstnConsultItemParam.businessName,
                                itemTraceContent, pageId, consultWidgetParam.extData, asyncCallResultListener);
                    }
                };
                consultItemDataForChina.consultItemCopyClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemCopyClick("CTPSTN",
                                showParamForTrace, JSON.toJSONString(ctPstnConsultItemParam),
                                copyTraceContent, "", "", ctPstnConsultItemParam.DID);
                    }
                };
                consultItemDataForOverseas.consultItemClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemClick("CTPSTN",
                                showParamForTrace, JSON.toJSONString(ctPstnConsultItemParam),
                                copyTraceContent, ctPstnConsultItemParam.DID);
                        CTCallManager.makeCTPSTNCall(activity, ctPstnConsultItemParam.destinationType,
                                consultItemDataForOverseas.destinationNumber, ctPstnConsultItemParam.businessName,
                                copyTraceContent, pageId, consultWidgetParam.extData,
                                asyncCallResultListener);
                    }
                };
                consultItemDataForOverseas.consultItemCopyClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemCopyClick("CTPSTN",
                                showParamForTrace, JSON.toJSONString(ctPstnConsultItemParam),
                                copyTraceContent, "", "", ctPstnConsultItemParam.DID);
                    }
                };
                // Overseas row is added before the mainland row, which sets their order in the
                // module.
                itemDataList.add(consultItemDataForOverseas);
                itemDataList.add(consultItemDataForChina);
                // appendCPItems removes duplicates, so several CTPSTN items still give a single
                // CTPSNT marker.
                consultWidgetParam.cpItems = appendCPItems(consultWidgetParam.cpItems,
                        "CTPSNT");
                continue;
            }

            ConsultItemData consultItemData = convertConsultItemParamToConsultItemData(activity, consultWidgetParam,
                    itemParam, hasIMItem, traceContent, pageId, asyncCallResultListener);
            if (consultItemData != null) {
                itemDataList.add(consultItemData);
            }
        }
        return itemDataList;
    }

    /**
     * Decides the mark shown on an item, in priority order. donotShowRecommendationTag equal to
     * "1" gives empty. Otherwise a recommendationTag of 2 to 6 characters is used as is. Otherwise
     * the configured remarkText is used only when the config type equals this itemType, both
     * config values are non-empty and hasIMItem is false. Example: an item with tag "A" (1
     * character) falls through the length test, but any non-empty tag also makes hasIMItem true
     * for the whole widget, so the result is "".
     */
    private static String getRemarkText(ConsultItemParam itemParam, String remarkType, String remarkText, boolean hasIMItem) {
        String result;
        if (!TextUtils.isEmpty(itemParam.donotShowRecommendationTag) && itemParam.donotShowRecommendationTag.equals("1")) {
            result = "";
        } else if (!TextUtils.isEmpty(itemParam.recommendationTag) && (itemParam.recommendationTag.length() >= 2 && itemParam.recommendationTag.length() <= 6)) {
            result = itemParam.recommendationTag;
        } else if (TextUtils.isEmpty(remarkType) || TextUtils.isEmpty(remarkText) || !remarkType.equals(itemParam.itemType) || hasIMItem) {
            result = "";
        } else {
            result = remarkText;
        }
        return result;
    }


    /**
     * add cpItem to list of cpItems, avoid duplicate
     */
    private static String appendCPItems(String cpItems, String item) {
        if (TextUtils.isEmpty(item)) {
            return cpItems;
        }
        if (TextUtils.isEmpty(cpItems)) {
            return item;
        }
        // Compares whole comma-separated tokens, so "PSNT_DID" does not count as "PSNT". Example:
        // ("PSNT,EMAIL", "PSNT") gives "PSNT,EMAIL" unchanged, and ("PSNT", "EMAIL") gives
        // "PSNT,EMAIL".
        if (Arrays.asList(cpItems.split(",")).contains(item)) {
            return cpItems;
        }
        return cpItems + "," + item;
    }

    /**
     * if there is an IM item or an item with a recommendation tag in any module
     */
    private static boolean hasIMItem(ConsultWidgetParam consultWidgetParam) {
        if (consultWidgetParam != null
                && consultWidgetParam.consultModuleDataList != null) {
            for (ConsultModuleParam consultModuleParam : consultWidgetParam.consultModuleDataList) {
                if (consultModuleParam != null && consultModuleParam.consultItemDataList != null) {
                    for (ConsultItemParam consultItemParam : consultModuleParam.consultItemDataList) {
                        // "IM" is matched case-sensitively, and the method returns on the first
                        // match found across all modules.
                        if (consultItemParam != null && "IM".equals(consultItemParam.itemType)) {
                            return true;
                        }
                        if (consultItemParam != null && !TextUtils.isEmpty(consultItemParam.recommendationTag)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the typed row for one item. The switch matches exact upper-case type strings. Any
     * other type, including CTPSTN if it were passed here, returns null and the row is dropped.
     * Every branch overwrites the itemMark copied by the common step with the result of
     * getRemarkText.
     */
    private static ConsultItemData convertConsultItemParamToConsultItemData(final Activity activity,
                                                                            final ConsultWidgetParam consultWidgetParam,
                                                                            final ConsultItemParam consultItemParam, boolean hasIMItem,
                                                                            String traceContent, final String pageId,
                                                                            final BusObject.AsyncCallResultListener asyncCallResultListener) {
        if (consultItemParam == null || TextUtils.isEmpty(consultItemParam.itemType)) {
            return null;
        }
        // Item-level trace content is preferred when non-empty; otherwise the widget-level value
        // is used, as in the CTPSTN rows.
        final String itemTraceContent = TextUtils.isEmpty(consultItemParam.itemTraceContent) ? traceContent : consultItemParam.itemTraceContent;

        // do remarkText
        String remarkType = CallNumberManager.getRemarkType();
        String remarkText = CallNumberManager.getRemarkText();
        switch (consultItemParam.itemType) {
            case "APPOINTMENT":
                final AppointmentConsultItemParam appointmentConsultItemParam = (AppointmentConsultItemParam) consultItemParam;
                AppointmentConsultItemData appointmentConsultItemData = new AppointmentConsultItemData();
                // Only the appointment row carries an icon URL. It gets no copy listener and no
                // cpItems marker.
                appointmentConsultItemData.itemIconUrl = appointmentConsultItemParam.itemIconUrl;
                convertCommonParamFromConsultItemParamToConsultItemData(consultItemParam, appointmentConsultItemData);
                appointmentConsultItemData.itemMark = getRemarkText(consultItemParam, remarkType, remarkText, hasIMItem);
                appointmentConsultItemData.consultItemClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemClick("APPOINTMENT",
                                showParamForTrace, JSON.toJSONString(appointmentConsultItemParam),
                                itemTraceContent, "0");
                        // The success text is posted before the URI is opened, so the caller hears
                        // success whatever openUri then does.
                        postConsultWidgetResult(asyncCallResultListener, "Jump Appointment Url Success!");
                        CTRouter.openUri(activity, appointmentConsultItemParam.jumpUrl, null);
                    }
                };
                return appointmentConsultItemData;
            case "EMAIL":
                final EmailConsultItemParam emailConsultItemParam = (EmailConsultItemParam) consultItemParam;
                EmailConsultItemData emailConsultItemData = new EmailConsultItemData();
                convertCommonParamFromConsultItemParamToConsultItemData(consultItemParam, emailConsultItemData);
                // The display form of the address is shown when present, but sending uses the raw
                // emailAddress.
                emailConsultItemData.emailAddress = TextUtils.isEmpty(emailConsultItemParam.emailAddressDisplay)
                        ? emailConsultItemParam.emailAddress : emailConsultItemParam.emailAddressDisplay;

                emailConsultItemData.itemMark = getRemarkText(consultItemParam, remarkType, remarkText, hasIMItem);
                emailConsultItemData.consultItemClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemClick("EMAIL",
                                showParamForTrace, JSON.toJSONString(emailConsultItemParam), traceContent,
                                emailConsultItemParam.DID);
                        postConsultWidgetResult(asyncCallResultListener, "Send Email Success!");
                        // A non-empty jumpUrl is opened instead of composing mail. Otherwise a
                        // mailto chooser is opened for the raw address.
                        if (!TextUtils.isEmpty(emailConsultItemParam.jumpUrl)) {
                            CTRouter.openUri(activity, emailConsultItemParam.jumpUrl, null);
                        } else {
                            sendEmail(activity, emailConsultItemParam.emailAddress);
                        }

                    }
                };
                emailConsultItemData.consultItemCopyClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemCopyClick("EMAIL",
                                showParamForTrace, JSON.toJSONString(emailConsultItemParam),
                                traceContent, "", "", emailConsultItemParam.DID);
                    }
                };
                // Email, VoIP and PSTN rows set autoGroup true; the CTPSTN rows set it false, and
                // IM and appointment rows leave it unset.
                emailConsultItemData.autoGroup = true;
                // The marker is EMAIL_DID only when DID is exactly "1"; any other or empty DID
                // gives EMAIL.
                consultWidgetParam.cpItems = appendCPItems(consultWidgetParam.cpItems,
                        (!TextUtils.isEmpty(emailConsultItemParam.DID) && emailConsultItemParam.DID.equals("1"))
                                ? "EMAIL_DID" : "EMAIL");
                return emailConsultItemData;
            case "VOIP":
                final VoIPConsultItemParam voIPConsultItemParam = (VoIPConsultItemParam) consultItemParam;
                VoIPCallConsultItemData voIPCallConsultItemData = new VoIPCallConsultItemData();
                convertCommonParamFromConsultItemParamToConsultItemData(voIPConsultItemParam, voIPCallConsultItemData);
                // Title fallback chain: the item's own title, then the voipTitle config value,
                // then a fixed literal. The description chain starts from voipDescription rather
                // than itemDescription, so the common itemDescription is always replaced.
                voIPCallConsultItemData.itemTitle = TextUtils.isEmpty(voIPCallConsultItemData.itemTitle) ? CallNumberManager.getCtripServiceCallConfigByKey("voipTitle") : voIPCallConsultItemData.itemTitle;
                voIPCallConsultItemData.itemTitle = TextUtils.isEmpty(voIPCallConsultItemData.itemTitle) ? "免费网络电话" : voIPCallConsultItemData.itemTitle;
                voIPCallConsultItemData.itemDescription = TextUtils.isEmpty(consultItemParam.voipDescription) ? CallNumberManager.getCtripServiceCallConfigByKey("voipSubTitle") : consultItemParam.voipDescription;
                voIPCallConsultItemData.itemDescription = TextUtils.isEmpty(voIPCallConsultItemData.itemDescription) ? "全球免费，无需电话卡，有网就能打" : voIPCallConsultItemData.itemDescription;
                voIPCallConsultItemData.itemMark = getRemarkText(consultItemParam, remarkType, remarkText, hasIMItem);
                voIPCallConsultItemData.consultItemClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        // The call param is built when clicked, not when the row is built. It uses
                        // item-level trace content and includes the fromUser fields, which the
                        // direct abMode path omits.
                        VoipCallParam voipCallParam = new VoipCallParam(CallType.CALL_TYPE_VOIP.value, voIPConsultItemParam.destinationType,
                                voIPConsultItemParam.destinationNumber, voIPConsultItemParam.businessName,
                                voIPConsultItemParam.channelNumber, voIPConsultItemParam.destinationAvatar,
                                voIPConsultItemParam.destinationName, voIPConsultItemParam.content,
                                pageId, itemTraceContent, consultWidgetParam.extData,
                                voIPConsultItemParam.toUserId, voIPConsultItemParam.toAppId, voIPConsultItemParam.fromUserName,
                                voIPConsultItemParam.fromUserAvatar);
                        final Map<String, String> voipCallMap = voipCallParam.toMap();
                        // Adds the widget's trace id so the call can be linked to the show and
                        // click traces.
                        voipCallMap.put("traceId", consultWidgetParam.traceId);
                        CallTrace.traceConsultWidgetItemClick("VOIP",
                                showParamForTrace, JSON.toJSONString(voipCallParam), itemTraceContent,
                                consultWidgetParam.traceId, consultWidgetParam.abMode, "0");
                        CTCallManager.makeVoipCallGather(activity, new BusObject.AsyncCallResultListener() {
                            @Override
                            public void asyncCallResult(String resultCode, Object... objects) {
                                if (asyncCallResultListener != null) {
                                    asyncCallResultListener.asyncCallResult(resultCode, objects);
                                }
                                // A success from the widget clears the direct-call cooldown, so
                                // the next abMode 1 request may call directly at once. Failures
                                // here do not set the cooldown.
                                if (resultCode.contains("CALL_SUCCESS")) {
                                    lastDirectVoipFailTime = 0;
                                }
                            }
                        }, voipCallMap);
                    }
                };
                voIPCallConsultItemData.autoGroup = true;
                // The row is fully built, listener included, and then discarded when VoIP is
                // disabled, the user is not logged in, or the network type reports "2G". VoIP rows
                // add no cpItems marker.
                if (!CTCallManager.isVOIPEnable() || !CTCallManager.isLogin() || "2G".equals(NetworkStateUtil.getNetworkTypeInfo())) {
                    return null;
                }
                return voIPCallConsultItemData;
            case "IM":
                final IMConsultItemParam imConsultItemParam = (IMConsultItemParam) consultItemParam;
                IMConsultItemData imConsultItemData = new IMConsultItemData();
                convertCommonParamFromConsultItemParamToConsultItemData(imConsultItemParam, imConsultItemData);
                // Passes false for hasIMItem, so an IM row can still show the configured remark
                // when the config type is IM, even though its own presence makes hasIMItem true.
                imConsultItemData.itemMark = getRemarkText(consultItemParam, remarkType, remarkText, false);
                imConsultItemData.destinationType = imConsultItemParam.destinationType;
                // A fixed literal is used when the item has no title.
                imConsultItemData.itemTitle = TextUtils.isEmpty(imConsultItemData.itemTitle) ? "在线客服" : imConsultItemData.itemTitle;
                imConsultItemData.consultItemClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemClick("IM",
                                showParamForTrace, JSON.toJSONString(imConsultItemParam),
                                itemTraceContent, "0");
                        // As with appointments, success is posted before the URI is opened.
                        postConsultWidgetResult(asyncCallResultListener, "Jump Im url success!");
                        CTRouter.openUri(activity, imConsultItemParam.jumpUrl, null);
                    }
                };
                return imConsultItemData;
            case "PSTN":
                final PstnConsultItemParam pstnConsultItemParam = (PstnConsultItemParam) consultItemParam;
                PstnCallConsultItemData pstnCallConsultItemData = new PstnCallConsultItemData();
                convertCommonParamFromConsultItemParamToConsultItemData(pstnConsultItemParam, pstnCallConsultItemData);
                // PSTN rows take location, country code and number directly from the param, unlike
                // CTPSTN rows, whose numbers come from the destination-type lookup.
                pstnCallConsultItemData.locationGlobalId = pstnConsultItemParam.locationGlobalId;
                pstnCallConsultItemData.onlyUseCountryId = pstnConsultItemParam.onlyUseCountryId;
                pstnCallConsultItemData.locationName = pstnConsultItemParam.locationName;
                pstnCallConsultItemData.countryCodeNumber = pstnConsultItemParam.countryCodeNumber;
                pstnCallConsultItemData.destinationNumberDisplay = pstnConsultItemParam.destinationNumberDisplay;
                pstnCallConsultItemData.destinationNumber = pstnConsultItemParam.destinationNumber;

                pstnCallConsultItemData.itemMark = getRemarkText(consultItemParam, remarkType, remarkText, hasIMItem);
                pstnCallConsultItemData.consultItemClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemClick("PSTN",
                                showParamForTrace, JSON.toJSONString(pstnConsultItemParam),
                                itemTraceContent, pstnConsultItemParam.DID);
                        // The number is read from the row object when clicked. channelNumber comes
                        // from the param.
                        CTCallManager.makePSTNCallInner(activity, pstnCallConsultItemData.destinationNumber,
                                pstnConsultItemParam.channelNumber, itemTraceContent, pageId,
                                consultWidgetParam.extData, asyncCallResultListener);
                    }
                };
                pstnCallConsultItemData.consultItemCopyClickListener = new IConsultItemClickListener() {
                    @Override
                    public void itemClick() {
                        CallTrace.traceConsultWidgetItemCopyClick("PSTN",
                                showParamForTrace, JSON.toJSONString(pstnConsultItemParam),
                                itemTraceContent, "", "", pstnConsultItemParam.DID);
                    }
                };
                pstnCallConsultItemData.autoGroup = true;
                // The marker is PSNT_DID only when DID is exactly "1"; otherwise it is PSNT.
                consultWidgetParam.cpItems = appendCPItems(consultWidgetParam.cpItems,
                        (!TextUtils.isEmpty(pstnConsultItemParam.DID) && pstnConsultItemParam.DID.equals("1"))
                                ? "PSNT_DID" : "PSNT");
                return pstnCallConsultItemData;
            default:
                return null;
        }
    }

    /**
     * Builds a mailto: URI from the address and starts a chooser for ACTION_SENDTO with a fixed
     * title literal. A null context or an empty address does nothing.
     */
    private static void sendEmail(Context context, String emailAddress) {
        if (context == null || TextUtils.isEmpty(emailAddress)) {
            return;
        }
        Uri uri = Uri.parse("mailto:" + emailAddress);
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri), "请选择邮件发送系统"));
    }

    /**
     * @param consultItemParam The base param of consultItem
     * @param consultItemData  The base data of consultItem
     */
    private static void convertCommonParamFromConsultItemParamToConsultItemData(ConsultItemParam consultItemParam, ConsultItemData consultItemData) {
        // Maps the type string to ConsultItemType, with CTPSTN mapping to the PSTN type. An
        // unmatched string leaves itemType unset but the remaining fields are still copied. The
        // copied itemMark is replaced by every caller.
        if (consultItemParam == null || consultItemData == null || TextUtils.isEmpty(consultItemParam.itemType)) {
            return;
        }
        switch (consultItemParam.itemType) {
            case "PSTN":
                consultItemData.itemType = ConsultItemType.CONSULT_ITEM_TYPE_PSTN;
                break;
            case "IM":
                consultItemData.itemType = ConsultItemType.CONSULT_ITEM_TYPE_IM;
                break;
            case "VOIP":
                consultItemData.itemType = ConsultItemType.CONSULT_ITEM_TYPE_VOIP;
                break;
            case "CTPSTN":
                consultItemData.itemType = ConsultItemType.CONSULT_ITEM_TYPE_PSTN;
                break;
            case "APPOINTMENT":
                consultItemData.itemType = ConsultItemType.CONSULT_ITEM_TYPE_APPOINTMENT;
                break;
            case "EMAIL":
                consultItemData.itemType = ConsultItemType.CONSULT_ITEM_TYPE_EMAIL;
                break;
        }
        consultItemData.itemTitle = consultItemParam.itemTitle;
        consultItemData.itemMark = consultItemParam.itemMark;
        consultItemData.itemDescription = consultItemParam.itemDescription;
        consultItemData.itemLightDescriptionList = consultItemParam.itemLightDescriptionList;
        consultItemData.itemWeight = consultItemParam.itemWeight;
    }

    /**
     * Removes items in place through the iterator: those that are null, have an empty type, or
     * fail consultItemParamFormatCheck. The list passed in must support removal.
     */
    private static void consultItemParamListFormatCheck(List<ConsultItemParam> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Iterator<ConsultItemParam> iterator = list.iterator();
        while (iterator.hasNext()) {
            ConsultItemParam itemParam = iterator.next();
            if (itemParam == null || TextUtils.isEmpty(itemParam.itemType)) {
                iterator.remove();
                continue;
            }
            if (!consultItemParamFormatCheck(itemParam)) {
                iterator.remove();
            }
        }
    }

    /**
     * Check consultItemParam, if it isn't legal, return false.
     *
     * @return true legal, false illegal
     */
    private static boolean consultItemParamFormatCheck(ConsultItemParam param) {
        if (param == null) {
            return false;
        }
        // itemType must be non-null here, since a String switch on null throws; the only caller
        // checks for empty first.
        switch (param.itemType) {
            case "PSTN":
                PstnConsultItemParam pstnConsultItemParam = (PstnConsultItemParam) param;
                if (TextUtils.isEmpty(pstnConsultItemParam.destinationNumber)) {
                    return false;
                }
                break;
            case "VOIP":
                VoIPConsultItemParam voIPConsultItemParam = (VoIPConsultItemParam) param;
                return voIPConsultItemParamFormatCheck(voIPConsultItemParam);
            case "EMAIL":
                EmailConsultItemParam emailConsultItemParam = (EmailConsultItemParam) param;
                if (TextUtils.isEmpty(emailConsultItemParam.emailAddress)) {
                    return false;
                }
                break;
            case "IM":
                IMConsultItemParam imConsultItemParam = (IMConsultItemParam) param;
                if (TextUtils.isEmpty(imConsultItemParam.jumpUrl)) {
                    return false;
                }
                break;
            case "APPOINTMENT":
                AppointmentConsultItemParam appointmentConsultItemParam = (AppointmentConsultItemParam) param;
                if (TextUtils.isEmpty(appointmentConsultItemParam.jumpUrl)) {
                    return false;
                }
                break;
            case "CTPSTN":
                CTPstnConsultItemParam ctPstnConsultItemParam = (CTPstnConsultItemParam) param;
                if (!TextUtils.isEmpty(ctPstnConsultItemParam.destinationType)) {
                    if (ctPstnConsultItemParam.destinationType.equalsIgnoreCase(
                            DestinationType.DESTINATION_TYPE_TO_CTRIP_SERVICE
                                    .getCallTypeStringValue())
                            || ctPstnConsultItemParam.destinationType.equalsIgnoreCase(
                            DestinationType.DESTINATION_TYPE_TO_BUSINESS_TRAVEL
                                    .getCallTypeStringValue())
                            || ctPstnConsultItemParam.destinationType.equalsIgnoreCase(
                            DestinationType.DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP
                                    .getCallTypeStringValue())) {
                        // Leaves the switch and reaches the final return true. Every other CTPSTN
                        // path returns false.
                        break;
                    }
                }
                return false;
            default:
                return false;
        }
        return true;
    }


    /**
     * Check voip item value if legal, return false if any param invalid.
     *
     * @param voIPConsultItemParam voIPConsultItemParam
     * @return legal true, else false
     */
    private static boolean voIPConsultItemParamFormatCheck(VoIPConsultItemParam voIPConsultItemParam) {
        if (voIPConsultItemParam == null) {
            return false;
        }
        String type = voIPConsultItemParam.destinationType;
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        DestinationType destinationType = DestinationType.getCallTypeByStringValue(type);
        if (destinationType == null) {
            return false;
        }
        boolean isLegal;
        switch (destinationType) {
            case DESTINATION_TYPE_TO_CTRIP_SERVICE:
            case DESTINATION_TYPE_TO_BUSINESS_TRAVEL:
            case DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP:
            case DESTINATION_TYPE_TO_CUSTOME_SERVICE:
            case DESTINATION_TYPE_TO_CTRIP_AGENT:
                isLegal = true;
                break;
            default:
                isLegal = false;
        }
        return isLegal;
    }

    /**
     * Post a result string to the listener.
     *
     * @param asyncCallResultListener listener from BusObject
     * @param resultCallback          result string passed to the listener
     */
    private static void postConsultWidgetResult(BusObject.AsyncCallResultListener asyncCallResultListener, String resultCallback) {
        if (asyncCallResultListener != null) {
            // The result text is the status callers read, and also the first extra argument. A
            // null listener drops the result.
            asyncCallResultListener.asyncCallResult(resultCallback, resultCallback);
        }
    }
}
