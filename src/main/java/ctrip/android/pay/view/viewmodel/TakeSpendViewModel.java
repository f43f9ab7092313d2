/*
 * Holds the state of the take-spend payment option: activation, balance, tips, activity text, tag
 * and selected stage count. It also holds the finance extension info, whose status list decides
 * whether the option is shown.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.viewmodel.PayTakeSpendUnUseInfo;
import ctrip.android.pay.foundation.http.model.FinanceExtendPayWayInfo;
import ctrip.android.pay.foundation.server.model.TagShowModel;
import ctrip.business.ViewModel;

public class TakeSpendViewModel extends ViewModel {

    /**
     * 是否可以激活支付
     */
    public boolean canActivate;

    /**
     * 现金余额
     */
    public String cashBalance;

    /**
     * 选中时的提示
     */
    public String selectedTip;
    /**
     * 活动标题
     * */
    public String takeSpendActivityTitle = "";
    /**
     * 活动描述
     * */
    public String takeSpendActivityContent = "";
    /**
     * 标签信息
     */
    public TagShowModel tagShowModel = new TagShowModel();

    /**
     * 当前分期支付期数
     * （-1表示不分期，默认不分期）
     */
    public int takeSpendStageCount = -1;

    public PayTakeSpendUnUseInfo info = new PayTakeSpendUnUseInfo();
    public FinanceExtendPayWayInfo financeExtendPayWayInformationModel = new FinanceExtendPayWayInfo();

    public Boolean takeSpendAmountNotEnough = false;

    /**
     * Shows the option only when the status list is non-empty and lacks the string "2". For
     * example, ["1"] shows it, while ["1","2"] or an empty list hides it.
     */
    public boolean isTakeSpendShow(){
        return !CommonUtil.isListEmpty(financeExtendPayWayInformationModel.status) && !financeExtendPayWayInformationModel.status.contains("2");
    }

}
