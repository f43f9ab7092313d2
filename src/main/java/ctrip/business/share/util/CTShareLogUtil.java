/*
 * Sends share-flow telemetry through UBTLogUtil as traces, dev traces and metrics. Callers pass
 * parameter maps that become trace payloads. shareInitLog copies its map first, while
 * shareOperationClickLog edits the caller's map in place. The WeChat request logger flattens a
 * SendMessageToWX.Req into one string field. startOpenThirdAppLog logs an attempt to open another
 * app at once, and again two seconds later if the host app is still in the foreground.
 */
package ctrip.business.share.util;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import ctrip.business.share.content.bean.CTShareTemplateItem;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTShareLogUtil {
    public static final String LOG_SHARE_APP_WEIBO = "weibo";
    public static final String LOG_SHARE_APP_QQ = "qq";
    public static final String LOG_SHARE_APP_WECHAT = "wechat";

    /**
     * Copies the caller's map so the added ttype key does not leak back into it. Template types
     * are joined with a trailing comma, so types A and B give "A,B,".
     */
    public static void shareInitLog(Map paramMap, List<CTShareTemplateItem> templateShareList) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (paramMap != null) {
            params.putAll(paramMap);
        }
        if (!CTUtil.isEmptyCollection(templateShareList)) {
            String templateTypes = "";
            for (CTShareTemplateItem item : templateShareList) {
                templateTypes += item.templateType + ",";
            }
            if (!TextUtils.isEmpty(templateTypes)) {
                params.put("ttype", templateTypes);
            }
        }
        UBTLogUtil.logTrace("c_share_init", params);
    }

    public static void shareInitOneLog(Map paramMap) {
        UBTLogUtil.logTrace("c_share_init_one", paramMap);
    }

    public static void shareOperationClickLog(Map paramMap) {
        // Removes the event key from the caller's own map, so it is gone for the caller afterwards
        // too. A null map throws a NullPointerException here.
        paramMap.remove("event");
        UBTLogUtil.logTrace("c_share_operation_click", paramMap);
    }

    /**
     * 微信分享请求日志
     */
    public static void shareCallWXApiParams(SendMessageToWX.Req request) {
        if (request != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("transaction", request.transaction);
            param.put("userOpenId", request.userOpenId);
            if (request.message != null) {
                param.put("title", request.message.title);
                param.put("description", request.message.description);
                // Only fields of the matching media type are added; any other media type
                // contributes just title and description.
                if (request.message.mediaObject instanceof WXMiniProgramObject) {
                    WXMiniProgramObject wxMiniProgramObject = (WXMiniProgramObject) request.message.mediaObject;
                    param.put("miniprogramType", wxMiniProgramObject.miniprogramType);
                    param.put("webpageUrl", wxMiniProgramObject.webpageUrl);
                    param.put("path", wxMiniProgramObject.path);
                    param.put("withShareTicket", wxMiniProgramObject.withShareTicket);
                }
                if (request.message.mediaObject instanceof WXWebpageObject) {
                    param.put("webpageUrl", ((WXWebpageObject) request.message.mediaObject).webpageUrl);
                }
                if (request.message.mediaObject instanceof WXImageObject) {
                    param.put("imagePath", ((WXImageObject) request.message.mediaObject).imagePath);
                }
                if (request.message.mediaObject instanceof WXTextObject) {
                    param.put("text", ((WXTextObject) request.message.mediaObject).text);
                }
            }
            Map map = new HashMap<>();
            // The whole map is logged as one string from HashMap.toString, such as {title=...,
            // text=...}, with no fixed key order.
            map.put("wxParams", param.toString());
            UBTLogUtil.logDevTrace("c_bbz_share_wx_request", map);
        }

    }

    /**
     * Logged as a metric with value 0, so the event's information lies only in the appName tag.
     */
    public static void logCheckNotInstalled(String appName) {
        Map<String, Object> map = new HashMap<>();
        map.put("appName", appName);
        UBTLogUtil.logMetric("o_platform_share_check_not_installed", Float.valueOf(0.0F), map);
    }

    /**
     * errCode 0 marks the attempt. errCode 1 is logged on the UI thread after 2000 ms, only when
     * the host app is still in the foreground at that moment.
     */
    public static void startOpenThirdAppLog(final String shareType) {
        logOpenThirdPage(shareType, 0);
        //延迟监听
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //判断当前app是否在前台
                if (CTShareConfig.getInstance().getShareConfigSource() != null
                        && CTShareConfig.getInstance().getShareConfigSource().isAppOnForegroundFroShare()) {
                    logOpenThirdPage(shareType, 1);
                }
            }
        }, 2000);
    }

    private static void logOpenThirdPage(String shareType, int errCode) {
        Map<String, Object> param = new HashMap<>();
        param.put("errCode", errCode);
        param.put("shareType", shareType);
        UBTLogUtil.logDevTrace("o_bbz_share_open_third_page", param);
    }
}
