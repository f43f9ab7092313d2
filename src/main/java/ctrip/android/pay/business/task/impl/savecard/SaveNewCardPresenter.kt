/*
 * Shows a dialog that offers to save a newly used bank card, and sends the user's choice back to
 * the caller. setBundleData must run before buildView, because the view model and log trace built
 * from the bundle feed both the view and the request. buildView creates the view and wires its
 * buttons. Confirming triggers startPresent, which saves the card over HTTP or SOTP. Success is
 * reported through the IBinder with code 0 and skipping with -1. A failed request only ends
 * loading and shows a toast, so the dialog stays open for a retry.
 */
package ctrip.android.pay.business.task.impl.savecard

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.view.ViewGroup
import android.widget.RelativeLayout

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.dialog.ipresenter.ICustomDialogPresenter
import ctrip.android.pay.business.http.model.CTPSaveUsedCardResponse
import ctrip.android.pay.business.http.service.PayBusinessHttp
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.utils.ClassLoaderUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.service.SaveUsedCardResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.business.comm.SOTPClient

class SaveNewCardPresenter : ICustomDialogPresenter {
    var callback: IBinder? = null
    var mViewModel: SaveNewCardViewModel? = null
    var successView: SaveNewCardView? = null
    var logTraceViewModel: LogTraceViewModel? = null

    override fun buildView(rootView: RelativeLayout) {
        // Full-size params centered in the parent. initSaveNewCardView must run before addView,
        // because successView is null until it does.
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        initSaveNewCardView(rootView)
        rootView.addView(successView, layoutParams)
    }


    override fun setBundleData(data: Bundle) {
        // A missing binder leaves callback null, and every later transact then does nothing
        // through the safe calls.
        callback = data.getBinder("callback")
        // Runs before the serializable read below, with the view-model class passed in.
        ClassLoaderUtil.initBundleClassLoader(data, SaveNewCardViewModel::class.java)
        // A missing entry yields null. Later uses are null-safe, and the trace falls back to
        // orderID 0L.
        mViewModel = data.getSerializable("saveNewCardViewModel") as SaveNewCardViewModel?
        logTraceViewModel = LogTraceViewModel(mViewModel?.orderID ?: 0L,
                mViewModel?.requestId, mViewModel?.bustype, "", mViewModel?.payToken)
    }

    override fun startPresent() {
        // The global transport flag picks the request path, and both paths use the same loading
        // and toast handling.
        if (CtripPayInit.isHTTP()) {
            PayBusinessHttp.saveCardRequest(mViewModel, object : PayHttpCallback<CTPSaveUsedCardResponse> {
                override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                    successView?.endLoading()
                    CommonUtil.showToast("网络不给力")
                }

                override fun onSucceed(response: CTPSaveUsedCardResponse?) {
                    // HTTP success also requires a non-null response whose head code equals
                    // 100000. Any other code is handled like a network failure.
                    if (response != null && response.head?.code == 100000) {
                        successView?.endLoading()
                        // Code 0 with an empty parcel, no reply parcel and FLAG_ONEWAY, so this
                        // call does not wait for the receiver.
                        callback?.transact(0, Parcel.obtain(), null, IBinder.FLAG_ONEWAY)
                    } else {
                        successView?.endLoading()
                        CommonUtil.showToast("网络不给力")
                    }
                }
            })
        } else {
            PayBusinessSOTPClient.saveNewCard(mViewModel, object : PaySOTPCallback<SaveUsedCardResponse> {
                // The SOTP path reports success without checking any response code.
                override fun onSucceed(response: SaveUsedCardResponse) {
                    successView?.endLoading()
                    callback?.transact(0, Parcel.obtain(), null, IBinder.FLAG_ONEWAY)
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    successView?.endLoading()
                    CommonUtil.showToast("网络不给力")
                }
            })
        }
    }

    fun initSaveNewCardView(rootView: RelativeLayout) {
        successView = SaveNewCardView(rootView.context)
        // Logs the page view, passing the page identifier when the root view has a context.
        PayLogTraceUtil.logPage(logTraceViewModel, "pay_show_savecard",
                (rootView.context?.let { context -> ViewUtil.findPageviewIdentify(context) }))
        // Without a view model, the card fields keep their layout defaults and no tips are added.
        mViewModel?.let {
            successView?.setSaveNewCardView(it)
        }
        successView?.setOkBtnClickListener {
            PayLogUtil.payLogAction("c_paysavecard_success", logTraceViewModel)
            // startLoading makes the buttons unclickable, so repeated taps cannot send duplicate
            // requests until a callback calls endLoading.
            successView?.startLoading()
            startPresent()
        }
        successView?.setCancelBtnClickListener {
            PayLogUtil.payLogAction("c_pay_savecard_skip", logTraceViewModel)
            // Skipping reports -1 right away, with no request and no loading state.
            callback?.transact(-1, Parcel.obtain(), null, IBinder.FLAG_ONEWAY)
        }
    }

}
