/*
 * Hosts a payment page. onCreate reads the target page class name, view data, extra bundle and
 * sender result model from the launching intent. It then tops up any of these that are still
 * missing from the saved state, and either finishes when no class name is left or opens the target
 * page. onSaveInstanceState writes the same four values back, keeping the view data outside the
 * bundle in PayDataStore and saving only its lookup key, which restoreData later removes from the
 * store. Intent values take precedence over saved ones because restoreData only fills fields that
 * are still null or empty.
 */
package ctrip.android.pay.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.pay.business.utils.ClassLoaderUtil;
import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.business.sotp.CtripServerManager;

import java.io.Serializable;

public class CtripPayActivity extends CtripPayBaseActivity2 {
    private static final String CLASS_NAME_KEY = "CLASS_NAME_KEY";
    private static final String EXTRA_DATA_KEY = "EXTRA_DATA_KEY";
    private static final String SENDER_RESULT_MODEL_KEY = "SENDER_RESULT_MODEL_KEY";
    private String mClassName = null;
    private CacheBean mViewData = null;
    private Bundle mExtraData = null;
    private SenderResultModel mSenderResultModel = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        mClassName = intent.getStringExtra("Fragment_Class_Name");
        mExtraData = intent.getBundleExtra("Extra_Data");
        isKeyBackAble = intent.getBooleanExtra("is_keybackable", true);
        // View data is first taken from the parcelable exchange model; the serializable
        // "View_Data" extra is only a fallback when that yields nothing.
        mViewData = getViewData(intent.getExtras());
        // set PayClassLoader before getting serializable value
        if (mViewData == null) {
            ClassLoaderUtil.INSTANCE.initIntentClassLoader(intent, savedInstanceState, CacheBean.class);
            mViewData = (CacheBean) intent.getSerializableExtra("View_Data");
        }

        ClassLoaderUtil.INSTANCE.initIntentClassLoader(intent, savedInstanceState, SenderResultModel.class);
        mSenderResultModel = (SenderResultModel) intent.getSerializableExtra("sender_result_model");

        // Runs after every intent read so that saved values only fill gaps; on a fresh launch with
        // no saved state nothing changes.
        restoreData();

        boolean withoutAnimation = intent.getBooleanExtra("without_animation", false);
        // Without a class name there is no page to open, so the activity closes itself instead.
        if (TextUtils.isEmpty(mClassName)) {
            finishCurrentActivity();
        } else {
            // The flag only picks the route: the no-animation path passes no sender result model,
            // while goTargetFragment wraps it into a send model.
            if (withoutAnimation) {
                PayHandle.goNextFragmentWithoutAnimation(this.getSupportFragmentManager(), mClassName, mViewData, mExtraData);
            } else {
                goTargetFragment(mClassName, mExtraData, mViewData, mSenderResultModel);
            }
        }
    }

    private void restoreData() {
        if (savedInstanceState != null) {
            if (TextUtils.isEmpty(this.mClassName)) {
                this.mClassName = savedInstanceState.getString(CLASS_NAME_KEY);
            }

            String key = savedInstanceState.getString("PAY_ACTIVITY_CACHE_BEAN");
            if (!TextUtils.isEmpty(key)) {
                // The entry is removed even when the intent already supplied view data, so each
                // stored bean is taken out of PayDataStore once and not left behind.
                Object storedViewData = PayDataStore.removeValue(key);
                if (mViewData == null) {
                    this.mViewData = (CacheBean) storedViewData;
                }
            }
            if (mExtraData == null) {
                this.mExtraData = savedInstanceState.getBundle(EXTRA_DATA_KEY);
            }

            if (this.mSenderResultModel == null) {
                ClassLoaderUtil.INSTANCE.initBundleClassLoader(savedInstanceState, SenderResultModel.class);
                savedInstanceState.setClassLoader(SenderResultModel.class.getClassLoader());
                Serializable value = savedInstanceState.getSerializable(SENDER_RESULT_MODEL_KEY);
                if (value != null) {
                    this.mSenderResultModel = (SenderResultModel) value;
                }
            }
        }
    }

    /**
     * Returns null both for a null bundle and when the bundle holds no "CtripBaseExchangeModel"
     * parcelable.
     */
    private CacheBean getViewData(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        CtripPageExchangeModel exchangeModel = bundle.getParcelable("CtripBaseExchangeModel");
        if (exchangeModel != null) {
            return exchangeModel.getViewData();
        }
        return null;
    }

    private void goTargetFragment(String className, Bundle extraData, CacheBean viewData, SenderResultModel senderResultModel) {

        // goNext always receives a send model: a missing sender result model is replaced by a new
        // empty one, and the extra bundle is attached only when present.
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = null;
        if (senderResultModel == null) {
            builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(new SenderResultModel());
        } else {
            builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
        }

        if (extraData != null) {
            builder.setExtraData(extraData);
        }
        CtripServerManager.goNext(className, viewData, builder.create(), null, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (mViewData != null) {
                // The bean is kept in PayDataStore rather than in the bundle; the key includes
                // this instance's hash code, e.g. hash 12345 gives "PAY_ACTIVITY_CACHE_BEAN12345",
                // so entries from two live instances don't overwrite each other.
                String key = "PAY_ACTIVITY_CACHE_BEAN" + hashCode();
                outState.putString("PAY_ACTIVITY_CACHE_BEAN", key);
                PayDataStore.putValue(key, mViewData);
            }
            if (!TextUtils.isEmpty(this.mClassName)) {
                outState.putString(CLASS_NAME_KEY, this.mClassName);
            }

            if (this.mExtraData != null) {
                outState.putBundle(EXTRA_DATA_KEY, this.mExtraData);
            }
            if (this.mSenderResultModel != null) {
                outState.putSerializable(SENDER_RESULT_MODEL_KEY, this.mSenderResultModel);
            }
        }
        super.onSaveInstanceState(outState);
    }

}
