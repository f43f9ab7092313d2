/*
 * Static helpers for pay navigation: showing the no-pay-type page, adding pay fragments to
 * android.R.id.content with or without animations, and reading a fragment class's tag name. The
 * no-pay-type page can appear either as a separate CtripPayActivity launched by intent or as a
 * fragment inside a given FragmentManager. The intent variants pass order data in an "Extra_Data"
 * bundle and store a CtripPayActivityImpl in PayDataStore, with its class name carried under
 * "ACTIVITY_PROXY_CLASS_NAME". The fragment variant tags the page "NoPayTypeFragment", the tag the
 * ordinary pay activity looks up on back.
 */
package ctrip.android.payv2.view.sdk.ordinarypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.pay.business.activity.CtripPayActivity;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.payv2.R;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
import ctrip.android.payv2.view.NoPayTypeFragment;
import ctrip.android.payv2.view.activity.CtripPayActivityImpl;
import ctrip.android.payv2.view.viewmodel.NoPayWayViewModel;
import ctrip.common.view.CtripBaseFragment;
import ctrip.business.payv2.bus.initpay.ICtripPayCallBack;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.foundation.FoundationContextHolder;

public class  PayHandle {


    /**
     * 显示无可用支付方式的页面
     */
    public static void goToNoPayTypeFragment(Activity activity,
                                             PaymentCacheBean paymentInfoCacheBean,
                                             ICtripPayCallBack iCtripPayCallBack) {
        // Returns without starting anything when the activity or the bean is null. The callback is
        // stored in GlobalDataController under ICtripPayCallBack's class name before launch, and
        // it is not null-checked.
        if (activity == null || paymentInfoCacheBean == null) {
            return;
        }

        GlobalDataController.putPayController(iCtripPayCallBack, ICtripPayCallBack.class.getName());
        // The launched activity is told which fragment to show through "Fragment_Class_Name".
        // Order fields travel in the nested bundle, and "isUnified" is true exactly when
        // payResultModel is set.
        Intent intent = new Intent(activity, CtripPayActivity.class);
        intent.putExtra("Fragment_Class_Name", NoPayTypeFragment.class.getName());
        Bundle bussinessBundle = new Bundle();
        bussinessBundle.putString("REQUEST_ID", paymentInfoCacheBean.orderInfoModel.payOrderCommModel.getRequestId());
        bussinessBundle.putInt("BUZ_TYPE", paymentInfoCacheBean.busType);
        bussinessBundle.putLong("ORDER_ID", paymentInfoCacheBean.orderInfoModel.payOrderCommModel.getOrderId());
        bussinessBundle.putString("ORDER_DESC", paymentInfoCacheBean.orderInfoModel.orderDesc);
        bussinessBundle.putBoolean("isUnified", paymentInfoCacheBean.payResultModel != null);
        // onlineHelpURL is added only when non-empty and payOrderCommModel only when non-null, so
        // the receiver must handle either key being absent.
        if (!TextUtils.isEmpty(paymentInfoCacheBean.onlineHelpURL)) {
            bussinessBundle.putString("onlineHelpURL", paymentInfoCacheBean.onlineHelpURL);
        }
        if (paymentInfoCacheBean.orderInfoModel.payOrderCommModel != null) {
            bussinessBundle.putSerializable("payOrderCommModel", paymentInfoCacheBean.orderInfoModel.payOrderCommModel);
        }
        intent.putExtra("Extra_Data", bussinessBundle);

        // A new CtripPayActivityImpl is stored in PayDataStore keyed by its class name, and the
        // intent carries that same key.
        CtripPayActivityImpl payActivity = new CtripPayActivityImpl();
        PayDataStore.putValue(payActivity.getClass().getName(), payActivity);
        intent.putExtra("ACTIVITY_PROXY_CLASS_NAME", payActivity.getClass().getName());
        activity.startActivity(intent);
    }

    /**
     * 显示无可用支付方式的页面
     */
    public static void goToNoPayTypeFragment(Activity activity,
                                             PaymentCacheBean paymentInfoCacheBean,
                                             IPayCallback iCtripPayCallBack) {
        // Same launch as the ICtripPayCallBack overload, except that it also returns when the
        // callback is null and does not register the callback in GlobalDataController.
        if (activity == null || paymentInfoCacheBean == null || iCtripPayCallBack == null) {
            return;
        }

        Intent intent = new Intent(activity, CtripPayActivity.class);
        intent.putExtra("Fragment_Class_Name", NoPayTypeFragment.class.getName());
        Bundle bussinessBundle = new Bundle();
        bussinessBundle.putString("REQUEST_ID", paymentInfoCacheBean.orderInfoModel.payOrderCommModel.getRequestId());
        bussinessBundle.putInt("BUZ_TYPE", paymentInfoCacheBean.busType);
        bussinessBundle.putLong("ORDER_ID", paymentInfoCacheBean.orderInfoModel.payOrderCommModel.getOrderId());
        bussinessBundle.putString("ORDER_DESC", paymentInfoCacheBean.orderInfoModel.orderDesc);
        bussinessBundle.putBoolean("isUnified", paymentInfoCacheBean.payResultModel != null);
        if (!TextUtils.isEmpty(paymentInfoCacheBean.onlineHelpURL)) {
            bussinessBundle.putString("onlineHelpURL", paymentInfoCacheBean.onlineHelpURL);
        }
        if (paymentInfoCacheBean.orderInfoModel.payOrderCommModel != null) {
            bussinessBundle.putSerializable("payOrderCommModel", paymentInfoCacheBean.orderInfoModel.payOrderCommModel);
        }
        intent.putExtra("Extra_Data", bussinessBundle);

        CtripPayActivityImpl payActivity = new CtripPayActivityImpl();
        PayDataStore.putValue(payActivity.getClass().getName(), payActivity);
        intent.putExtra("ACTIVITY_PROXY_CLASS_NAME", payActivity.getClass().getName());
        activity.startActivity(intent);
    }

