/*
 * Card details gathered for a card payment: the operation type, holder name, ID card, CVV, SMS
 * code, issuer choice, billing address, whether to save a new card, and flags marking an edited
 * name or ID number. Its clone gives the copy its own idCard and selectCreditCard objects.
 */
package ctrip.android.pay.business.viewmodel;

import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum;
import ctrip.business.ViewModel;
import ctrip.foundation.util.LogUtil;

public class CreditCardViewPageModel extends ViewModel implements Cloneable{

    /**
     * 勾选的信用卡
     * @deprecated
     */
    @Deprecated
    public CreditCardViewItemModel selectCreditCard = new CreditCardViewItemModel();
    /**
     * 信用卡行为类型
     */
    public PayCardOperateEnum operateEnum;
    /**
     * 卡持有人姓名 ：英文/俄语 2-40，中文 2-20
     */
    public String cardHolderName = "";
    /**
     * 证件类型
     */
    public IDCardChildModel idCard = new IDCardChildModel();

    /**
     * cvv短码
     */
    public String cvvNo = "";

    /**
     * 是否保存为常用卡
     */
    public boolean saveAsUsedCard = false;

    /**
     * 是否新增信用卡
     */
    public boolean isNewCard = false;

    /**
     * 验证码
     **/
    public String verifyNo = "";
    /**
     * 用户选择的银行卡的国家或地区
     */
    public String cardBankCountry = "";
    /**
     * 用户选择的银行卡发卡行
     */
    public String cardBank = "";
    /**
     * 账单地址bean
     */
    public BillAddressViewModel billAddress = new BillAddressViewModel();
    /**
     * mark cardHolderName updated
     */
    public boolean isCardHolderNameUpdated = false;

    /**
     * mark cardIdNo updated
     */
    public boolean isCardIdNoUpdated = false;


    private static final long serialVersionUID = -5003609338114745921L;

    /**
     * After the parent's clone, idCard and selectCreditCard on the copy are replaced with clones
     * of the source's objects, or with new empty instances when the source field is null. A null
     * field in the source therefore becomes non-null in the copy. If the parent clone throws, null
     * is returned. If a later nested clone throws, the exception is logged and the partly copied
     * object is returned.
     */
    @Override
    public CreditCardViewPageModel clone() {

        CreditCardViewPageModel obj = null;
        try {
            obj = (CreditCardViewPageModel) super.clone();
            IDCardChildModel iDCardModel = new IDCardChildModel();
            if (this.idCard != null) {
                iDCardModel = this.idCard.clone();
            }
            obj.idCard = iDCardModel;

            CreditCardViewItemModel selectCreditcard = new CreditCardViewItemModel();
            CreditCardViewItemModel creditCard = new CreditCardViewItemModel();
            if (this.selectCreditCard != null) {
                selectCreditcard = this.selectCreditCard.clone();
            }
            obj.selectCreditCard = selectCreditcard;
        } catch (Exception e) {
            LogUtil.d("Exception",e);
        }
        return obj;
    }
}
