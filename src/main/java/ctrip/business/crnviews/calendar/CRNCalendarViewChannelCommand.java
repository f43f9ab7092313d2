/*
 * Runs a calendar command that arrives as one JSON string. doChannelCommand asks getChannelData to
 * split the string into a "type" and a "data" string. A "showSelectTips" type parses the data into
 * a tips model and shows it on the view, "dismissSelectTips" hides the tips, and any other type
 * does nothing.
 */
package ctrip.business.crnviews.calendar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.base.ui.ctcalendar.v2.CtripCalendarView;
import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectTipsModel;
import ctrip.business.plugin.CalendarFastjsonPaseUtil;

public class CRNCalendarViewChannelCommand {

    private static final String SHOWSELECTTIPS_METHOD_NAME = "showSelectTips";
    private static final String DISMISSSELECTTIPS_METHOD_NAME = "dismissSelectTips";

    public static void doChannelCommand(CtripCalendarView view, String channelParamStr) {
        ChannelDataModel channelData = getChannelData(channelParamStr);
        if (null == channelData) {
            return;
        }
        if (SHOWSELECTTIPS_METHOD_NAME.equals(channelData.methodName)) {
            // The "data" field is itself a JSON string and is parsed a second time here; if that
            // parse gives null, no tips are shown.
            ViewCalendarSelectTipsModel model = CalendarFastjsonPaseUtil.parseObject(channelData.paramData, ViewCalendarSelectTipsModel.class);
            if (model != null) {
                view.showSelectTips(model);
            }
        } else if (DISMISSSELECTTIPS_METHOD_NAME.equals(channelData.methodName)) {
            view.dismissSelectTips();
        }
    }

    private static ChannelDataModel getChannelData(String channelParamStr) {
        // A null parse result makes this return null, which doChannelCommand treats as a no-op.
        JSONObject jsonObject = JSON.parseObject(channelParamStr);
        if (null == jsonObject) {
            return null;
        }
        ChannelDataModel model = new ChannelDataModel();
        model.methodName = jsonObject.getString("type");
        model.paramData = jsonObject.getString("data");
        return model;
    }

    private static class ChannelDataModel {
        String methodName;
        String paramData;
    }
}
