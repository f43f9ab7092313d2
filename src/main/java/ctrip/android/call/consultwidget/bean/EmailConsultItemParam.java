package ctrip.android.call.consultwidget.bean;

/** A row that writes an e-mail. */
public class EmailConsultItemParam extends ConsultItemParam {
    public String emailAddress;
    public String emailAddressDisplay;
    public String jumpUrl;
}
