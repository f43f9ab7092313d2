/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls. */
package ctrip.voip.consultwidget.bean;

public class EmailConsultItemData extends ConsultItemData {
    public String emailAddress;
}
