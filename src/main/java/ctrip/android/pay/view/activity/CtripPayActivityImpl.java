/*
 * Acts as the activity proxy that opens a target fragment in the pay activity. onCreate reads the
 * fragment class name, the extra bundle, the view data and the sender result model from the
 * intent. restoreData then fills any value still missing from the activity's saved state. If no
 * class name is known after that, the activity is finished; otherwise the fragment is shown with
 * or without animation. onSaveInstanceState writes the same four values, and the CacheBean goes
 * into PayDataStore with only its key kept in the bundle. The other lifecycle callbacks do
 * nothing.
 */
package ctrip.android.pay.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.pay.business.activity.IPayActivityProxy;
import ctrip.android.pay.business.utils.ClassLoaderUtil;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.business.sotp.CtripServerManager;

import java.io.Serializable;

public class CtripPayActivityImpl implements IPayActivityProxy {

    /**
     * Keys used only in the saved-state bundle written by onSaveInstanceState and read by
     * restoreData.
     */
    private static final String SENDER_RESULT_MODEL_KEY = "SENDER_RESULT_MODEL_KEY";
    private static final String EXTRA_DATA_KEY = "EXTRA_DATA_KEY";
    private static final String CLASS_NAME_KEY = "CLASS_NAME_KEY";

    private CacheBean mViewData = null;
    private Bundle mExtraData = null;
    private String mClassName = null;
    private SenderResultModel mSenderResultModel = null;

