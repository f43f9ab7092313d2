/*
 * Records the payment choice being made: the selected pay type, the card model used with it, the
 * brand id and related display values. clone() gives the copy its own card model.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.business.ViewModel;

public class PayInfoModel extends ViewModel implements Cloneable {

    /**
     * 支付方式
     */
    public int selectPayType;

    /**
     * 支付的银行卡model（含优惠）
     */
    public BankCardItemModel selectCardModel;

    public String brandId;

    public int clickPayType;

    public String unionPayName;

    public  PayInfoModel() {
        selectPayType = 0;
        selectCardModel = new BankCardItemModel();
        brandId = "";
        clickPayType = 0;
        unionPayName = "";
    }

    /**
     * Leaves clickPayType at 0 and unionPayName at null, whereas the no-argument constructor sets
     * unionPayName to an empty string.
     */
    public PayInfoModel(int selectPayType, BankCardItemModel selectCardModel, String brandId) {
        this.selectPayType = selectPayType;
        this.selectCardModel = selectCardModel;
        this.brandId = brandId;
    }

    /**
     * Returns null if super.clone() fails. The card copy comes from BankCardItemModel.clone(),
     * which can itself return null.
     */
    @Override
    public PayInfoModel clone() {
        PayInfoModel o = null;
        try {
            o = (PayInfoModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if(o != null && this.selectCardModel != null){
            o.selectCardModel = this.selectCardModel.clone();
        }
        return o;
    }

}
