package ctrip.android.httpv2;

import java.util.Map;

/** Raw result of one send through an {@link ITripNetworkSender}, before deserializing. */
public interface InnerHttpCallback {

    void onError(Throwable throwable, Map<String, String> extInfo);

    void onResponse(Map<String, String> headers, boolean isSuccessful, int statusCode, String message, byte[] data, Map<String, String> extInfo);
}
