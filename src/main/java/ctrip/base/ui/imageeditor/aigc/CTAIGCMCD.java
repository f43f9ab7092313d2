/*
 * Lazily loads the CTAIGC mobile-config entry, parses its JSON content into a CTAIGCMCDConfigModel
 * and caches it in a static field that both getters read.
 */
package ctrip.base.ui.imageeditor.aigc;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

class CTAIGCMCD {
    private static CTAIGCMCDConfigModel ctaigcmcdConfigModel = null;

    /**
     * 配置AIGC 值中 ContentPropagator 字段
     */
    static String getAigcContentPropagator() {
        String contentPropagator = getMCDConfigModel().ContentPropagator;
        if(!TextUtils.isEmpty(contentPropagator)){
            return contentPropagator;
        }
        // Used when the config gives no ContentPropagator value.
        return "00119131010563178864XK20000";
    }

    static boolean isOpenAIGC(){
        return getMCDConfigModel().openAIGC;
    }

    private static CTAIGCMCDConfigModel getMCDConfigModel(){

        // Only a successful parse is cached. While the field stays null, every call retries the
        // lookup, and a failed parse only prints its stack trace.
        if(ctaigcmcdConfigModel == null) {
            try {
                CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModelByCategory = CtripMobileConfigManager.getMobileConfigModelByCategory("CTAIGC");
                if (mobileConfigModelByCategory != null) {
                    ctaigcmcdConfigModel = JSON.parseObject(mobileConfigModelByCategory.configContent, CTAIGCMCDConfigModel.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(ctaigcmcdConfigModel == null){
            // Callers get a fresh default model instead of null, so reading a field never needs a
            // null check.
            return new CTAIGCMCDConfigModel();
        }
        return ctaigcmcdConfigModel;
    }
}
