/*
 * Starts a WeChat or Alipay payment the first time the activity resumes, using the URL and Alipay
 * type held in the current transaction's ThirdPayCacheBean. The third-party type chooses the
 * interpolator, which receives the transaction's pay worker and a request model built from the
 * cache bean. After that first resume isPayStarted is set, so any later resume just finishes the
 * activity.
 */
package ctrip.android.pay.view.sdk.thirdpay;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.sender.cachebean.ThirdPayCacheBean;
import ctrip.android.pay.view.interpolator.AliPayInterpolator;
import ctrip.android.pay.view.interpolator.WeChatPayInterpolator;
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity;

public class CtripThirdPayActivity extends CtripPayBaseActivity {

    /**
     * False until the first onResume has run; once set, onResume closes the page instead of
     * launching a payment.
     */
    private boolean isPayStarted = false;

    @Override
    protected void onResume() {
        super.onResume();

        if(!isPayStarted){
            CtripThirdPayTransaction currentTran = (CtripThirdPayTransaction) getCtripPayTransaction();

            CacheBean cacheBean =  currentTran.getCacheBean();
            // A missing or differently typed cache bean launches nothing, but the flag below is
            // still set, so the next resume closes the page.
            if(cacheBean != null && cacheBean instanceof ThirdPayCacheBean){
                ThirdPayCacheBean thirdPayCacheBean = (ThirdPayCacheBean) cacheBean;
                ThirdPayRequestViewModel mThirdPayRequestViewModel = new ThirdPayRequestViewModel
                        (new LogTraceViewModel(0L,"",0,"",""));
                mThirdPayRequestViewModel.setJumpUrl(thirdPayCacheBean.url);
                mThirdPayRequestViewModel.setUrlType(thirdPayCacheBean.alipayType);

                // A third-party type that matches none of these cases starts no payment.
                switch (thirdPayCacheBean.thridPartyType){
                    case WxPay:
                        WeChatPayInterpolator wxpayInterpolator = new WeChatPayInterpolator(
                                currentTran.getPayWorker(), mThirdPayRequestViewModel, true);

                        wxpayInterpolator.goPay();
                        break;
                    case AliQuickPay:
                    case AliCounterPay:
                    case AliWapPay:
                        AliPayInterpolator interpolator = new AliPayInterpolator(
                                currentTran.getPayWorker(), mThirdPayRequestViewModel,
                                this, true );

                        interpolator.goPay();
                        break;
                }
            }
            isPayStarted = true;
        }else{
            finish();
        }
    }
}
