/*
 * Groups the state of a card page: the card being operated on, the page-wide BankCardPageModel and
 * the billing address. The constructor creates all three, so none of them starts as null.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.android.pay.business.viewmodel.BankCardPageModel;
import ctrip.android.pay.business.viewmodel.BillAddressViewModel;
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum;
import ctrip.business.ViewModel;
import ctrip.foundation.util.LogUtil;

public class CardViewPageModel extends ViewModel implements Cloneable{
    private static final long serialVersionUID = -5003609338114745920L;

    public PayCardOperateEnum operateEnum;
    /**
     * 当前操作的银行卡信息
     */
    public BankCardItemModel selectCreditCard ;

    /**
     * 当前Activity使用的全局页面model
     */
    public BankCardPageModel bankCardPageModel;

    /**
     * 账单地址信息
     */
    public BillAddressViewModel billAddress;

    public CardViewPageModel() {
        this.selectCreditCard = new BankCardItemModel();
        this.bankCardPageModel = new BankCardPageModel();
        this.billAddress = new BillAddressViewModel();
    }

    /**
     * On success, the copy gets a clone of selectCreditCard, or a new default item when that field
     * is null. It also gets a clone of a newly built BankCardPageModel rather than of this one's.
     * Any exception is logged and null is returned.
     */
    @Override
    public CardViewPageModel clone() {
        CardViewPageModel o = null;
        try {
            o = (CardViewPageModel)super.clone();
            BankCardItemModel defaultValue = new BankCardItemModel();
            o.selectCreditCard = this.selectCreditCard != null ? this.selectCreditCard.clone() : defaultValue;
            o.bankCardPageModel = new BankCardPageModel().clone();
        } catch (Exception e) {
            LogUtil.d("Exception",e);
        }
        return o;
    }

}
