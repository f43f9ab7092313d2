/*
 * Opens a target payment fragment from the values an intent carries: a fragment class name, view
 * data, an extra bundle and a sender result model. Values missing from the intent are filled from
 * the activity's saved state. onSaveInstanceState writes those same values back so restoreData can
 * recover them after the activity is recreated. The view data bean is not put into the bundle; it
 * is kept in PayDataStore under a key built from this object's hashCode, and only that key is
 * saved. The other lifecycle hooks do nothing.
 */
package ctrip.android.payv2.view.activity;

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
import ctrip.android.payv2.view.sdk.ordinarypay.PayHandle;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.business.sotp.CtripServerManager;

import java.io.Serializable;

public class CtripPayActivityImpl implements IPayActivityProxy {

    /**
     * These keys must match between onSaveInstanceState, which writes them, and restoreData, which
     * reads them back.
     */
    private static final String EXTRA_DATA_KEY = "EXTRA_DATA_KEY"; // extra data;
    private static final String CLASS_NAME_KEY = "CLASS_NAME_KEY"; // fragment_class_key
    private static final String SENDER_RESULT_MODEL_KEY = "SENDER_RESULT_MODEL_KEY";

    /**
     * Filled from the intent in onCreate, with gaps filled from saved state. Each non-empty value
     * is written out again in onSaveInstanceState.
     */
    private String mClassName = null;
    private CacheBean mViewData = null;
    private Bundle mExtraData = null;
    private SenderResultModel mSenderResultModel = null;

    @Override
    public void onCreate(CtripBaseActivity activity, Bundle savedInstanceState, Intent intent) {
        if (intent == null || activity == null) return;
        mClassName = intent.getStringExtra("Fragment_Class_Name");
        mExtraData = intent.getBundleExtra("Extra_Data");
        // View data comes first from a CtripPageExchangeModel parcelable in the extras. The
        // serializable "View_Data" extra is read only when that gives null.
        mViewData = getViewData(intent.getExtras());
        // PayActivity内部传递参数
        if(mViewData == null) {
            // Prepares the intent's class loader for CacheBean before the serializable extra is
            // read.
            ClassLoaderUtil.INSTANCE.initIntentClassLoader(intent, savedInstanceState, CacheBean.class);
            mViewData = (CacheBean) intent.getSerializableExtra("View_Data");
        }

        ClassLoaderUtil.INSTANCE.initIntentClassLoader(intent, savedInstanceState, SenderResultModel.class);
        mSenderResultModel = (SenderResultModel) intent.getSerializableExtra("sender_result_model");

        // Runs after every intent read, so intent values take priority and saved state only fills
        // fields that are still null or empty.
        restoreData(activity);

        boolean isWithoutAnimation = intent.getBooleanExtra("without_animation", false);

        // Checked after restoreData, so a recreated activity whose intent lacks a class name can
        // still use the saved one. If both are empty, the activity finishes instead of navigating.
        if (TextUtils.isEmpty(mClassName)) {
            activity.finishCurrentActivity();
            return;
        }

        if (isWithoutAnimation) {
            // This path passes no sender result model; only goTargetFragment uses it.
            PayHandle.goNextFragmentWithoutAnimation(activity.getSupportFragmentManager(), mClassName, mViewData, mExtraData);
        } else {
            goTargetFragment(mClassName, mExtraData, mViewData, mSenderResultModel, activity);
        }
    }

    /**
     * Reads the activity's own savedInstanceState field, not the Bundle that onCreate receives,
     * and does nothing when that field is null.
     */
    private void restoreData(CtripBaseActivity activity) {
        if (activity == null) {
            return;
        }

        if (activity.savedInstanceState != null) {
            if (TextUtils.isEmpty(mClassName))
                mClassName = activity.savedInstanceState.getString(CLASS_NAME_KEY);
            if (mViewData == null) {
                // The bundle holds only the PayDataStore key; the bean itself is fetched back
                // through removeValue.
                String cacheKey = activity.savedInstanceState.getString("PAY_ACTIVITY_CACHE_BEAN");
                if (!TextUtils.isEmpty(cacheKey)) {
                    mViewData = (CacheBean) PayDataStore.removeValue(cacheKey);
                }
            }
            if (mExtraData == null)
                mExtraData = activity.savedInstanceState.getBundle(EXTRA_DATA_KEY);
            if(mSenderResultModel == null){
                ClassLoaderUtil.INSTANCE.initBundleClassLoader(activity.savedInstanceState, SenderResultModel.class);
                // The class loader is set to SenderResultModel's before getSerializable, so the
                // saved model can be deserialized.
                activity.savedInstanceState.setClassLoader(SenderResultModel.class.getClassLoader());
                Serializable result = activity.savedInstanceState.getSerializable(SENDER_RESULT_MODEL_KEY);
                if (result != null) {
                    mSenderResultModel = (SenderResultModel) result;
                }
            }
        }
    }

    /**
     * Despite the parameter name, it receives the intent extras. Returns null when there is no
     * bundle or no "CtripBaseExchangeModel" entry.
     */
    private CacheBean getViewData(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return null;

        CtripPageExchangeModel exchangeModel = (CtripPageExchangeModel) savedInstanceState.getParcelable("CtripBaseExchangeModel");
        if (exchangeModel != null) {
            return exchangeModel.getViewData();
        }
        return null;
    }

    private void goTargetFragment(String mClassName, Bundle mExtraData, CacheBean mViewData,
                                  SenderResultModel mSenderResultModel, CtripBaseActivity context) {
        // Falls back to an empty SenderResultModel so the builder always gets a non-null model.
        SenderResultModel sendResultModel = mSenderResultModel == null ? new SenderResultModel() : mSenderResultModel;
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder =
                new CtripBussinessExchangeModel.BussinessSendModelBuilder(sendResultModel);
        if (mExtraData != null)
            builder.setExtraData(mExtraData);

        CtripServerManager.goNext(mClassName, mViewData, builder.create(), null, context);
    }


    /**
     * New intents and activity results are ignored; the fragment chosen in onCreate stays in
     * place.
     */
    @Override
    public void onNewIntent(CtripBaseActivity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(CtripBaseActivity activity, Integer requestCode, Integer resultCode, Intent data) {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;

        if (mViewData != null) {
            // For example, a hashCode of 12345 gives the key "PAY_ACTIVITY_CACHE_BEAN12345". The
            // bundle stores that key under the fixed name "PAY_ACTIVITY_CACHE_BEAN" so restoreData
            // can find it.
            String cacheKey = "PAY_ACTIVITY_CACHE_BEAN" + hashCode();
            savedInstanceState.putString("PAY_ACTIVITY_CACHE_BEAN", cacheKey);
            PayDataStore.putValue(cacheKey, mViewData);
        }
        if (!TextUtils.isEmpty(mClassName))
            savedInstanceState.putString(CLASS_NAME_KEY, mClassName);
        if (mExtraData != null)
            savedInstanceState.putBundle(EXTRA_DATA_KEY, mExtraData);
        if (mSenderResultModel != null) {
            savedInstanceState.putSerializable(SENDER_RESULT_MODEL_KEY, mSenderResultModel);
        }
    }

    /**
     * Resume, pause and destroy do nothing; state survives only through onSaveInstanceState and
     * restoreData.
     */
    @Override
    public void onResume(CtripBaseActivity activity) {

    }

    @Override
    public void onPause(CtripBaseActivity activity) {

    }

    @Override
    public void onDestroy(CtripBaseActivity activity) {

    }
}
