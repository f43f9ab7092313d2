/*
 * Holds the chosen stage plan for a take-spend payment, together with routing tokens, brand and
 * channel IDs, a usable balance, currency, charge mode and coupons. clone() builds a copy whose
 * balance, stage fee and stage repayment amount are new PriceType objects, so changing those
 * amounts on the copy leaves the original unchanged.
 */
package ctrip.android.pay.business.takespand;

import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.server.model.StageInformationModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

public class TakeSpendStageViewPageModel extends ViewModel implements Cloneable {
    public String paymentWayToken = "";
    public String routerWayId = "";
    public String brandId = "";
    public String brandType = "";
    public String channelId = "";
    public String paymentWayID = "";
    public PriceType canUsedBalance = new PriceType();
    public String payCurrency = "";
    public StageInformationModel selectStageInfoModel = new StageInformationModel();
    public int chargeMode = 0;
    public ArrayList<FncCouponInfoModel> coupons;

    @Override
    public TakeSpendStageViewPageModel clone() {
        TakeSpendStageViewPageModel m = null;
        try {
            // The superclass clone copies the fields first. The code then replaces only the
            // PriceType and StageInformationModel fields, and the coupons field keeps whatever
            // reference that first copy left.
            m = (TakeSpendStageViewPageModel) super.clone();
            if (canUsedBalance != null) {
                m.canUsedBalance = new PriceType(canUsedBalance.priceValue);
            }
            // If selectStageInfoModel is null, the copy gets a new empty StageInformationModel
            // rather than null.
            StageInformationModel informationModel = new StageInformationModel();
            if (selectStageInfoModel != null) {
                informationModel = (StageInformationModel) selectStageInfoModel.clone();
                if (selectStageInfoModel.stageFee != null) {
                    informationModel.stageFee = new PriceType(selectStageInfoModel.stageFee.priceValue);
                }
                if (selectStageInfoModel.stageRepaymentAmount != null) {
                    informationModel.stageRepaymentAmount = new PriceType(selectStageInfoModel.stageRepaymentAmount.priceValue);
                }
            }
            m.selectStageInfoModel = informationModel;
        } catch (Exception e) {
            // If super.clone() throws, m is still null and null is returned. If a later step
            // throws, a partly copied object is returned.
            LogUtil.d("Exception", e);
        }
        return m;
    }

}
