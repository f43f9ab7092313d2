package ctrip.android.call.consultwidget.bean;

/** The service number dialled for a destination type: the number and how it is shown. */
public class CTPSTNDestinationNumber {
    public String destinationNumber;
    public String destinationNumberDisplay;
}