    @Override
    public void onCreate(CtripBaseActivity activity, Bundle savedInstanceState, Intent intent) {
        if (intent == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        mClassName = intent.getStringExtra(
                "Fragment_Class_Name");

        mExtraData = intent.getBundleExtra("Extra_Data");
        // View data is taken first from a CtripPageExchangeModel parcelable. Only if that yields
        // nothing is the "View_Data" serializable read, after the class loader is set so that
        // CacheBean can be deserialized.
        mViewData = getViewData(intent.getExtras());
        if (mViewData == null) {
            ClassLoaderUtil.INSTANCE.initIntentClassLoader(intent, savedInstanceState, CacheBean.class);
            mViewData = (CacheBean) intent
                    .getSerializableExtra("View_Data");
        }

        // The intent's class loader is set before the serializable sender model is read.
        ClassLoaderUtil.INSTANCE.initIntentClassLoader(intent, savedInstanceState, SenderResultModel.class);
        mSenderResultModel = (SenderResultModel) intent
                .getSerializableExtra("sender_result_model");
        // 恢复从系统杀死后，第一次启动存储的数据
        restoreData(activity);
        // A missing "without_animation" extra means the animated path through goTargetFragment.
        boolean withoutAnimation = intent.getBooleanExtra("without_animation", false);
        // An empty class name, even after restoring, leaves nothing to show, so the activity is
        // closed.
        if (TextUtils.isEmpty(mClassName)) {
            activity.finishCurrentActivity();

        } else {
            if (withoutAnimation) {                         // 跳转Fragment的时候，是否带动画
                // This path passes no SenderResultModel to the fragment, unlike goTargetFragment.
                PayHandle.goNextFragmentWithoutAnimation(activity.getSupportFragmentManager(), mClassName, mViewData, mExtraData);
            } else {
                goTargetFragment(mClassName, mExtraData, mViewData, mSenderResultModel, activity);
            }
        }
    }

    @Override
    public void onPause(CtripBaseActivity activity) {
        // do nothing
    }

    @Override
    public void onResume(CtripBaseActivity activity) {
        // do nothing
    }

    @Override
    public void onDestroy(CtripBaseActivity activity) {
        // do nothing
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if(bundle == null){
            return;
        }
        if (mViewData != null) {
            // The key includes this proxy's hash code, for example "PAY_ACTIVITY_CACHE_BEAN"
            // followed by 12345 when hashCode() returns 12345, so proxies of different activities
            // do not share an entry.
            String pageBeanKey = "PAY_ACTIVITY_CACHE_BEAN" + String.valueOf(this.hashCode());
            bundle.putString("PAY_ACTIVITY_CACHE_BEAN", pageBeanKey);
            PayDataStore.putValue(pageBeanKey, mViewData);
        }

        if (!TextUtils.isEmpty(mClassName)) {
            bundle.putString(CLASS_NAME_KEY, mClassName);
        }

        if (mExtraData != null) {
            bundle.putBundle(EXTRA_DATA_KEY, mExtraData);
        }

        if (mSenderResultModel != null) {
            bundle.putSerializable(SENDER_RESULT_MODEL_KEY, mSenderResultModel);
        }
    }

    @Override
    public void onActivityResult(CtripBaseActivity activity, Integer requestCode, Integer resultCode, Intent data) {
        // do nothing
    }

    @Override
    public void onNewIntent(CtripBaseActivity activity, Intent intent) {
        // do nothing
    }

    /**
     * 恢复数据
     *
     * @param activity
     */
    private void restoreData(CtripBaseActivity activity) {
        if (activity == null) {
            return;
        }
        //恢复从系统杀死后，再次启动存储的数据
        if (activity.savedInstanceState != null) {
            Bundle savedInstanceState = activity.savedInstanceState;
            // Saved values only fill gaps; whatever the intent supplied takes precedence.
            if (TextUtils.isEmpty(mClassName)) {
                mClassName = savedInstanceState.getString(CLASS_NAME_KEY);
            }

            String pageBeanKey = savedInstanceState.getString("PAY_ACTIVITY_CACHE_BEAN");
            if (!TextUtils.isEmpty(pageBeanKey)) {
                // The stored entry is removed whenever the key exists, even if the intent already
                // supplied view data and the removed value goes unused.
                Object storedViewData = PayDataStore.removeValue(pageBeanKey);
                if (mViewData == null) {
                    mViewData = (CacheBean) storedViewData;
                }
            }

            if (mExtraData == null) {
                mExtraData = savedInstanceState.getBundle(EXTRA_DATA_KEY);
            }

            if (mSenderResultModel == null) {
                ClassLoaderUtil.INSTANCE.initBundleClassLoader(savedInstanceState, SenderResultModel.class);
                // Sets the class loader before getSerializable so that the saved SenderResultModel
                // can be deserialized.
                savedInstanceState.setClassLoader(SenderResultModel.class.getClassLoader());
                Serializable senderResultModel = savedInstanceState.getSerializable(SENDER_RESULT_MODEL_KEY);
                if (senderResultModel != null) {
                    mSenderResultModel = (SenderResultModel) senderResultModel;
                }
            }
        }
    }

    /**
     * 从intent中取出ViewData
     *
     * @param bundle
     * @return
     */
    private CacheBean getViewData(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Returns null when there is no bundle or no exchange model in it.
        CtripPageExchangeModel model = bundle.getParcelable("CtripBaseExchangeModel");
        if (model != null) {
            return model.getViewData();
        }
        return null;
    }

    /**
     * 跳转到目标Fragment
     *
     * @param targetClassName
     * @param extraData
     * @param viewData
     * @param sender
     * @param activity
     */
    private void goTargetFragment(String targetClassName, Bundle extraData, CacheBean viewData, SenderResultModel sender, CtripBaseActivity activity) {
        //fragment跳转代理
        if (sender == null) {
            // When no sender model arrived, a new empty one is used, so the builder always gets an
            // object.
            sender = new SenderResultModel();
        }
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                sender);
        if (extraData != null) {
            // The extra bundle travels inside the exchange model that goNext passes to the target
            // fragment.
            builder.setExtraData(extraData);
        }
        CtripBussinessExchangeModel bussinessExchangeModel = builder.create();

        CtripServerManager.goNext(targetClassName, viewData, bussinessExchangeModel, null, activity);
    }
}
