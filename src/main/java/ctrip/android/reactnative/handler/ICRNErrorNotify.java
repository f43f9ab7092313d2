package ctrip.android.reactnative.handler;

/** A page container told of errors reported for its page. */
public interface ICRNErrorNotify {
    void onErrorBrokeCallback(int errCode, String errMessage, String messageDetails, int subErrorCode);
}
