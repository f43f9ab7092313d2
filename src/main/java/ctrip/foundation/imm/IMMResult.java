package ctrip.foundation.imm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/** Receives the result code of an input-method show or hide request (-1 until it arrives). */
public class IMMResult extends ResultReceiver {
    private int result = -1;

    public IMMResult() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        result = resultCode;
    }

    public int getResult() {
        return result;
    }
}
