/*
 * Holds the fast-pay selection: the chosen bound card inside a BindCardInfoModel wrapper, the
 * selected option code, and separate PriceType amounts for the card and the third-party part.
 */
package ctrip.android.pay.fastpay.viewmodel;

import ctrip.android.pay.fastpay.bankcard.viewmodel.BindCardInfoModel;
import ctrip.android.pay.foundation.server.model.BindCardInformationModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;

public class SelectedPayInfo extends ViewModel {
    public BindCardInfoModel wrapSelectedCardModel = new BindCardInfoModel();//选择的银行卡
    public int selectPayType;//快速支付的选择项

    public PriceType cardAmount = new PriceType();//银行卡支付支付金额
    public PriceType thirdPayAmount = new PriceType();//第三方支付支付金额

    /**
     * Builds a fresh wrapper instead of changing the old one, so an earlier wrapper handed out
     * keeps its card; getSelectedCard reads back through whichever wrapper is current.
     */
    public void setSelectedCard(BindCardInformationModel bindCardInformationModel) {
        wrapSelectedCardModel = new BindCardInfoModel();
        wrapSelectedCardModel.setBindCardInformationModel(bindCardInformationModel);
    }
    public BindCardInformationModel getSelectedCard() {
        return wrapSelectedCardModel.getBindCardInformationModel();
    }
}
