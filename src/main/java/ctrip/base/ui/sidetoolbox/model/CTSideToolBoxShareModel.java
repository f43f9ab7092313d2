/*
 * Carries a show flag and a result callback. The JSONField annotations on the flag's getter and
 * setter bind it to the JSON key "isShow"; the callback is only stored and returned.
 */
package ctrip.base.ui.sidetoolbox.model;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTSideToolBoxShareModel {

    private Callback mCallback;

    private boolean isShow;

    public Callback getCallback() {
        return mCallback;
    }

    @JSONField(name = "isShow")
    public boolean isShow() {
        return isShow;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @JSONField(name = "isShow")
    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Takes no arguments, so the receiver learns only that a result happened, not what it was.
     */
    public interface Callback {
        void onResult();
    }
}
