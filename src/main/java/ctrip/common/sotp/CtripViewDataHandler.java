/*
 * Delivers the result of a request to a list of listeners on the main thread. A caller fills the
 * listener list with setServerInterfaceList or setWeakReference and may set the go-back flag. It
 * then posts a Message whose obj is the token key. handleMessage looks up the ResponseModel for
 * that key and calls each listener's success, fail or cancel callback, or logs a trace when no
 * model exists. The list is cleared after every message, so it must be filled again before the
 * next one.
 */
package ctrip.common.sotp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.common.login.CTLoginSOTPProvider;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CtripViewDataHandler extends Handler {

    public String token;
    public ArrayList<BaseServerInterface> weakReferenceList;

    /**
     * Passed unchanged to the success and fail callbacks; cancel callbacks don't receive it.
     */
    private boolean mIsGoback;

    public CtripViewDataHandler(String token) {
        // Bound to the main looper, so every callback in handleMessage runs on the UI thread,
        // whichever thread posts the message.
        super(Looper.getMainLooper());
        this.token = token;
    }

    public void setServerInterfaceList(ArrayList<BaseServerInterface> list) {
        weakReferenceList = new ArrayList<>();
        Iterator<BaseServerInterface> it = list.iterator();
        while (it.hasNext()) {
            BaseServerInterface next = it.next();
            weakReferenceList.add(next);
        }
    }

    /**
     * Replaces rather than appends: listeners set earlier are dropped, and later changes to the
     * caller's list don't reach this handler.
     */
    public void setWeakReference(ArrayList<BaseServerInterface> list) {
        weakReferenceList = new ArrayList<>();
        weakReferenceList.addAll(list);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        // message.obj must be a String token key; any other type fails the cast.
        String tokenKey = (String) message.obj;
        ResponseModel responseModel = CTLoginSOTPProvider.getResponseModel(tokenKey);
        if (responseModel != null) {
            if (!responseModel.isCanceled()) {
                if (responseModel.isSuccess()) {
                    Iterator<BaseServerInterface> it = weakReferenceList.iterator();
                    while (it.hasNext()) {
                        BaseServerInterface next = it.next();
                        // Null entries in the list are skipped rather than called.
                        if (next != null) {
                            next.bussinessSuccess(tokenKey, responseModel, this.mIsGoback);
                        }
                    }
                } else {
                    Iterator<BaseServerInterface> it = weakReferenceList.iterator();
                    while (it.hasNext()) {
                        BaseServerInterface next = it.next();
                        if (next != null) {
                            next.bussinessFail(tokenKey, responseModel, this.mIsGoback);
                        }
                    }
                }
            } else {
                Iterator<BaseServerInterface> it = weakReferenceList.iterator();
                while (it.hasNext()) {
                    BaseServerInterface next = it.next();
                    if (next != null) {
                        next.bussinessCancel(tokenKey, responseModel);
                    }
                }
            }
        } else {
            // No model for the key: no listener is called, and only a trace event with type 1005
            // and the token is logged.
            HashMap hashMap = new HashMap();
            hashMap.put("type", "1005");
            hashMap.put("token", tokenKey);
            LogUtil.logTrace("o_sender_task_fail_code", hashMap);
        }
        // Runs on every path, so each registration gets at most one callback.
        weakReferenceList.clear();
    }

    public void setmIsGoback(boolean mIsGoback) {
        this.mIsGoback = mIsGoback;
    }
}
