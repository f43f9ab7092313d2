/*
 * Keeps a PaymentCacheBean available to half-screen payment fragments when their state is saved
 * and restored. onCreate takes the bean from mViewData, or else from PayDataStore through the key
 * saved in the bundle, and restores mExtraData from the bundle. onSaveInstanceState puts the bean
 * into PayDataStore under a key built from hashCode and writes that key into the bundle, and
 * onStart removes that entry again.
 */
package ctrip.android.payv2.view.fragment

import android.os.Bundle

import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.pay.business.bankcard.ivew.IUiTemplate
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean

/**
 * 支付BaseFragment，默认实现写入CacheBean。
 */
abstract class PaymentBaseFragment : PayBaseHalfScreenFragment(), IUiTemplate {
    protected var mPaymentCacheBean: PaymentCacheBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        retainInstance = true

        initCacheBean(savedInstanceState)
    }

    private fun initCacheBean(savedInstanceState: Bundle?) {
        // A bean handed in through mViewData takes priority over a restored copy.
        if (mPaymentCacheBean == null) {
            mPaymentCacheBean = mViewData as? PaymentCacheBean
        }

        if (savedInstanceState != null) {
            val persistentKey = savedInstanceState.getString("PAY_BASE_FRAGMENT_CACHE_BEAN")

            // 从保存的状态中恢复 CacheBean
            if (!persistentKey.isNullOrEmpty()) {
                // removeValue reads and deletes in one step, so each saved copy can be restored at
                // most once, even when mViewData already supplied a bean.
                val cache = PayDataStore.removeValue(persistentKey)
                if (mPaymentCacheBean == null) {
                    mPaymentCacheBean = cache as? PaymentCacheBean
                }
            }
            if (mExtraData == null) {
                mExtraData = savedInstanceState.getBundle("PAY_BASE_FRAGMENT_EXTRA_DATA")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A retained instance still holds its bean, so the copy stored under its own key is dropped.
        PayDataStore.removeValue("PAY_BASE_FRAGMENT_CACHE_BEAN" + hashCode())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (mPaymentCacheBean != null) {
            // Example: a fragment whose hashCode is 123 stores its bean under
            // "PAY_BASE_FRAGMENT_CACHE_BEAN123", the same key onStart removes.
            val persistentKey = "PAY_BASE_FRAGMENT_CACHE_BEAN" + hashCode()
            outState.putString("PAY_BASE_FRAGMENT_CACHE_BEAN", persistentKey)
            PayDataStore.putValue(persistentKey, mPaymentCacheBean)
        }
        if (mExtraData != null) {
            outState.putBundle("PAY_BASE_FRAGMENT_EXTRA_DATA", mExtraData)
        }
    }
}
