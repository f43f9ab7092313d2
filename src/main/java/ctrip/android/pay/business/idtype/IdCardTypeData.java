/*
 * Builds and caches, once per process, a map from ID card type number to its ID card model, read
 * from the payment database. The first getInstance call runs the double-checked lock, and the
 * constructor loads the map. Later callers get the same map object.
 */
package ctrip.android.pay.business.idtype;

import ctrip.android.pay.business.db.PaymentDBUtil;
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.business.orm.DB;

import java.util.ArrayList;
import java.util.HashMap;

public class IdCardTypeData {
    /**
     * Volatile so that a thread which skips the lock in getInstance sees a fully built instance.
     */
    private static volatile IdCardTypeData instance = null;
    /**
     * Static, and filled only once, by the constructor of the single instance.
     */
    private static HashMap<Integer, IDCardChildModel> mIdCardMap = null; // 证件


    private IdCardTypeData() {
        initIdCardMap();
    }

    public static IdCardTypeData getInstance() {
        if (instance == null) {
            synchronized (IdCardTypeData.class) {
                if (instance == null) {
                    instance = new IdCardTypeData();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化证件信息
     */
    private void initIdCardMap() {
        // When the database is unavailable the method returns before creating the map, so
        // getIdCardTypeMap then returns null rather than an empty map.
        DB payDB = PaymentDBUtil.getPayDB();
        if (payDB == null)return;
        mIdCardMap = new HashMap<Integer, IDCardChildModel>();
        ArrayList<IDCardChildModel> list = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("language", 1);
        try {
            list = payDB.selectListByBindsParams("getIdCardListByCreditDebit", IDCardChildModel.class, params);
        } catch (Exception e) {
            PayLogUtil.payLogDevTrace("o_pay_db_getIdCardList_error", "error: " + e.getMessage());
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            PayLogUtil.payLogDevTrace("o_pay_db_getIdCardList");
            for (IDCardChildModel cardChildModel : list) {
                // Keyed by iDCardType, so a later row with the same type replaces an earlier one.
                mIdCardMap.put(cardChildModel.iDCardType, cardChildModel);
            }
        }
    }

    public HashMap<Integer, IDCardChildModel> getIdCardTypeMap(){
        return mIdCardMap;
    }
}
