/*
 * Exposes two native city pickers to React Native JavaScript under the module name CitySelector.
 * Both entry points read their parameters either from a JSON string under citySelectorJsonData or
 * by mapping the whole JS map onto a params class, and they answer the JS Callback with a failure
 * at once when that yields null. They then build a picker config whose listener turns a chosen
 * city into a success map, or a cancel into a failure with code 1, and switch to the UI thread to
 * show it. openCitySelector opens a full selector on the current activity, while
 * openCitySelectorSimpleFloat shows a dialog built from section lists.
 */
package ctrip.business.crn;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.fbreact.specs.NativeCitySelectorSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.cityselector.CTCitySelectorManager;
import ctrip.business.cityselector.CTCitySelectorShowType;
import ctrip.business.cityselector.custom.CTCtripCityBaseTransformer;
import ctrip.business.cityselector.custom.CTCtripCityGsTransformer;
import ctrip.business.cityselector.custom.CTCtripCityHtlTransformer;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorConfig;
import ctrip.business.cityselector.data.CTCitySelectorDeleteModel;
import ctrip.business.cityselector.data.CTCitySelectorModel;
import ctrip.business.cityselector.data.CTCitySelectorSearchModel;
import ctrip.business.cityselector.data.CTCitySelectorTopModel;
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogCityModel;
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogConfig;
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogSectionModel;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

/**
 * RN的城市选择器
 */
@ReactModule(name = NativeCitySelectorModule.NAME)
public class NativeCitySelectorModule extends NativeCitySelectorSpec {
    /**
     * Returned by getName and used in the ReactModule annotation; JavaScript finds the module
     * under this name.
     */
    public static final String NAME = "CitySelector";
    /**
     * Accepted values of locationCityType; any other value leaves the selector without a location
     * transformer.
     */
    private static final String GS_LOCATION_TRANSFORMER = "gs";
    private static final String HTL_LOCATION_TRANSFORMER = "htl";

    public NativeCitySelectorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void openCitySelector(ReadableMap jsParams, final Callback callback) {
        CitySelectorParams citySelectorParams;
        // A present but empty citySelectorJsonData string yields null params, and so the
        // illegal-parameters failure, rather than falling back to the map conversion.
        if (jsParams != null && jsParams.hasKey("citySelectorJsonData")) {
            String citySelectorJsonData = jsParams.getString("citySelectorJsonData");
            if (StringUtil.isNotEmpty(citySelectorJsonData)) {
                citySelectorParams = JSON.parseObject(citySelectorJsonData, CitySelectorParams.class);
            } else {
                citySelectorParams = null;
            }
        } else {
            citySelectorParams = ReactNativeJson.convertToPOJO(jsParams, CitySelectorParams.class);
        }
        if (citySelectorParams == null) {
            CRNPluginManager.gotoCallback(callback,
                    CRNPluginManager.buildFailedMap(-1, "Parameters is illegal!"));
            return;
        }

        // Copied to a final local so the anonymous callback can read it. It defaults to false, so
        // cancels send nothing to JS unless the caller asks for them.
        final boolean needCancel = citySelectorParams.needCancel;
        CTCtripCityBaseTransformer transformer = null;
        // Checked first because a switch on a null String throws NullPointerException.
        if (citySelectorParams.locationCityType != null) {
            switch (citySelectorParams.locationCityType) {
                case GS_LOCATION_TRANSFORMER:
                    transformer = new CTCtripCityGsTransformer(citySelectorParams.bizType);
                    break;
                case HTL_LOCATION_TRANSFORMER:
                    transformer = new CTCtripCityHtlTransformer(citySelectorParams.bizType);
                    break;
            }
        }
        final CTCitySelectorConfig.CTCitySelectorExtendCallback extendCallback = new CTCitySelectorConfig.CTCitySelectorExtendCallback() {
            @Override
            public void onSelected(CTCitySelectorCityModel cityModel) {
                // The chosen city goes through fastjson into a React Native map and is sent as the
                // payload of the success result.
                JSONObject jsonObject = cityModel.toFastJsonObject();
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),
                        ReactNativeJson.convertJsonToMap(jsonObject));
            }

