/*
 * Builds and sends one payment SOTP request, optionally showing a progress dialog and replacing an
 * earlier request that shares a session key. A caller gets a builder from getInstance with the
 * response class, chains setters, calls create to copy the settings into an STOPImp, then calls
 * send. send shows the loading on the UI thread, sets cookies outside the Ctrip app and hands the
 * request to CtripPaySOTPClient. The caller's main-thread callback is wrapped so the session entry
 * is removed and the loading dismissed before it runs. A static map shared by all requests records
 * the live token per session, so a newer send can cancel the older one.
 */
package ctrip.android.pay.foundation.server.creator

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.fragment.CtripProcessDialogFragmentV3
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.init.PayUser
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.common.view.dialog.CtripDialogExchangeModel
import ctrip.common.view.dialog.CtripDialogType
import ctrip.business.BusinessRequestEntity
import ctrip.business.CtripBusinessBean
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.lang.ref.WeakReference

/**
 * Collects request settings only; nothing is sent until create() and then send() on its result are
 * called, and instances come only from getInstance.
 */
class SOTPCreator<T: CtripBusinessBean> private constructor() {

    private var requestBean: CtripBusinessBean? = null
    private var costClass: Class<T>? = null
    private var mainThreadCallBack: PaySOTPCallback<T> = PaySOTPCallback.NULL<T>().NULL
    private var subThreadCallBack: PaySOTPCallback<T> = PaySOTPCallback.NULL<T>().NULL
    private var timeoutInterval: Int = 0//超时时间
    /**
     * Empty means no session: the request cancels nothing, is never recorded in serverMap, and its
     * dialog keeps the default tag.
     */
    private var session: String = ""
    private var cancelCallBack: ResultCallback<Void, Void>? = null
    private var loadingText: String = "" // 弹窗文案
    private var supportFragmentManager: FragmentManager? = null// fragmentManager
    private var loadingProgressListener: LoadingProgressListener? = null// loading弹窗监听


    fun setRequestBean(requestBean: CtripBusinessBean): SOTPCreator<T> {
        this.requestBean = requestBean
        return this
    }

    fun setMainThreadCallBack(mainThreadCallBack: PaySOTPCallback<T>): SOTPCreator<T> {
        this.mainThreadCallBack = mainThreadCallBack
        return this
    }

    fun setSubThreadCallBack(subThreadCallBack: PaySOTPCallback<T>): SOTPCreator<T> {
        this.subThreadCallBack = subThreadCallBack
        return this
    }

    /**
     * Empty or null input is ignored, so an earlier session stays; the session both keys
     * cancellation and names the dialog tag.
     */
    fun cancelOtherSession(session: String): SOTPCreator<T> {
        if (!StringUtil.emptyOrNull(session)) {
            this@SOTPCreator.session = session
        }
        return this
    }

    fun setLoadingText(loadingText: String): SOTPCreator<T> {
        this.loadingText = loadingText
        return this
    }

    /**
     * A null or destroyed manager makes the default listener skip both showing and dismissing the
     * dialog.
     */
    fun setShowDefaultLoading(supportFragmentManager: FragmentManager?):SOTPCreator<T>{
        this.supportFragmentManager =supportFragmentManager
        return this
    }

    fun setLoadingProgressListener(loadingProgressListener: LoadingProgressListener?): SOTPCreator<T> {
        this.loadingProgressListener = loadingProgressListener
        return this
    }

    /**
     * Each call makes a new STOPImp with its own request entity, so one builder can create several
     * independent requests.
     */
    fun create(isShortConn: Boolean = false): SOTP {
        return STOPImp<T>().apply {
            requestEntity = BusinessRequestEntity.getInstance()
            requestEntity.setRequestBean(requestBean)
            requestEntity.setShortConn(isShortConn)
            // no timeout given (0) keeps the request's default rather than timing out at once
            if (timeoutInterval > 0) requestEntity.setTimeoutInterval(timeoutInterval.toLong())
            mainThreadCallBack=this@SOTPCreator.mainThreadCallBack
            subThreadCallBack=this@SOTPCreator.subThreadCallBack
            costClass = this@SOTPCreator.costClass
            session=this@SOTPCreator.session
            // Ties the dialog to the session, e.g. session "pay1" adds and removes the fragment
            // tagged "pay1" instead of the shared default tag.
            if(!StringUtil.emptyOrNull(session)){
                progressTag=session
            }
            cancelCallBack=this@SOTPCreator.cancelCallBack
            loadingText=this@SOTPCreator.loadingText
            supportFragmentManager=this@SOTPCreator.supportFragmentManager
            // Only a non-null listener replaces STOPImp's default dialog-based listener; the
            // default then never runs.
            this@SOTPCreator.loadingProgressListener?.let {
                this.loadingProgressListener=it
            }
        }

    }

