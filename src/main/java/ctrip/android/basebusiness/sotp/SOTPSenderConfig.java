/*
 * Keeps one process-wide sender, created lazily on the first instance call. getSenderBusiness
 * returns null until config is called, and a later config replaces the earlier sender.
 */
package ctrip.android.basebusiness.sotp;

/** Holds the ISOTPSenderBusiness the application installs at start. */
public class SOTPSenderConfig {

    private static SOTPSenderConfig instance;
    private ISOTPSenderBusiness senderBusiness;

    public static synchronized SOTPSenderConfig instance() {
        if (instance == null) {
            instance = new SOTPSenderConfig();
        }
        return instance;
    }

    public void config(ISOTPSenderBusiness senderBusiness) {
        this.senderBusiness = senderBusiness;
    }

    public ISOTPSenderBusiness getSenderBusiness() {
        return senderBusiness;
    }
}
