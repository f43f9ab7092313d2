package ctrip.android.call.consultwidget.bean;

import java.util.List;

/** A group of consult rows in the widget JSON. */
public class ConsultModuleParam {
    public String moduleTitle;
    public String moduleSubTitle;
    public String moduleMark;
    public int moduleWeight;
    public List<ConsultItemParam> consultItemDataList;
}
