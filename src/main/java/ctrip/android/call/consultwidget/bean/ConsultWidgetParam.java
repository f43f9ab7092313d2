package ctrip.android.call.consultwidget.bean;

import java.util.List;

/** The consult widget JSON a caller hands to call/consultwidget (parsed by fastjson). */
public class ConsultWidgetParam {
    public String widgetTitle;
    public String widgetNotice;
    public String pageId;
    public String traceContent;
    public String extData;
    public String traceId;
    public String abMode;
    public String cpItems;
    public boolean forceShow;
    public List<ConsultModuleParam> consultModuleDataList;
}
