package ctrip.android.login.network.callback;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;

/**
 * Sends a login SOTP request to the server and reads the answer as the given response type;
 * BusinessLogin runs every login service code through it.
 */
public interface ISendServerByLogin {
    BusinessResponseEntity sendServer(BusinessRequestEntity requestEntity, Class<?> responseType);
}
