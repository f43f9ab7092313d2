/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls. */
package ctrip.voip.consultwidget.bean;

import java.util.List;

public class ConsultWidgetData {
    public String widgetTitle;
    public String widgetNotice;
    public boolean forceShow;
    public List<ConsultModuleData> consultModuleDataList;
}
