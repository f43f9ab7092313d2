package ctrip.android.call.consultwidget.bean;

import java.util.List;

/** One consult row of the widget JSON; ConsultItemDeserializer builds the subclass its itemType names. */
public class ConsultItemParam {
    public String itemType;
    public String itemTitle;
    public String itemDescription;
    public String itemMark;
    public String itemTraceContent;
    public String recommendationTag;
    public String donotShowRecommendationTag;
    public String voipDescription;
    public String DID;
    public int itemWeight;
    public List<String> itemLightDescriptionList;
}
