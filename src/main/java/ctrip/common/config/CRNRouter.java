/*
 * Starts a React Native container for CRN URLs by sending the URL, initial params and instance key
 * over the Bus to "reactnative/START_CRN_CONTAINER". Any other URL is left unhandled and gets
 * false.
 */
package ctrip.common.config;

import ctrip.android.bus.Bus;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;

public class CRNRouter extends CtripUriHandler {

    private static final String tag = "CRNRouter";

    @Override
    protected boolean handleUri(CTUriRequest request) {
        if (CtripURLUtil.isCRNURL(request.getUrl())) {
            LogUtil.d(tag, "CRNRouter handle Uri");
            // url, init params (a String, so that the instance key is read too) and instance key
            String initParams = request.getParams().getInitParams();
            Bus.callData(request.getContext(), "reactnative/START_CRN_CONTAINER", request.getUrl(),
                    initParams == null ? "" : initParams, request.getParams().getInstanceKey());
            // Returning true marks the request as consumed once the container call has been sent.
            return true;
        }
        return false;
    }
}
