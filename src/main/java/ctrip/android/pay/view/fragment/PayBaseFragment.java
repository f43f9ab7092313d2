/*
 * Base payment fragment that resolves its PaymentCacheBean on creation. The bean comes first from
 * mViewData; after recreation it comes from PayDataStore, under a key that onSaveInstanceState
 * wrote into the bundle. onSaveInstanceState stores the bean in PayDataStore and saves the extra
 * bundle. When no usable bean is found, the hosting activity is finished.
 */
package ctrip.android.pay.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.pageid.UbtPage;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.common.view.CtripServiceFragment;

public class PayBaseFragment extends CtripServiceFragment {
    protected PaymentCacheBean mCacheBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View data passed to the fragment takes precedence over any saved copy.
        if (mCacheBean == null && mViewData != null) {
            mCacheBean = (PaymentCacheBean) mViewData;
        }

        if (savedInstanceState != null) {
            String cacheID = savedInstanceState.getString("PAY_FRAGMENT_CACHE_BEAN");

            // The stored entry is removed even when a bean is already present, so the saved copy
            // does not stay in PayDataStore.
            if (!TextUtils.isEmpty(cacheID)) {
                if (mCacheBean == null) {
                    mCacheBean = (PaymentCacheBean) PayDataStore.removeValue(cacheID);
                } else {//如果已经存在，只移除
                    PayDataStore.removeValue(cacheID);
                }
            }

            if (mExtraData == null) {
                mExtraData = savedInstanceState.getBundle("PAY_FRAGMENT_EXTRA_DATA");
            }
        }

        // A bean that reports isInvailed is treated the same as a missing one and also closes the
        // activity.
        if (mCacheBean == null || mCacheBean.isInvailed()) {
            PayLogUtil.payLogDevTrace("o_pay_mCacheBean_null", "pay mCacheBean is null ");
            if (getActivity() != null) {
                if (getActivity() instanceof CtripBaseActivity) {
                    ((CtripBaseActivity) getActivity()).finishCurrentActivity();
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            if (mCacheBean != null) {
                // hashCode is appended to the key so that beans saved by different fragment
                // instances go to separate PayDataStore entries.
                String cacheID = "PAY_FRAGMENT_CACHE_BEAN" + hashCode();

                outState.putString("PAY_FRAGMENT_CACHE_BEAN", cacheID);
                PayDataStore.putValue(cacheID, mCacheBean);
            }

            if (mExtraData != null) {
                outState.putBundle("PAY_FRAGMENT_EXTRA_DATA", mExtraData);
            }
        }
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void onNewIntent() {

    }

    @Override
    public UbtPage.UbtPageType getUbtPageType() {
        return UbtPage.UbtPageType.VIEW;
    }

}
