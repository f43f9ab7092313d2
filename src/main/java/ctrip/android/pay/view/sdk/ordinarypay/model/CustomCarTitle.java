/*
 * Carries six car-rental strings: the model, the pick-up and return times, the rental duration and
 * the pick-up and return places. isValid reports whether all six are filled.
 */
package ctrip.android.pay.view.sdk.ordinarypay.model;

import ctrip.business.ViewModel;
import ctrip.foundation.util.StringUtil;

public class CustomCarTitle extends ViewModel {
    public String carModel;              // 车型
    public String takeCarTime;           // 取车时间
    public String recarTime;             // 还车时间
    public String useDuration;           // 使用时长
    public String takeCarAddress;        // 取车地点
    public String recarAddress;          // 还车地点

    /**
     * Every one of the six fields must pass the emptyOrNull check, so a single missing field makes
     * the whole title invalid.
     */
    public boolean isValid(){
        return !StringUtil.emptyOrNull(carModel)
                && !StringUtil.emptyOrNull(takeCarTime)
                && !StringUtil.emptyOrNull(takeCarAddress)
                && !StringUtil.emptyOrNull(recarTime)
                && !StringUtil.emptyOrNull(recarAddress)
                && !StringUtil.emptyOrNull(useDuration);
    }
}