    /**
     * serverMap entry: the running task's token and a weak reference to that request's
     * fakeCancelCallBack. Once that request object is collected, get() returns null and cancelling
     * only stops the task.
     */
    data class SOTPServer(val token: String, val cancelCallBack: WeakReference<ResultCallback<Void, Void>>)

    /**
     * send returns the client's task token; cancelRequest stops whatever entry it is given, not
     * only this request's.
     */
    interface SOTP {
        fun send(): String //返回任务token
        fun cancelRequest(server:SOTPServer)
    }

    internal class STOPImp<T : CtripBusinessBean> : SOTP {
        private var DEFAULT_PROGRESS_TAG = "SOTP_PROGRESS_DIALOG_TAG"
        var costClass: Class<T>? = null
        var requestEntity = BusinessRequestEntity.getInstance()
        var mainThreadCallBack: PaySOTPCallback<T> = PaySOTPCallback.NULL<T>().NULL
        var subThreadCallBack: PaySOTPCallback<T> = PaySOTPCallback.NULL<T>().NULL
        var cancelCallBack: ResultCallback<Void, Void>? = null
        var session = ""
        var loadingText: String = "" // 弹窗文案
        var supportFragmentManager: FragmentManager? = null// fragmentManager
        var progressTag =DEFAULT_PROGRESS_TAG
        override fun send(): String {

            // Posted to the UI thread, so it can run after the response already arrived; the
            // default listener then sees its dismissed flag and skips showing.
            ThreadUtils.runOnUiThread {
                loadingProgressListener.showProgress()
            }

            // Outside the Ctrip app only. pay-c-uid is skipped when the payment uid is blank;
            // extension entries with a blank key are skipped, and a null value becomes an empty
            // string.
            if (!CtripPayInit.isCtripAPP) {
                PayCommonUtil.setCookie("payversion", CtripPayInit.INNER_VERSION)
                PayCommonUtil.setCookie("payuid", PayUser.userId)
                if (PayUser.paymentUid.isNotBlank()) {
                    PayCommonUtil.setCookie("pay-c-uid", PayUser.paymentUid)
                }
                // 设置业务方自定义cookie
                CtripPayInit.ctripPayConfig?.netWorkExtension?.forEach {
                    if (!it.key.isNullOrBlank()) {
                        PayCommonUtil.setCookie(it.key
                                ?: "", it.value ?: "")
                    }
                }
            }

            // Applied on every send, so costClass serves as both the entity's response class and
            // the class passed to the client.
            requestEntity.setProtocolBuffer(true)
            requestEntity.setSupportExtention(true)
            requestEntity.setResponseClass(costClass)

            // fakeMainThreadCallBack is passed instead of the caller's callback so cleanup runs
            // first; replacement happens only when both session and returned token are non-empty.
            return CtripPaySOTPClient.sendSOTPRequest(requestEntity, fakeMainThreadCallBack, subThreadCallBack, costClass).also {
                if (!StringUtil.emptyOrNull(session) && !StringUtil.emptyOrNull(it)) {
                    cancelOtherSession(token = it)
                }
            }
        }

        /**
         * The old entry is cancelled before being overwritten. Example: request A with session "s"
         * records token t1; request B with "s" gets t2, cancels t1, fires A's cancel callback, and
         * the map then holds s to t2.
         */
        private fun cancelOtherSession(token: String) {
            serverMap.get(session)?.let {
                cancelRequest(it)
            }
            serverMap[session] = SOTPServer(token, WeakReference(fakeCancelCallBack))
        }

