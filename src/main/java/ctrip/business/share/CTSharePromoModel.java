/*
 * Describes a share promotion (layer image, box image, box text and business codes), with helpers
 * to split comma-separated codes and to check that a model can be used.
 */
package ctrip.business.share;

import android.text.TextUtils;

import ctrip.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：分享推广模型。
 */
public class CTSharePromoModel implements Serializable {
    /**
     * 分享层推广ID
     */
    public String promoID;
    /**
     * 分享层图片地址
     */
    public String shareLayerImg;
    public List<String> bizCodeList;
    /**
     * 分享框图片地址
     */
    public String shareBoxImg;
    /**
     * 分享框文案
     */
    public  String shareBoxNote;

    /**
     * 将逗号分隔的业务编码拆分为列表
     *
     * @return
     */
    public List<String> getBizCodesList(String bizCodesStr) {
        // Splits on commas, so "a,b" gives [a, b]. The result from Arrays.asList has a fixed size,
        // and a null or empty input returns null. The list is returned and is not stored in
        // bizCodeList.
        if (!StringUtil.emptyOrNull(bizCodesStr)) {
            String[] bizCodes = bizCodesStr.split(",");
            if (bizCodes != null) {
                return Arrays.asList(bizCodes);
            }
        }
        return null;
    }

    public static boolean legalModel(CTSharePromoModel sharePromoModel) {
        // A model is usable only when it is non-null and has a non-empty shareLayerImg; the other
        // fields are not checked.
        if (sharePromoModel == null || TextUtils.isEmpty(sharePromoModel.shareLayerImg)) {
            return false;
        } else {
            return true;
        }
    }
}
