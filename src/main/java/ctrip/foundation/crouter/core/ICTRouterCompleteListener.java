package ctrip.foundation.crouter.core;

/**
 * CTRouter calls onStart, then either onSuccess or one or more onError calls for the same request.
 */
public interface ICTRouterCompleteListener extends ICTRouterResult {

    /**
     * Invoked before the routing is actually executed
     * @param request
     */
    void onStart(CTUriRequest request);

    /**
     * Called after execution is completed
     */
    void onSuccess(CTUriRequest request);

    /**
     * Called when execution error occurs
     * @param request
     * @param resultCode   The error code that explain the reason for the error
     */
    void onError(CTUriRequest request, int resultCode);
}
