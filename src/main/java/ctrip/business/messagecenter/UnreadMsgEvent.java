package ctrip.business.messagecenter;

/** Posted when the number of unread messages changes. */
public class UnreadMsgEvent {
    public int unreadCount;

    public UnreadMsgEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
