/*
 * Activity that hosts one pay transaction. The transaction is found in PayDataStore by a tag from
 * the intent extras or the saved state; onStart binds this activity to the transaction's worker,
 * or leaves pay when none was found. mIsKilled is set in onSaveInstanceState so that a destroy
 * caused by the system keeps the worker alive, and is cleared on resume and in leavePay. onResume
 * replays stored bank callback data and runs one-shot resume handlers, while isActive reports
 * whether the activity sits between onResume and onPause.
 */
package ctrip.android.pay.view.sdk.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.foundation.activity.PayBaseActivity;
import ctrip.android.pay.foundation.activity.StateMonitor;
import ctrip.android.pay.foundation.controller.HandleOnResume;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator;
import ctrip.android.pay.view.interpolator.UnionPayInterpolator;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;

import java.util.ArrayList;
import java.util.List;

public class CtripPayBaseActivity extends PayBaseActivity implements StateMonitor {

    public static boolean mShouldCheck;
    private boolean isActive = false;
    private CtripPayTransaction mCtripPayTransaction = null;
    /**
     * Handlers run once at the next onResume and are then dropped.
     */
    private List<HandleOnResume> mHandleOnResume = new ArrayList<>();
    private boolean mIsKilled = false;
    /**
     * Key under which the transaction lives in PayDataStore; also saved in the instance state
     * under "ctripPayTransaction".
     */
    private String mTransactionTag = "";

    public CtripPayTransaction getCtripPayTransaction() {
        return mCtripPayTransaction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The intent's tag wins; the saved-state tag is used only when the intent gives none.
            mTransactionTag = getIntent().getExtras().getString("ctripPayTransaction");
        }
        if (savedInstanceState != null) {
            mIsKilled = false;
            if (TextUtils.isEmpty(mTransactionTag)) {
                mTransactionTag = savedInstanceState.getString("ctripPayTransaction");
            }
        }
        if (!TextUtils.isEmpty(mTransactionTag)) {
            // When nothing is found, the field stays null and onStart leaves pay.
            mCtripPayTransaction = (CtripPayTransaction) PayDataStore.getValue(mTransactionTag);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mCtripPayTransaction != null) {
            assignedActivity();
        } else {
            // With no transaction, leavePay skips every callback and only finishes the activity,
            // so code 1 reaches no one.
            leavePay(1);
        }
    }

    /**
     * 将当前activity绑定到支付流程的worker上
     */
    public void assignedActivity() {
        PayTransationWorker payWorker = null;
        payWorker = mCtripPayTransaction.getPayWorker();
        // Without a worker the activity stays unbound, with no error.
        if (payWorker == null) {
            return;
        }
        //将当前activity设置给worker
        try {
            // The monitor is set before the activity; a PayWorkerException is only printed, and if
            // setStateMonitor throws, setActivity is skipped.
            payWorker.setStateMonitor(this);
            payWorker.setActivity(this);
        } catch (PayWorkerException e) {
            e.printStackTrace();
        }

    }

    public void listenerOnResume(HandleOnResume handleOnResume) {
        if (handleOnResume != null) {
            mHandleOnResume.add(handleOnResume);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        mIsKilled = false;
        // The static data is wrapped in an Intent under "CCBPARAM" for ThirdPayInterpolator and
        // then cleared, so it is handled at most once, even when no interpolator is registered.
        if (mCCBMobileCallBackData != null) {
            Intent intent = new Intent();
            intent.putExtra("CCBPARAM", mCCBMobileCallBackData);
            ThirdPayInterpolator thirdPayInterpolator = (ThirdPayInterpolator) GlobalDataController.
                    getPayController(ThirdPayInterpolator.class.getName());
            if (thirdPayInterpolator != null) {
                thirdPayInterpolator.handleResponse(intent);
            }
            mCCBMobileCallBackData = null;
        }
        for (HandleOnResume handleOnResume : mHandleOnResume) {
            handleOnResume.onResume();
        }
        // Clearing after the loop makes each registered handler fire on one resume only.
        mHandleOnResume.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The transaction is stored again under its tag so a recreated activity can find it,
            // and mIsKilled tells onDestroy not to tear the worker down.
            mIsKilled = true;
            if (!TextUtils.isEmpty(mTransactionTag)) {
                outState.putString("ctripPayTransaction", mTransactionTag);
                if (mCtripPayTransaction != null) {
                    PayDataStore.putValue(mTransactionTag, mCtripPayTransaction);
                }
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        // A system kill keeps the worker so the recreated activity can rebind to it.
        if (mIsKilled) {
            return;
        }
        if (mCtripPayTransaction != null
                && mCtripPayTransaction.getPayWorker() != null) {
            mCtripPayTransaction.getPayWorker().onDestroy();
        }
    }

    @Override
    public boolean isTargetResumed() {
        return isActive;
    }

    /**
     * Static, so it is shared by every instance and survives the activity being recreated.
     */
    public static String mCCBMobileCallBackData;//CCB手机银行从浏览器回到app时存储的字符串，用于建行支付

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Results with request code 7 are not forwarded; any other result with data goes to
        // UnionPayInterpolator when one is registered.
        if (requestCode != 7) {
            UnionPayInterpolator unionPayInterpolator = (UnionPayInterpolator) GlobalDataController.
                    getPayController(UnionPayInterpolator.class.getName());
            if (unionPayInterpolator != null) {
                unionPayInterpolator.handleResponse(data);
            }
        }
    }


    /**
     * 用户离开支付界面时调用的逻辑
     */
    public void leavePay(int errorCode) {
        // Cleared so the onDestroy that follows finishing does destroy the worker.
        mIsKilled = false;
        if (mCtripPayTransaction != null 
                && mCtripPayTransaction.getPayWorker() != null) {
            ICtripPayCallBack ctripPayCallBack = mCtripPayTransaction.getPayWorker().getOnPayCallback();
            if (ctripPayCallBack != null) {
                // ICtripPayCallBack takes priority; IPayCallback is used only when it is absent.
                ctripPayCallBack.ctripPayCancel(null, errorCode);
            } else {
                //没有ICtripPayCallBack时，将取消结果通过IPayCallback返回
                IPayCallback payCallback = mCtripPayTransaction.getPayWorker().mPayCallback;
                if (payCallback != null) {
                    // The fallback reports only when the cache bean is a PaymentCacheBean, sending
                    // its result JSON built with -3.
                    if (mCtripPayTransaction.getCacheBean() instanceof PaymentCacheBean) {
                        PaymentCacheBean paymentCacheBean = (PaymentCacheBean) mCtripPayTransaction.getCacheBean();
                        payCallback.onCallback(paymentCacheBean.payResultModel.getJsonObject(-3).toString());
                    }
                }
            }
        }
        // The activity finishes on every path, with or without a transaction or callback.
        finishCurrentActivity();
    }

}