            @Override
            public void onCancel() {
                if (needCancel) {
                    // Failure code 1 marks a user cancel, unlike -1, which is used for bad
                    // parameters and for a missing activity.
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(1, "cancel"),
                            new WritableNativeMap());
                }
            }

            @Override
            public void onDeleteHistoryClick(CTCitySelectorDeleteModel deleteModel) {
                try {
                    // History deletions do not reach the JS callback. The model is serialized to
                    // JSON and broadcast on the event center under CitySelectorDeleteActionKey,
                    // and a conversion error is only printed.
                    CtripEventCenter.getInstance().sendMessage("CitySelectorDeleteActionKey",
                            new org.json.JSONObject(JsonUtils.toJson(deleteModel)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        final CTCitySelectorConfig config = new CTCitySelectorConfig.Builder()
                .setTitle(citySelectorParams.title)
                .setBizType(citySelectorParams.bizType)
                .setPageId(citySelectorParams.pageId)
                .setTips(citySelectorParams.tips)
                .setTipsJumpUrl(citySelectorParams.tipsJumpUrl)
                .setCTCitySelectorShowType(CTCitySelectorShowType.valueOf(citySelectorParams.showType))
                .setCTCitySelectorModel(citySelectorParams.selectorModel)
                .setCTCitySelectorSearchModel(citySelectorParams.searchModel)
                .setCTCitySelectorCurrentCity(citySelectorParams.currentCityModel)
                .setCTCitySelectorTopModel(citySelectorParams.topModel)
                .setCTCtripCityTransformer(transformer)
                .setCallback(extendCallback)
                .build();
        // The activity is looked up inside the UI-thread task, so a null activity at that moment
        // is reported as a -1 failure instead of opening the selector.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    CTCitySelectorManager.open(activity, config);
                } else {
                    CRNPluginManager.gotoCallback(callback,
                            CRNPluginManager.buildFailedMap(-1, "Callback Error"));
                }
            }
        });

    }


    @Override
    public void openCitySelectorSimpleFloat(ReadableMap jsParams, final Callback callback) {
        CitySelectorDialogParams params;
        if (jsParams != null && jsParams.hasKey("citySelectorJsonData")) {
            String citySelectorJsonData = jsParams.getString("citySelectorJsonData");
            if (StringUtil.isNotEmpty(citySelectorJsonData)) {
                params = JSON.parseObject(citySelectorJsonData, CitySelectorDialogParams.class);
            } else {
                params = null;
            }
        } else {
            params = ReactNativeJson.convertToPOJO(jsParams, CitySelectorDialogParams.class);
        }
        if (params == null) {
            // Unlike in openCitySelector, failures here are built with the method name and carry
            // an empty map as a second argument.
            CRNPluginManager.gotoCallback(callback,
                    CRNPluginManager.buildFailedMap("openCitySelectorSimpleFloat", "Parameters is illegal!"),
                    new WritableNativeMap());
            return;
        }
        // Here the current activity is read on the calling thread while the config is built,
        // before the switch to the UI thread.
        final CTCitySelectorDialogConfig config = CTCitySelectorDialogConfig.newBuilder(getCurrentActivity())
                .bizType(params.bizType)
                .pageId(params.pageId)
                .title(params.title)
                .sectionList(params.sectionList)
                .callback(new CTCitySelectorDialogConfig.CTCitySelectorCallback() {
                    @Override
                    public void onSelected(CTCitySelectorDialogCityModel cityModel) {
                        JSONObject jsonObject = cityModel.toFastJsonObject();
                        CRNPluginManager.gotoCallback(callback,
                                CRNPluginManager.buildSuccessMap("openCitySelectorSimpleFloat"),
                                ReactNativeJson.convertJsonToMap(jsonObject));
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is always reported here, since the dialog parameters have no
                        // needCancel flag.
                        CRNPluginManager.gotoCallback(callback,
                                CRNPluginManager.buildFailedMap(1, "openCitySelectorSimpleFloat", "cancel"),
                                new WritableNativeMap());
                    }
                })
                .build();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                config.buildDialogAndShow();
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Filled by field name from the JS parameters, either by fastjson or by
     * ReactNativeJson.convertToPOJO, so renaming a field changes which JS key it reads.
     */
    @ProguardKeep
    public static class CitySelectorParams {
        public String title;
        public String bizType;
        public String pageId;
        public String tips;
        public String tipsJumpUrl;
        /**
         * Passed to CTCitySelectorShowType.valueOf; it is 0 when the JS side leaves it out.
         */
        public int showType;
        public boolean needCancel = false;
        public CTCitySelectorModel selectorModel;
        public CTCitySelectorSearchModel searchModel;
        public CTCitySelectorCityModel currentCityModel;
        public CTCitySelectorTopModel topModel;
        public String locationCityType;
    }

    /**
     * Parameters of the floating dialog, mapped from JS in the same way as CitySelectorParams.
     */
    @ProguardKeep
    public static class CitySelectorDialogParams {
        public String title;
        public String bizType;
        public String pageId;
        public List<CTCitySelectorDialogSectionModel> sectionList;
    }
}
