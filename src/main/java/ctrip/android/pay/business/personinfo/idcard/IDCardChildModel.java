/*
 * An ID card entry that adds a display name, passport type and overdue flag to the base operate
 * item. It converts to and from org.json objects under the same eight keys, so toJSONObject output
 * can be fed back into the JSON constructor.
 */
package ctrip.android.pay.business.personinfo.idcard;

import ctrip.android.pay.business.personinfo.CustomerIDCardOperateItemModel;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证件信息 bean
 */
public class IDCardChildModel extends CustomerIDCardOperateItemModel {
    /**
     * Fixed so that serialized forms stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 5262119835833161345L;
    public String idCardName = "";// 证件类型名称
    public String passportType = ""; // 护照类型
    public String isOverdue = ""; // 证件是否过期

    public IDCardChildModel() {
    }

    /**
     * Fields are read in order. JSONObject.get throws JSONException on the first missing key, so
     * fields read earlier keep their new values and the rest keep their defaults.
     */
    public IDCardChildModel(JSONObject res) {
        try {
            this.idCardName = (String) res.get("idCardName");
            // The casts need exact types: a numeric field sent as a string, or a JSON null, throws
            // ClassCastException, which this catch does not handle.
            this.iDCardType = (Integer) res.get("iDCardType");
            this.iDCardNo = (String) res.get("iDCardNo");
            this.iDCardTimelimit = (String) res.get("iDCardTimelimit");
            this.flag = (Integer) res.get("flag");
            this.operateType = (Integer) res.get("operateType");
            this.passportType = (String) res.get("passportType");
            this.isOverdue = (String) res.get("isOverdue");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public JSONObject toJSONObject() {
        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("idCardName", this.idCardName);
        obj.put("iDCardType", this.iDCardType);
        obj.put("iDCardNo", this.iDCardNo);
        obj.put("iDCardTimelimit", this.iDCardTimelimit);
        obj.put("flag", this.flag);
        obj.put("operateType", this.operateType);
        obj.put("passportType", this.passportType);
        obj.put("isOverdue", this.isOverdue);
        return new JSONObject(obj);
    }

    @Override
    public IDCardChildModel clone() {
        IDCardChildModel child = null;
        try {
            // A shallow copy from Object.clone, so String and boxed fields are shared, which is
            // harmless because they are immutable. The method returns null if cloning throws.
            child = (IDCardChildModel) super.clone();
        } catch (Exception e) {
            LogUtil.d("抛出了异常",e);
        }
        return child;
    }

    @Override
    public String toString() {
        // The string form is the card type name alone, with no number.
        return this.idCardName;
    }
}
