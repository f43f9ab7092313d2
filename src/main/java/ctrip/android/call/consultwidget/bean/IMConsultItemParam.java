package ctrip.android.call.consultwidget.bean;

/** A row that opens the IM chat. */
public class IMConsultItemParam extends ConsultItemParam {
    public String destinationType;
    public String jumpUrl;
}
