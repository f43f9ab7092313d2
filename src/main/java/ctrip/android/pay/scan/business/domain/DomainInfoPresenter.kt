/*
 * Fetches and caches the list of QR domains and answers whether a URL starts with one of them.
 * Only one request runs at a time. Its result passes through doSameOnResult, which waits while the
 * awaiting flag is set, then stores the list, runs each registered listener, and only then clears
 * the requesting flag. Callers set awaiting around their own setup so a response cannot be
 * dispatched before their listeners are registered.
 */
package ctrip.android.pay.scan.business.domain

import ctrip.android.pay.foundation.server.model.QrCodeDomainModel
import ctrip.android.pay.foundation.server.service.GetQRCodeDomainResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.scan.sender.ScanPaySOTPClient
import ctrip.business.comm.SOTPClient
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class DomainInfoPresenter {

    private var mRequesting: Boolean = false
    private var mAwaiting: Boolean = false
    private val mLock = ReentrantLock()
    private val mFinished: Condition = mLock.newCondition()
    internal var mDomainInfos: List<QrCodeDomainModel>? = null

    private var mRequestResultListeners: CopyOnWriteArraySet<RequestResultListener>? = null

    fun requestDomainInfo() {
        // A cached non-empty list, or a request already in flight, means no new request is sent. A
        // failed or empty response leaves nothing usable cached, so the next call retries.
        if (mDomainInfos != null && mDomainInfos?.isNotEmpty() == true) return

        if(mRequesting) return

        mRequesting = true
        ScanPaySOTPClient.requestDomainList(object : PaySOTPCallback<GetQRCodeDomainResponse> {
            override fun onSucceed(responseData: GetQRCodeDomainResponse) {
                doSameOnResult(
                    insertAction = {
                        mDomainInfos = responseData.domainList
                    }
                )
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                doSameOnResult()
            }
        })
    }

    fun addRequestResultListener(lsn: RequestResultListener?) {
        if(mRequestResultListeners == null) {
            mRequestResultListeners = CopyOnWriteArraySet()
        }
        lsn?.let { mRequestResultListeners?.add(it) }
    }

    fun removeRequestResultListener(lsn: RequestResultListener?) {
        lsn?.let { mRequestResultListeners?.remove(it) }
    }

    fun isRequesting(): Boolean {
        return mRequesting
    }

    fun isUnionPayDomain(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        mDomainInfos?.forEach {
            if (contain(it.domain, url)) return true
        }
        return false
    }

    private fun contain(domain: String?, url: String?): Boolean {
        if (domain.isNullOrBlank()) return false
        if (url.isNullOrBlank()) return false

        return url.startsWith(domain, true)
    }

    fun setAwaiting(awaiting: Boolean) {
        // Setting the flag needs no signal; clearing it takes the lock and wakes every thread
        // parked in awaitIfNeeded.
        if(awaiting) {
            mAwaiting = awaiting
        } else {
            mLock.withLock {
                mAwaiting = awaiting
                mFinished.signalAll()
            }
        }
    }

    fun recycle() {
        setAwaiting(true)

        val resetAction = object : RequestResultListener{
            override fun onResult() {
                mRequestResultListeners?.clear()
            }
        }
        // During a request, the clear is queued as the last listener. The set iterates a snapshot
        // in insertion order, so listeners added before it still receive that result.
        if (mRequesting) {
            addRequestResultListener(resetAction)
        } else {
            resetAction.onResult()
        }

        setAwaiting(false)
    }

    internal fun doSameOnResult(insertAction: () -> Unit = {}) {

        awaitIfNeeded()

        insertAction.invoke()

        mRequestResultListeners?.forEach {
            it.onResult()
        }

        // Cleared last, so isRequesting still returns true while the listeners run.
        mRequesting = false
    }

    // Blocks until the awaiting flag is cleared by setAwaiting(false)
    private fun awaitIfNeeded() {
        mLock.withLock {
            // Rechecks the flag after each wake, since await can return without a signal.
            while (mAwaiting) {
                if (!Thread.currentThread().isAlive) return
                mFinished.await()
            }
        }
    }

    interface RequestResultListener {
        fun onResult()
    }
}
