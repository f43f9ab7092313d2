/*
 * Copies order and answer models field by field between the callkit types and the IM SDK types.
 * The presenter uses it to hand callkit data to IM views and to send a selected IM order back to
 * ASRManager.
 */
package ctrip.android.call.visualization;

import ctrip.android.imdomain.commonview.model.IMAnswerViewModel;
import ctrip.android.imlib.sdk.implus.ai.AIOrderInfo;
import ctrip.android.imlib.sdk.implus.ai.JumpInfo;
import ctrip.voip.callkit.visualization.model.AIAnswerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelCast {
    /**
     * Builds a new IM order. jumpUrl is always a fresh JumpInfo with type 0. Its four links come
     * from the map keys app, h5, online and web, and stay null when the map is null. A non-String
     * value under one of these keys throws ClassCastException.
     */
    public static AIOrderInfo castIMAIOrder(ctrip.voip.callkit.visualization.model.AIOrderInfo info) {
        AIOrderInfo result = new AIOrderInfo();
        result.orderID = info.orderID;
        result.title = info.title;
        result.status = info.status;
        result.price = info.price;
        result.amount = info.amount;
        result.desp1 = info.desp1;
        result.desp2 = info.desp2;
        result.passJson = info.passJson;
        result.jumpUrl = new JumpInfo();
        if (info.jumpUrl != null) {
            result.jumpUrl.app = (String) info.jumpUrl.get("app");
            result.jumpUrl.h5 = (String) info.jumpUrl.get("h5");
            result.jumpUrl.online = (String) info.jumpUrl.get("online");
            result.jumpUrl.web = (String) info.jumpUrl.get("web");
        }
        result.jumpUrl.type = 0;
        result.orderActionUrl = info.orderActionUrl;
        result.currency = info.currency;
        result.payInfo = info.payInfo;
        result.refundInfo = info.refundInfo;
        result.iconUrl = info.iconUrl;
        result.darkIconUrl = info.darkIconUrl;
        return result;
    }

    /**
     * Reverse copy of castIMAIOrder. jumpUrl becomes a new HashMap with the same four keys, or
     * stays empty when the IM order has no JumpInfo. The JumpInfo type is not carried back.
     */
    public static ctrip.voip.callkit.visualization.model.AIOrderInfo decastIMAIOrder(AIOrderInfo info) {
        ctrip.voip.callkit.visualization.model.AIOrderInfo result = new ctrip.voip.callkit.visualization.model.AIOrderInfo();
        result.orderID = info.orderID;
        result.title = info.title;
        result.status = info.status;
        result.price = info.price;
        result.amount = info.amount;
        result.desp1 = info.desp1;
        result.desp2 = info.desp2;
        result.passJson = info.passJson;
        result.jumpUrl = new HashMap<>();
        if (info.jumpUrl != null) {
            result.jumpUrl.put("app", info.jumpUrl.app);
            result.jumpUrl.put("h5", info.jumpUrl.h5);
            result.jumpUrl.put("online", info.jumpUrl.online);
            result.jumpUrl.put("web", info.jumpUrl.web);
        }
        result.orderActionUrl = info.orderActionUrl;
        result.currency = info.currency;
        result.payInfo = info.payInfo;
        result.refundInfo = info.refundInfo;
        result.iconUrl = info.iconUrl;
        result.darkIconUrl = info.darkIconUrl;
        return result;
    }

    /**
     * Each element goes through castIMAIOrder, and the new list keeps the source order. A null
     * list throws NullPointerException in the for-each loop.
     */
    public static List<AIOrderInfo> castIMAIOrderList(List<ctrip.voip.callkit.visualization.model.AIOrderInfo> list) {
        List<AIOrderInfo> newList = new ArrayList<>();
        for (ctrip.voip.callkit.visualization.model.AIOrderInfo info: list) {
            newList.add(castIMAIOrder(info));
        }
        return newList;
    }

    /**
     * Only extStr and contentWidth are copied into the new IM view model.
     */
    public static IMAnswerViewModel castIMAnswerViewModel(AIAnswerModel model) {
        IMAnswerViewModel newModel = new IMAnswerViewModel();
        newModel.extStr = model.extStr;
        newModel.contentWidth = model.contentWidth;
        return newModel;
    }
}
