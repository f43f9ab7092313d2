package ctrip.android.pay.foundation.callback;

/**
 * Gets a Result and may answer with a value.
 */
public interface ResultCallback<Data, R> {
    R onResult(Result<Data> result);
}
