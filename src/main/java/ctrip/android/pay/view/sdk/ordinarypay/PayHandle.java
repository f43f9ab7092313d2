/*
 * Static helpers that open pay pages. Two goToNoPayTypeFragment overloads start CtripPayActivity
 * with NoPayTypeFragment, store a callback in GlobalDataController under the ICtripPayCallBack
 * class name, and pass the order data in an "Extra_Data" bundle plus a proxy object stored in
 * PayDataStore. A third overload builds a NoPayWayViewModel and adds or replaces the fragment in a
 * given FragmentManager. Further helpers add an arbitrary fragment over android.R.id.content with
 * or without animations, and read a fragment class's tag by instantiating it.
 */
package ctrip.android.pay.view.sdk.ordinarypay;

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
import ctrip.android.pay.R;
import ctrip.android.pay.business.activity.CtripPayActivity;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.NoPayTypeFragment;
import ctrip.android.pay.view.activity.CtripPayActivityImpl;
import ctrip.android.pay.view.viewmodel.NoPayWayViewModel;
import ctrip.common.view.CtripBaseFragment;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.foundation.FoundationContextHolder;

public class PayHandle {

    public static void goToNoPayTypeFragment(Activity activity, PaymentCacheBean cacheBean, ICtripPayCallBack callback) {
        if (activity == null || cacheBean == null) {
            return;
        }

        // The callback is stored as given, null included, under the interface's class name,
        // replacing any controller already stored under that name.
        GlobalDataController.putPayController(callback, ICtripPayCallBack.class.getName());

        Intent intent = new Intent(activity, CtripPayActivity.class);

        intent.putExtra("Fragment_Class_Name", NoPayTypeFragment.class.getName());//目标页面的名字

        Bundle extraData = new Bundle();
        // These keys carry the request id, business type, order id, description and help URL for
        // NoPayTypeFragment to read. The help URL is added only when non-empty.
        extraData.putString("REQUEST_ID", cacheBean.orderInfoModel.payOrderCommModel.getRequestId());
        extraData.putInt("BUZ_TYPE", cacheBean.busType);
        extraData.putLong("ORDER_ID", cacheBean.orderInfoModel.payOrderCommModel.getOrderId());
        extraData.putString("ORDER_DESC", cacheBean.orderInfoModel.orderDesc);
        // isUnified is true whenever the cache bean has a pay result model.
        extraData.putBoolean("isUnified", cacheBean.payResultModel != null);
        if (!TextUtils.isEmpty(cacheBean.onlineHelpURL)) {
            extraData.putString("onlineHelpURL", cacheBean.onlineHelpURL);
        }
        if (cacheBean.orderInfoModel.payOrderCommModel != null) {
            extraData.putSerializable("payOrderCommModel", cacheBean.orderInfoModel.payOrderCommModel);
        }

        intent.putExtra("Extra_Data", extraData);//Fragment 跳转需要的数据

        // A new proxy instance is stored in PayDataStore under its class name, and the intent
        // carries that same name under "ACTIVITY_PROXY_CLASS_NAME".
        CtripPayActivityImpl ctripPayActivity = new CtripPayActivityImpl();
        PayDataStore.putValue(ctripPayActivity.getClass().getName(), ctripPayActivity);
        intent.putExtra("ACTIVITY_PROXY_CLASS_NAME", ctripPayActivity.getClass().getName());

        activity.startActivity(intent);
    }

    /**
     * Same as above, except that a null callback returns without starting anything, and the page's
     * cancel reaches the callback as the -3 result.
     */
    public static void goToNoPayTypeFragment(Activity activity, PaymentCacheBean cacheBean, IPayCallback callback) {
        if (activity == null || cacheBean == null || callback == null) {
            return;
        }

        // Adapts the IPayCallback to the ICtripPayCallBack interface. Only ctripPayCancel forwards
        // anything, ctripPayFailed returns false, and the other methods do nothing.
        GlobalDataController.putPayController(new ICtripPayCallBack() {
            @Override
            public boolean ctripPayFailed(Activity activity, Bundle bundle, int type, String payType) {
                return false;
            }

            @Override
            public void ctripPaySuccess(Activity activity, Bundle bundle) {
            }

            @Override
            public void ctripPayCancel(Activity activity, int type) {
                callback.onCallback(cacheBean.payResultModel.getJsonObject(-3).toString());
            }

            @Override
            public void thirdPaySuccess(Activity activity, Bundle bundle) {
            }

            @Override
            public void thirdPayFail(Activity activity, Bundle bundle) {
            }

            @Override
            public void thirdPayCancel(Activity activity, Bundle bundle) {
            }
        }, ICtripPayCallBack.class.getName());

        Intent intent = new Intent(activity, CtripPayActivity.class);

        intent.putExtra("Fragment_Class_Name", NoPayTypeFragment.class.getName());//目标页面的名字

        Bundle extraData = new Bundle();
        extraData.putString("REQUEST_ID", cacheBean.orderInfoModel.payOrderCommModel.getRequestId());
        extraData.putInt("BUZ_TYPE", cacheBean.busType);
        extraData.putLong("ORDER_ID", cacheBean.orderInfoModel.payOrderCommModel.getOrderId());
        extraData.putString("ORDER_DESC", cacheBean.orderInfoModel.orderDesc);
        extraData.putBoolean("isUnified", cacheBean.payResultModel != null);
        if (!TextUtils.isEmpty(cacheBean.onlineHelpURL)) {
            extraData.putString("onlineHelpURL", cacheBean.onlineHelpURL);
        }
        if (cacheBean.orderInfoModel.payOrderCommModel != null) {
            extraData.putSerializable("payOrderCommModel", cacheBean.orderInfoModel.payOrderCommModel);
        }

        intent.putExtra("Extra_Data", extraData);//Fragment 跳转需要的数据

        CtripPayActivityImpl ctripPayActivity = new CtripPayActivityImpl();
        PayDataStore.putValue(ctripPayActivity.getClass().getName(), ctripPayActivity);
        intent.putExtra("ACTIVITY_PROXY_CLASS_NAME", ctripPayActivity.getClass().getName());

        activity.startActivity(intent);
    }

