/*
 * List-row form of one instalment term, built from either a card instalment detail or a server
 * term entry. It holds titles, term count, status, key, an optional fee breakdown and a selection
 * flag for the list. Fields a constructor does not fill, including every field when its argument
 * is null, keep their defaults, such as stageCount -1 and empty strings.
 */
package ctrip.android.pay.business.viewmodel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.takespand.PayStageFeeDesc;
import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel;
import ctrip.android.pay.foundation.server.model.StageInformationModel;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.business.ViewModel;

public class StageInfoWarpModel extends ViewModel {
    public StageInfoWarpModel(CardInstallmentDetailModel mode)
    {
        if(mode!=null)
        {
            // The key is the runtime class name of mode, so every wrapper built from objects of
            // the same class gets the same key.
            this.key =mode.getClass().getName();
            this.stageCount = mode.insNum;
            this.status =mode.status;
            // With more than one term, the title is the formatted due amount, then " x ", the term
            // count and 期; for example, 3 terms give the amount text followed by " x 3期". Counts
            // of 1 or less show the not-chosen string resource instead.
            if(this.stageCount>1) {
                this.subTitle = PayAmountUtils.INSTANCE.toDecimalStringWithRMB(mode.dueAmt.priceValue)+""+ " x "+""+mode.insNum+"期";
            }
            else
            {
                this.subTitle= PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_not_choose);
            }
        }
    }
    public StageInfoWarpModel(StageInformationModel model)
    {
        if(model!=null)
        {
            this.key = model.stageKey;
            this.subTitle =model.subTitle;
            this.subContents = model.subContents;
            this.discountFeeDesc = model.discountFeeDesc;
            this.stageCount = model.stageCount;
            this.termNoSubscript = model.termNoSubscript;
            this.repayDesc = model.repayDesc;
            this.rateTip = model.rateTip;
            this.status = model.status;
            // fastjson parses the fee text only when it is non-empty. A parse failure is not
            // caught here and propagates out of the constructor.
            if(!TextUtils.isEmpty(model.stageFeeDesc)){
                this.stageFeeDesc = JSONObject.parseObject(model.stageFeeDesc, PayStageFeeDesc.class);
            }
        }
    }
    /**
     * 主标题
     */
    public String subTitle = "";
    /**
     * 次级文案
     */
    public String subContents = "";
    /**
     * 阶段性持有券文案
     */
    public String discountFeeDesc = "";
    /**
     * 期数
     */
    public int stageCount = -1;
    /**
     * 期数角标
     */
    public String termNoSubscript = "";
    /**
     * 还款描述
     */
    public String repayDesc = "";
    /**
     * 年利率
     */
    public String rateTip = "";
    /**
     * 状态
     */
    public int status = 0;

    public String key = "";
    /**
     * 分期付拆分文案
     */
    public PayStageFeeDesc stageFeeDesc = null;

    public boolean mIsSelected = false;
}
