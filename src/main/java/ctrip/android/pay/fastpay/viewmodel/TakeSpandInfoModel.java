package ctrip.android.pay.fastpay.viewmodel;

import ctrip.android.pay.business.takespand.TakeSpendStageViewPageModel;
import ctrip.android.pay.business.viewmodel.StageInfoModel;
import ctrip.business.ViewModel;

/**
 * Installment (take-spend) data of the quick-pay cashier: the stages the server offers and the
 * page model built from them.
 */
public class TakeSpandInfoModel extends ViewModel {
    public StageInfoModel stageInfoModel = null;
    public TakeSpendStageViewPageModel takeSpendStageViewPageModel = new TakeSpendStageViewPageModel();
}
