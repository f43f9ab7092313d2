package ctrip.android.httpv2;

/** Global hook that may take over a request before it is sent. */
public interface ICTInterceptor {

    /** returns true when the interceptor handled the request and will answer the callback itself */
    <M> boolean sendRequest(CTHTTPRequest<M> request, CTHTTPCallback<M> callback);
}