        final override fun cancelRequest(server:SOTPServer) {
            SOTPClient.getInstance().cancelTask(server.token)
            // Notifies the cancelled request: its fakeCancelCallBack logs, then dismisses its
            // loading and calls its cancelCallBack on the UI thread.
            server.cancelCallBack.get()?.onResult(null)
        }

        /**
         * This strong field keeps the WeakReference stored in serverMap valid for as long as this
         * request object is reachable.
         */
        val fakeCancelCallBack = object : ResultCallback<Void, Void> {
            override fun onResult(result: Result<Void>?): Void? {
                PayLogUtil.payLogDevTrace("o_pay_user_cancel_request","session"+session)
                ThreadUtils.runOnUiThread {
                    loadingProgressListener.dismissProgress()
                    cancelCallBack?.onResult(null)
                }
                return null
            }
        }

        /**
         * Removes by session key, whatever token is stored under it.
         */
        private fun removeCallBackedSession() {
            serverMap.remove(session)
        }


        /**
         * Success and failure both clear the session entry and dismiss the loading before
         * forwarding the result to the caller's callback.
         */
        val fakeMainThreadCallBack = object : PaySOTPCallback<T> {
            override fun onSucceed(response: T) {
                removeCallBackedSession()
                loadingProgressListener.dismissProgress()
                mainThreadCallBack.onSucceed(response)
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                removeCallBackedSession()
                loadingProgressListener.dismissProgress()
                mainThreadCallBack.onFailed(error)
            }
        }

        /**
         * Default listener shows a progress dialog fragment through supportFragmentManager; the
         * two flags record whether show and dismiss already ran, because show is posted
         * asynchronously and may lose the race with the response.
         */
        var loadingProgressListener: LoadingProgressListener =object : LoadingProgressListener {
            var dissmissedProgress =false
            var showedProgress = false
            override fun dismissProgress() {
                // Without a live fragment manager nothing can be removed, and the dismissed flag
                // stays unset.
                if ( supportFragmentManager == null || supportFragmentManager?.isDestroyed == true) return
                if(!showedProgress){
                    PayLogUtil.payLogDevTrace("o_pay_sotp_even_no_show","session"+session)
                }
                dissmissedProgress=true
                CtripFragmentExchangeController.removeFragment(supportFragmentManager, progressTag)
            }

            override fun showProgress() {
                if ( supportFragmentManager == null || supportFragmentManager?.isDestroyed == true) return
                // Dismiss already ran, so adding the dialog now would leave one nobody removes;
                // log and skip.
                if(dissmissedProgress){
                    PayLogUtil.payLogDevTrace("o_pay_sotp_even_dissmiss_first","session"+session?: "")
                    return
                }
                showedProgress = true
                val fragmentManager = supportFragmentManager!!
                val bundle = Bundle()
                val dialogModel: CtripDialogExchangeModel.CtripDialogExchangeModelBuilder = CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "")
                // The user cannot cancel this dialog; it shows loadingText, which is empty unless
                // the builder set it.
                dialogModel.setBussinessCancleable(false).setDialogContext(loadingText)
                bundle.putSerializable("CtripHDBaseDialogFragment", dialogModel)
                val fragment = CtripProcessDialogFragmentV3.getInstance(bundle)
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.add(fragment, progressTag)
                // Allows adding the dialog even after the host saved its state, in which case the
                // dialog is not restored.
                fragmentTransaction.commitAllowingStateLoss()
            }
        }

    }

    companion object {

        /**
         * Static and shared by every request in the process: one entry per session key, holding
         * the latest token.
         */
        private val serverMap = HashMap<String, SOTPServer>()

        fun <T : CtripBusinessBean> getInstance(costClass: Class<T>): SOTPCreator<T> {
            return SOTPCreator<T>().apply {
                this.costClass = costClass
            }
        }

        /**
         * Drops every recorded session without cancelling their tasks or calling their cancel
         * callbacks.
         */
        fun init() {
            if(!serverMap.isEmpty()){
                serverMap.clear()
            }
        }
    }
}
