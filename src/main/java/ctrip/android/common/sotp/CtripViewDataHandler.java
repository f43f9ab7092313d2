/*
 * Delivers the outcome of a request to registered callbacks. A posted Message carries a token;
 * handleMessage looks up the ResponseModel stored for that token, calls cancel, success or fail on
 * each listed interface, then empties the list. One of the two list setters must run before a
 * message arrives, and the go-back flag set beforehand is passed to the success and fail
 * callbacks.
 */
package ctrip.android.common.sotp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.common.login.CTLoginSOTPProvider;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CtripViewDataHandler extends Handler {

    public ArrayList<BaseServerInterface> weakReferenceList;
    public String token;
    private boolean mIsGoback;

    public CtripViewDataHandler(String token) {
        // Bound to the main looper, so callbacks run on the UI thread whatever thread posts the
        // message.
        super(Looper.getMainLooper());
        this.token = token;
    }

    /**
     * Both setters copy into a new list, so clearing it after dispatch leaves the caller's list
     * untouched.
     */
    public void setServerInterfaceList(ArrayList<BaseServerInterface> arrayList) {
        this.weakReferenceList = new ArrayList<>();
        for (BaseServerInterface bssi : arrayList) {
            this.weakReferenceList.add(bssi);
        }
    }

    public void setWeakReference(ArrayList<BaseServerInterface> weakReferenceList) {
        this.weakReferenceList = new ArrayList<>();
        this.weakReferenceList.addAll(weakReferenceList);
    }

    @Override
    public void handleMessage(Message msg) {
        // Uses the message's token, not the field set in the constructor.
        String token = (String) msg.obj;
        ResponseModel rValue = CTLoginSOTPProvider.getResponseModel(token);
        // no response model for this token: trace the failure
        if (rValue == null) {
            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put("type", "1005");
            hashmap.put("token", token);
            LogUtil.logTrace("o_sender_task_fail_code", hashmap);
        } else {
            // Cancellation is checked first, so a canceled response gets only bussinessCancel.
            if (!rValue.isCanceled()) {
                if (rValue.isSuccess()) {
                    for (BaseServerInterface bssi : weakReferenceList) {
                        if (bssi != null) bssi.bussinessSuccess(token, rValue, mIsGoback);
                    }
                } else {
                    for (BaseServerInterface bssi : weakReferenceList) {
                        if (bssi != null) bssi.bussinessFail(token, rValue, mIsGoback);
                    }
                }
            } else {
                for (BaseServerInterface bssi : weakReferenceList) {
                    if (bssi != null) bssi.bussinessCancel(token, rValue);
                }
            }

        }
        // Runs on every path, including a missing response, so each registration is delivered
        // once.
        weakReferenceList.clear();
    }

    public void setmIsGoback(boolean mIsGoback) {
        this.mIsGoback = mIsGoback;
    }
}
