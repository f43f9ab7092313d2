/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls. */
package ctrip.voip.consultwidget.bean;

import java.util.List;

public class ConsultModuleData {
    public String moduleTitle;
    public String moduleSubtitle;
    public String moduleMark;
    public int moduleWeight;
    public List<ConsultItemData> consultItemDataList;
}
