package ctrip.android.login.interfaces;

import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.SOTPClient;

/**
 * The end of a SOTP login request: its token, the answer, and the error (null on success).
 */
public interface ILoginSenderInterface {
    void sendCallback(String tag, BusinessResponseEntity response, SOTPClient.SOTPError error);
}
