/*
 * Sorts bank info models in ascending order of dataVersion by returning -1, 0 or 1 from a direct
 * comparison of the two values.
 */
package ctrip.android.pay.business.db;

import ctrip.android.pay.foundation.server.model.BaseBankInfoModel;

import java.util.Comparator;

public class SortByDataVersion implements Comparator<BaseBankInfoModel> {

    @Override
    public int compare(BaseBankInfoModel o1, BaseBankInfoModel o2) {
        if (o1.dataVersion < o2.dataVersion) {
            return -1;
        } else if (o1.dataVersion == o2.dataVersion) {
            return 0;
        } else {
            return 1;
        }
    }
}