    /**
     * 显示无可用支付方式的页面
     *
     * @param isAdd true 添加页面，false 替换页面
     */
    public static void goToNoPayTypeFragment(FragmentManager fragmentManager, PaymentCacheBean paymentInfoCacheBean, boolean isAdd) {
        // Builds a NoPayWayViewModel from the bean's order data and shows NoPayTypeFragment under
        // the "NoPayTypeFragment" tag. With isAdd true it is stacked on the current page; with
        // false it replaces it. For example, the ordinary pay activity passes !mIsReload, so a
        // reload replaces the page.
        if (fragmentManager == null || paymentInfoCacheBean == null) {
            return;
        }

        NoPayWayViewModel viewModel = new NoPayWayViewModel();
        viewModel.buzTypeEnum = paymentInfoCacheBean.busType;
        viewModel.orderDesc = paymentInfoCacheBean.orderInfoModel.orderDesc;
        viewModel.orderId = paymentInfoCacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        viewModel.requestId = paymentInfoCacheBean.orderInfoModel.payOrderCommModel.getRequestId();
        viewModel.isUnified = paymentInfoCacheBean.payResultModel != null;
        viewModel.onlineHelpURL = paymentInfoCacheBean.onlineHelpURL;
        viewModel.payOrderCommModel = paymentInfoCacheBean.orderInfoModel.payOrderCommModel;

        if (isAdd) {
            CtripFragmentExchangeController.addFragment(fragmentManager, NoPayTypeFragment.newInstance(viewModel), "NoPayTypeFragment");
        } else {
            CtripFragmentExchangeController.replaceFragment(fragmentManager, NoPayTypeFragment.newInstance(viewModel), "NoPayTypeFragment");
        }
    }


    /**
     * 无动画添加支付的fragment
     */
    public static void goNextFragmentWithoutAnimation(FragmentManager fragmentManager, String fragmentClassName, CacheBean cacheBean, Bundle extraData) {
        // The cache bean is wrapped under "CtripBaseExchangeModel" and the extra data under
        // "CtripBussinessExchangeModel", each only when non-null, so the fragment's arguments may
        // lack either key.
        Bundle argBundle = new Bundle();
        if (cacheBean != null) {
            CtripPageExchangeModel exchangeModel = new CtripPageExchangeModel();
            exchangeModel.setViewData(cacheBean);
            argBundle.putParcelable("CtripBaseExchangeModel", exchangeModel);
        }
        if (extraData != null) {
            CtripBussinessExchangeModel.BussinessSendModelBuilder exchangeData = new CtripBussinessExchangeModel.BussinessSendModelBuilder();
            exchangeData.setExtraData(extraData);
            argBundle.putParcelable("CtripBussinessExchangeModel", exchangeData);
        }

        // The instance is cast to CtripBaseFragment to read its tag name, so fragmentClassName
        // must name a CtripBaseFragment subclass.
        CtripBaseFragment nextFragment = (CtripBaseFragment) Fragment.instantiate(FoundationContextHolder.context, fragmentClassName);
        nextFragment.setArguments(argBundle);
        String tag = nextFragment.getTagName();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(android.R.id.content, nextFragment, tag);
        // commitAllowingStateLoss lets the add go ahead even after the activity's state is saved,
        // at the cost that the change can be lost when that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment into android.R.id.content with the pay enter, exit and pop animations. It
     * does nothing for a null context or fragment, an empty tag, or a context that is not a
     * FragmentActivity.
     */
    @Deprecated
    public static void addFragment(Context context, Fragment fragment, String tag) {
        if (context == null || fragment == null || TextUtils.isEmpty(tag)) {
            return;
        }
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            CtripFragmentExchangeController.addFragment(fragmentManager, fragment, android.R.id.content, tag, R.anim.pay_fragment_in, R.anim.pay_fragment_out,
                    R.anim.pay_fragment_close_in, R.anim.pay_fragment_close_out);
        }

    }

    /**
     * Instantiates a throwaway fragment of the class only to read its tag name, and returns an
     * empty string for a null class. The class must be a CtripBaseFragment subclass, or the cast
     * fails.
     */
    public static String getTagName(Class clazz) {
        if (clazz == null) return "";
        CtripBaseFragment fragment = (CtripBaseFragment)Fragment.instantiate(FoundationContextHolder.context, clazz.getName());
        if (fragment != null) {
            return fragment.getTagName();
        }
        return "";
    }
}
