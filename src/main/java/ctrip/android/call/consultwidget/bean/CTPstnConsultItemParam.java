package ctrip.android.call.consultwidget.bean;

/** A row that dials the service line of a destination type, in China and abroad. */
public class CTPstnConsultItemParam extends ConsultItemParam {
    public String destinationType;
    public String businessName;
}