    /**
     * Builds the same order fields as the activity overloads into a view model, so the page is
     * shown inside the current fragment manager instead of a new activity.
     */
    public static void goToNoPayTypeFragment(FragmentManager fm, PaymentCacheBean cacheBean, boolean isAdd) {
        if (fm == null || cacheBean == null) {
            return;
        }

        NoPayWayViewModel viewModel = new NoPayWayViewModel();
        viewModel.buzTypeEnum = cacheBean.busType;
        viewModel.orderDesc = cacheBean.orderInfoModel.orderDesc;
        viewModel.orderId = cacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        viewModel.requestId = cacheBean.orderInfoModel.payOrderCommModel.getRequestId();
        viewModel.isUnified = cacheBean.payResultModel != null;
        viewModel.onlineHelpURL = cacheBean.onlineHelpURL;
        viewModel.payOrderCommModel = cacheBean.orderInfoModel.payOrderCommModel;

        // The isAdd flag picks between stacking the page on top and replacing the current one.
        // Both use the "NoPayTypeFragment" tag that the ordinary pay activity looks up for back
        // handling.
        if (isAdd) {
            CtripFragmentExchangeController.addFragment(fm, NoPayTypeFragment.newInstance(viewModel), "NoPayTypeFragment");
        } else {
            CtripFragmentExchangeController.replaceFragment(fm, NoPayTypeFragment.newInstance(viewModel), "NoPayTypeFragment");
        }
    }


    public static void goNextFragmentWithoutAnimation(FragmentManager fragmentManager, String targetFragmentClassName, CacheBean cacheBean, Bundle bundle) {
        // 1. 构建Bundle数据
        Bundle intentBundle = new Bundle();
        if (cacheBean != null) {
            // 2.1 构建页面中转Model
            CtripPageExchangeModel exchangeModel = new CtripPageExchangeModel();

            // 2.2 传递业务缓存数据
            exchangeModel.setViewData(cacheBean);

            // The cache bean goes under the same "CtripBaseExchangeModel" key the pay pages read.
            intentBundle.putParcelable("CtripBaseExchangeModel", exchangeModel);

        }

        // Extra data is wrapped in a business exchange builder only when a bundle is given.
        if (bundle != null) {
            CtripBussinessExchangeModel.BussinessSendModelBuilder ctripExtraData = new CtripBussinessExchangeModel.BussinessSendModelBuilder();
            ctripExtraData.setExtraData(bundle);
            intentBundle.putParcelable("CtripBussinessExchangeModel", ctripExtraData);
        }

        // 4. 实例化Fragment
        CtripBaseFragment nextFragment = (CtripBaseFragment) Fragment.instantiate(FoundationContextHolder.context, targetFragmentClassName);
        nextFragment.setArguments(intentBundle);

        String tag = nextFragment.getTagName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added over android.R.id.content with no animation and without adding to
        // the back stack.
        transaction.add(android.R.id.content, nextFragment, tag);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, at the risk that the change is not restored.
        transaction.commitAllowingStateLoss();
    }

    @Deprecated
    public static void addFragment(Context context, Fragment fragment, String tag) {

        if (context == null || fragment == null || TextUtils.isEmpty(tag)) {
            return;
        }

        // Any context that is not a FragmentActivity, a null fragment, or an empty tag returns
        // without adding anything.
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        FragmentActivity ctripPayBaseActivity = (FragmentActivity) context;
        FragmentManager fragmentManager = ctripPayBaseActivity.getSupportFragmentManager();

        // Unlike goNextFragmentWithoutAnimation, this add uses the pay enter and exit animations
        // for both opening and closing.
        CtripFragmentExchangeController.addFragment(fragmentManager, fragment, android.R.id.content, tag,
                R.anim.pay_fragment_in, R.anim.pay_fragment_out,
                R.anim.pay_fragment_close_in, R.anim.pay_fragment_close_out);

    }

    public static String getTagName(Class cls) {
        if (cls == null) {
            return "";
        }
        // A fragment is created only to read its tag and is never attached. A null class returns
        // an empty string.
        CtripBaseFragment nextFragment =(CtripBaseFragment) Fragment.instantiate(FoundationContextHolder.context, cls.getName());
        if(nextFragment!=null){
            String tag = nextFragment.getTagName();
            return tag;
        }
        return "";
    }

}
