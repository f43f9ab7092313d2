/*
 * Turns side-toolbox settings, given as a JSON string or a React Native ReadableMap, into a
 * ConfigModel. buildConfig then copies that model into a CTSideToolBoxConfig bound to the owning
 * activity.
 */
package ctrip.base.ui.sidetoolbox.data;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReadableMap;

import ctrip.base.ui.sidetoolbox.CTSideToolBoxConfig;
import ctrip.base.ui.sidetoolbox.CTSideToolBoxStyleType;
import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxCustomerServiceModel;
import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxFeedbackModel;
import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxShareModel;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

public class CTSideToolBoxDataParser {
    public static ConfigModel parserStringToConfig(String data) {
        return JSON.parseObject(data, ConfigModel.class);
    }

    public static ConfigModel parserReadableMapToConfig(ReadableMap data) {
        return ReactNativeJson.convertToPOJO(data, ConfigModel.class);
    }

    /**
     * The integer styleType is turned into CTSideToolBoxStyleType through valueOf. The feedback,
     * customer-service and share sub-models are passed through as they are.
     */
    public static CTSideToolBoxConfig buildConfig(ConfigModel configModel, Activity activity) {
        return new CTSideToolBoxConfig.Builder()
                .setBizType(configModel.bizType)
                .setStyleType(CTSideToolBoxStyleType.valueOf(configModel.styleType))
                .setFeedbackConfig(configModel.feedbackConfig)
                .setCustomerServiceConfig(configModel.customerServiceConfig)
                .setOwnerActivity(activity)
                .setShareConfig(configModel.shareConfig).build();
    }

    /**
     * Kept from shrinking because fastjson and ReactNativeJson fill these public fields by their
     * names.
     */
    @ProguardKeep
    public static class ConfigModel {
        public String bizType;
        /**
         * Stored as an int and mapped to the style enum only in buildConfig.
         */
        public int styleType;
        public CTSideToolBoxFeedbackModel feedbackConfig;
        public CTSideToolBoxShareModel shareConfig;
        public CTSideToolBoxCustomerServiceModel customerServiceConfig;
    }
}
