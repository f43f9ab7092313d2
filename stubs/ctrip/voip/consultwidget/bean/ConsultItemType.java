/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls. */
package ctrip.voip.consultwidget.bean;

public class ConsultItemType {
    public static final String CONSULT_ITEM_TYPE_PSTN = "PSTN";
    public static final String CONSULT_ITEM_TYPE_VOIP = "VOIP";
    public static final String CONSULT_ITEM_TYPE_IM = "IM";
    public static final String CONSULT_ITEM_TYPE_EMAIL = "EMAIL";
    public static final String CONSULT_ITEM_TYPE_APPOINTMENT = "APPOINTMENT";
}
