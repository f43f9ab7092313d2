/*
 * Holds the prioritized handlers and dispatches a request to them, optionally through an
 * interceptor. handleUri hands the request to the interceptor, which receives this center and can
 * call process itself; process asks each handler in PriorityList iteration order and stops at the
 * first that returns true.
 */
package ctrip.foundation.crouter.core;

import java.util.List;

/**
 * Operator
 */

public class CTRouterHandlerCenter {

    private final PriorityList<CtripUriHandler> mHandlers;

    protected ICTUriInterceptor interceptor;

    public CTRouterHandlerCenter() {
        mHandlers = new PriorityList<>();
    }

    public CTRouterHandlerCenter addChildHandler(CtripUriHandler handler, int priority) {
        mHandlers.addItem(handler, priority);
        return this;
    }

    public boolean process(CTUriRequest request) {
        if (mHandlers != null && !mHandlers.isEmpty()) {
            for (CtripUriHandler handler : mHandlers) {
                if (handler.handleUri(request)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean handleUri(CTUriRequest request) {
        // With no handlers the request fails even when an interceptor is set.
        if (mHandlers == null || mHandlers.isEmpty()) {
            return false;
        }
        if (this.interceptor != null) {
            return this.interceptor.intercept(request, this);
        } else {
            return this.process(request);
        }
    }

    protected List<CtripUriHandler> getHandlers() {
        return mHandlers;
    }

    public void setInterceptor(ICTUriInterceptor interceptor) {
        this.interceptor = interceptor;
    }

}
