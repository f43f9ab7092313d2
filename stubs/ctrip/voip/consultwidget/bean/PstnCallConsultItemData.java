/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls. */
package ctrip.voip.consultwidget.bean;

public class PstnCallConsultItemData extends ConsultItemData {
    public String destinationNumber;
    public String destinationNumberDisplay;
    public String countryCodeNumber;
    public String locationName;
    public String locationGlobalId;
    public String onlyUseCountryId;
}
