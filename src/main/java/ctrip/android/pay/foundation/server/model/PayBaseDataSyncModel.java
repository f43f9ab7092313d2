/*
 * Holds one base data item: its code, id, key, several name forms, an action info model and a list
 * of sub items. Its toString lists every field.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * PayBaseDataSyncModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayBaseDataSyncModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as a new model of its own rather than null, so it can be read without a check.
     */
    public BaseDataActionInformationModel baseDataActionInfoModel = new BaseDataActionInformationModel();
    public String itemCode = "";
    public String itemFirstLetterPY = "";
    public String itemID = "";
    public String itemKey = "";
    public String itemName = "";
    public String itemNameJP = "";
    public String itemNamePY = "";
    public String itemShortName = "";
    /**
     * Each instance gets a fresh empty list. Sub items added here are printed through their own
     * toString.
     */
    public ArrayList<PaySubBaseDataModel> subBaseDataList = new ArrayList<>();

    @Override
    public String toString() {
        // Output keeps declaration order, with nested models and list items shown through their
        // own toString.
        return MoreObjects.toStringHelper(this)
                .add("baseDataActionInfoModel", baseDataActionInfoModel)
                .add("itemCode", itemCode)
                .add("itemFirstLetterPY", itemFirstLetterPY)
                .add("itemID", itemID)
                .add("itemKey", itemKey)
                .add("itemName", itemName)
                .add("itemNameJP", itemNameJP)
                .add("itemNamePY", itemNamePY)
                .add("itemShortName", itemShortName)
                .add("subBaseDataList", subBaseDataList)
                .toString();
    }
}
