/*
 * Holds display data for a chosen installment plan. The stage count is kept as a string whose "-1"
 * default marks a plan not yet loaded, and an optional JSON repayment description is parsed on
 * demand.
 */
package ctrip.android.pay.view.viewmodel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.pay.business.takespand.PayStageFeeDesc;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.business.ViewModel;

public class FrontInstallmentInfoModel extends ViewModel {
    public static final String NORMAL_STAGE_COUNT = "-1";

    public String yearRate = "";

    public IProtocolInfo protocolInfo = null;

    public FncCouponInfoModel couponInfo = null;

    public String stageCount = NORMAL_STAGE_COUNT;

    public String stageRepaymentAmount = "";

    public String stageFee = "";

    public String showInfoPro = "";

    public String fundDescInfo = "";

    public String fundProviderDesc = "";

    public String paymentFullName = "";

    public String toggleFundToast = "";

    public String paymentFullNameStyle = "";

    public String repayPopDesc = "";

    /**
     * Parses repayPopDesc as JSON into a PayStageFeeDesc on every call, and returns null when the
     * string is null or empty.
     */
    public PayStageFeeDesc getStageFeeDesc() {
        if (!TextUtils.isEmpty(repayPopDesc)) {
            return JSONObject.parseObject(repayPopDesc, PayStageFeeDesc.class);
        }
        return null;
    }

    /*
     * 分期期数是否已不再是默认值
     */
    public boolean isLoadComplete() {
        // For example, stageCount "3" gives true, while the default "-1" gives false.
        return !NORMAL_STAGE_COUNT.equals(stageCount);
    }

    /**
     * A non-static inner class, so each instance must be created through an enclosing
     * FrontInstallmentInfoModel.
     */
    public class IProtocolInfo extends ViewModel {
        public String title = "";

        public String link = "";
    }

}
