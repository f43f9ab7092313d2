package ctrip.android.httpv2;

/**
 * Result callback of {@link CTHTTPClient#sendRequest}: exactly one of the two methods runs per
 * request, on the main thread unless the request asks otherwise.
 */
public interface CTHTTPCallback<M> {

    void onResponse(CTHTTPResponse<M> response);

    void onError(CTHTTPError error);
}
