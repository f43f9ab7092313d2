/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls. */
package ctrip.voip.consultwidget.bean;

import java.util.List;

import ctrip.voip.consultwidget.listener.IConsultItemClickListener;

public class ConsultItemData {
    public String itemType;
    public String itemTitle;
    public String itemDescription;
    public String itemMark;
    public int itemWeight;
    public List<String> itemLightDescriptionList;
    public boolean autoGroup;
    public transient IConsultItemClickListener consultItemClickListener;
    public transient IConsultItemClickListener consultItemCopyClickListener;
}
