/*
 * Decides whether a scanned QR URL belongs to a UnionPay domain and routes it accordingly. A
 * matching URL is reported to the caller's bus listener with false and opened through
 * ScanPayWebManager; any other URL is reported with true. The decision needs the domain list held
 * by the shared DomainInfoPresenter. If that list is still being fetched, parsing is deferred to a
 * presenter result listener and a loading view is shown in the meantime.
 */
package ctrip.android.pay.scan

import android.content.Context
import ctrip.android.bus.BusObject
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.scan.business.domain.DomainInfoPresenter
import ctrip.android.pay.scan.view.LoadingProcessor
import ctrip.android.pay.scan.web.ScanPayWebManager
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.lang.ref.WeakReference

/**
 * The holder object creates the single instance the first time getInstance reads it.
 */
class ScanQRCodeEntrance private constructor() {

    private object ScanQRCodeEntranceHolder {
        val INSTANCE = ScanQRCodeEntrance()
    }

    /**
     * Held weakly so a pending parse does not keep the screen alive; if the context is collected,
     * loadURL receives null.
     */
    private var mCtxRef : WeakReference<Context>? = null
    companion object {

        @JvmStatic
        fun getInstance(): ScanQRCodeEntrance {
            return ScanQRCodeEntranceHolder.INSTANCE
        }
    }

    internal var mLoadingProcessor : LoadingProcessor? = null
    internal val mDomainPresenter = DomainInfoPresenter()

    private var mReturn2BUListener: BusObject.AsyncCallResultListener? = null

    private var mSource: String? = ""

    fun init(processor: LoadingProcessor?) {
        mLoadingProcessor = processor
    }

    fun scanQRCode2Pay(context: Context, listener: BusObject.AsyncCallResultListener?,
                       url: String?, source: String?){
        mCtxRef = WeakReference(context)
        mReturn2BUListener = listener

        mSource = source

        // The flag is raised before isRequesting is checked. A response arriving in between
        // therefore blocks in doSameOnResult until the listener below is registered, so the result
        // cannot be missed.
        mDomainPresenter.setAwaiting(true)

        if(mDomainPresenter.isRequesting()) {
            // Parse the URL once the pending domain list request has finished
            mDomainPresenter.addRequestResultListener(
                object : DomainInfoPresenter.RequestResultListener {
                    override fun onResult() {
                        parseUrl(url)
                    }
                }
            )
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    mLoadingProcessor?.showLoading()
                    // Released only after the listener is in place, so a waiting response thread
                    // can then resume and call parseUrl.
                    mDomainPresenter.setAwaiting(false)
                }
            })
        } else {
            mDomainPresenter.setAwaiting(false)
            parseUrl(url)
        }
    }

    fun requestDomainList() {
        mDomainPresenter.requestDomainInfo()
    }

    internal fun parseUrl(url: String?) {
        val isUnionPayDomain = mDomainPresenter.isUnionPayDomain(url)
        PayLogUtil.logDevTrace("129258", mapOf(
            "url" to "${url}",
            "isUnionPayDomain" to isUnionPayDomain.toString()))
        // Both results are posted to the UI thread because parseUrl may run on the thread that
        // delivers the domain response.
        if (isUnionPayDomain) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    mReturn2BUListener?.asyncCallResult("0", false)
                    ScanPayWebManager.loadURL(
                        mCtxRef?.get(),
                        url?: "",
                        mSource?: ""
                    )
                }
            })
        } else {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    mReturn2BUListener?.asyncCallResult("0", true)
                }
            })
        }
    }
}
