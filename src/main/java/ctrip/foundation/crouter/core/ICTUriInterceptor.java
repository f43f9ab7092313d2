package ctrip.foundation.crouter.core;

/**
 * Pre-Routing interceptor
 */

public interface ICTUriInterceptor {

    /**
     * @param request The request data to be processed
     * @param center  The handler center that can process the request
     * @return       whether the request was handled
     */
    boolean intercept(CTUriRequest request, CTRouterHandlerCenter center);
}
