package ctrip.business.cityselector.custom;

import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides the shared hotel and GS transformers and lazily reads the remote biztype list that
 * switches those transformers to their circle-recommend path.
 */
public final class CTCtripCityTransformers {
    private CTCtripCityTransformers() {

    }

    /**
     * 酒店的定位转换器
     */
    private static final CTCtripCityTransformer HTL = new CTCtripCityHtlTransformer();

    /**
     * GS的定位转换器
     */
    private static final CTCtripCityTransformer GS = new CTCtripCityGsTransformer();

    /**
     * 获取生效的业务类型名单
     *
     * @return 如果去读取移动配置的过程中出现异常，则返回已解析出的名单（可能为空）
     */
    public static List<String> getNewLocationBiztypeList() {
        // Parsed on the first call and cached from then on, including an empty result, so later
        // config changes are not picked up.
        if (biztypeList == null) {
            biztypeList = parseBiztypeList();
        }
        return biztypeList;
    }

    private static List<String> parseBiztypeList() {
        List<String> biztypeList = new ArrayList<>();
        final CtripMobileConfigManager.CtripMobileConfigModel viewDelayModel = CtripMobileConfigManager
                .getMobileConfigModelByCategory("UseNewLocationBizType");
        if (viewDelayModel == null) {
            return biztypeList;
        }
        // Expects content like {"bizTypeList":["a","","b"]}, which yields ["a","b"] because empty
        // entries are skipped.
        String content = viewDelayModel.configContent;
        if (TextUtils.isEmpty(content)) {
            return biztypeList;
        }
        try {
            JSONObject contentObj = new JSONObject(content);
            JSONArray bizTypeList = contentObj.optJSONArray("bizTypeList");
            if (bizTypeList != null) {
                int len = bizTypeList.length();
                for (int i = 0; i < len; i++) {
                    String bizType = bizTypeList.optString(i);
                    if (!TextUtils.isEmpty(bizType)) {
                        biztypeList.add(bizType);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return biztypeList;
    }

    /**
     * Null until the first call to getNewLocationBiztypeList.
     */
    private static List<String> biztypeList;

    public static CTCtripCityTransformer gs() {
        return GS;
    }

    public static CTCtripCityTransformer htl() {
        return HTL;
    }
}
