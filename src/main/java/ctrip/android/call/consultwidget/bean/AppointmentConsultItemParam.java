package ctrip.android.call.consultwidget.bean;

/** A row that opens the appointment page. */
public class AppointmentConsultItemParam extends ConsultItemParam {
    public String itemIconUrl;
    public String jumpUrl;
}
