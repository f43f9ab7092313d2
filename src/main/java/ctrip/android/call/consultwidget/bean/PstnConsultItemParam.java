/*
 * Adds to a consult row the number to dial and its shown form, along with channel, country-code
 * and location fields, all kept as text.
 */
package ctrip.android.call.consultwidget.bean;

/** A row that dials a given number. */
public class PstnConsultItemParam extends ConsultItemParam {
    public String destinationNumber;
    public String destinationNumberDisplay;
    public String channelNumber;
    public String countryCodeNumber;
    public String locationName;
    public String locationGlobalId;
    public String onlyUseCountryId;
}
