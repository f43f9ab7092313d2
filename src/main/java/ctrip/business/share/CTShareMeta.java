/*
 * Holds share metadata (promo image, promo activity and per-channel markers) and builds it from a
 * JSON string.
 */
package ctrip.business.share;

import com.alibaba.fastjson.JSONObject;

import ctrip.business.share.channelmarker.CTShareChannelMarkerModel;
import ctrip.business.share.promo.CTShareCustomPromoActivityModel;
import ctrip.business.share.promo.CTShareCustomPromoImageModel;
import ctrip.foundation.ProguardKeep;

import java.io.Serializable;
import java.util.Map;

/**
 * 功能描述：分享元数据
 */
@ProguardKeep
public class CTShareMeta implements Serializable {
    /**
     * 分享展层运营活动图片
     */
    public CTShareCustomPromoImageModel customPromoImage;
    /**
     * 弹层运营活动
     */
    public CTShareCustomPromoActivityModel customActivity;
    /**
     * 按渠道标记
     */
    public Map<String, CTShareChannelMarkerModel> channelMarkers;

    public static CTShareMeta parseToCTShareMetaObjectFromJsonString(String jsonString) {
        try {
            // fastjson fills the public fields by matching their names to JSON keys; any parse
            // exception is printed and turns into a null result, so callers must check for null.
            return JSONObject.parseObject(jsonString, CTShareMeta.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
