/*
 * Adds to a consult row the VoIP call's destination, business, channel and content, and the names
 * and avatars of the caller and the destination, all kept as text.
 */
package ctrip.android.call.consultwidget.bean;

/** A row that starts a VoIP call. */
public class VoIPConsultItemParam extends ConsultItemParam {
    public String destinationType;
    public String destinationNumber;
    public String businessName;
    public String channelNumber;
    public String destinationAvatar;
    public String destinationName;
    public String content;
    public String fromUserAvatar;
    public String fromUserName;
    public String toUserId;
    public String toAppId;
}
