/*
 * Base for one step of a pay flow driven by StepsManager. A subclass's run starts the work, and
 * the result string goes through handleResult, which logs a trace for status. handleResult then
 * passes the result to whichever callback the step kept, iOnPayCallBack first, else iPayCallback.
 * After that it does one of three things: finishes the activity on success, advances the flow by
 * posting stepName through finishStep, or calls postProcess.
 */
package ctrip.android.pay.fastpay.sdk;

import android.app.Activity;
import android.os.Handler;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.initpay.IOnPayCallBack;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.foundation.util.PayLogUtil;

public abstract class PayStep {

    public Handler handler;
    public int operateCode;
    /**
     * 0 means success to finishActivity and logTraceResult; 1 to 3 log the failed, cancel and jump
     * traces, and other values log nothing.
     */
    public int status = 0;
    /**
     * Also the Message.what posted by finishStep; StepsManager advances only when it equals the
     * current step.
     */
    public int stepName;
    public IOnPayCallBack iOnPayCallBack;
    public IPayCallback iPayCallback;
    public Activity activity;

    public PayStep(int operateCode, int stepName, Handler handler, IOnPayCallBack iOnPayCallBack, IPayCallback
            iPayCallback, Activity activity) {
        this.operateCode = operateCode;
        this.stepName = stepName;
        this.handler = handler;
        this.iOnPayCallBack = iOnPayCallBack;
        this.iPayCallback = iPayCallback;
        this.activity = activity;
    }

    public PayStep(int operateCode, int stepName, IOnPayCallBack iOnPayCallBack, IPayCallback iPayCallback, Activity activity) {
        // Leaves handler null; finishStep needs one, which StepsManager supplies through
        // setHandler.
        this(operateCode, stepName, null, iOnPayCallBack, iPayCallback, activity);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void handleResult(String providerResult) {
        if (iOnPayCallBack != null && providerResult != null) {
            logTraceResult();
            // When finishActivity closed the activity, onResult's return value is ignored.
            // Otherwise true advances to the next step and false hands control to postProcess.
            if (finishActivity()) {
                iOnPayCallBack.onResult(activity, providerResult);
            } else if (iOnPayCallBack.onResult(activity, providerResult)) {
                finishStep();
            } else {
                postProcess();
            }
        } else if (iPayCallback != null && providerResult != null) {
            logTraceResult();
            if (finishActivity()) {
                // With iPayCallback the step never calls postProcess: the callback runs, then the
                // flow advances unless the activity was finished.
                iPayCallback.onCallback(providerResult);
            } else {
                iPayCallback.onCallback(providerResult);
                finishStep();
            }
        } else {
            // A null result, or no callback at all (StepsManager clears them on every step but
            // callbackStep), goes to postProcess.
            postProcess();
        }
    }

    // On success, clears the pay data and finishes the activity
    private boolean finishActivity() {
        // Pay data is cleared for status 0 even when activity is null, but true is returned only
        // after finishing the activity. That activity must be a CtripBaseActivity, or the cast
        // throws ClassCastException.
        if (status == 0) {
            GlobalDataController.clearAll();
            PayDataStore.cleanAll();
            if (activity != null) {
                ((CtripBaseActivity)activity).finishCurrentActivity();
                return true;
            }
        }
        return false;
    }

    public void logTraceResult() {
        switch (status) {
            case 0:
                PayLogUtil.payLogDevTrace ("o_pay_fastpay_success");
                break;
            case 1:
                PayLogUtil.payLogDevTrace ("o_pay_fastpay_failed");
                break;
            case 2:
                PayLogUtil.payLogDevTrace ("o_pay_fastpay_cancel");
                break;
            case 3:
                PayLogUtil.payLogDevTrace ("o_pay_fastpay_jump_regularyPay");
                break;
        }
    }

    public abstract void run();

    public abstract void postProcess();

    public void finishStep() {
        // handler must be set; the posted stepName is matched against StepsManager's current step.
        handler.sendEmptyMessage(stepName);
    }
}
