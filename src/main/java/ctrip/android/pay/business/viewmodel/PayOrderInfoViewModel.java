/*
 * Carries the data for one order being paid: shared order info, main and auxiliary currency with
 * amounts, title, description, sub-type and flags. All are public fields that start as empty
 * strings, false or new objects.
 */
package ctrip.android.pay.business.viewmodel;

import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;

public class PayOrderInfoViewModel extends ViewModel implements Cloneable{

	private static final long serialVersionUID = 7418889404490813479L;
	/*订单主类型名以及委托助手需求信息**/
	public PayOrderCommModel payOrderCommModel = new PayOrderCommModel();
	/*订单主类型币种*/
	public String mainCurrency = "";
	/*订单主类型金额*/
	public PriceType mainOrderAmount = new PriceType();
	/*订单辅助支付币种*/
	public String slaveCurrency = "";
	/*订单辅助支付金额*/
	public PriceType slaveOrderAmount = new PriceType();
	/*酒店组套支付类型中的InnerNO*/
	public String externalNOForGroup = "";
	/*申请发票标识*/
	public boolean isAutoApplyBill = false;
	/*支付结束后自动请求支付数据的orderType及orderID**/
	public String recallTypeForPay = "";
	/*订单标题*/
	public String orderTitle = "";
	/*描述*/
	public String orderDesc = "";
	/*业务订单子类型**/
	public String subOrderType = "";
	/*是否展示优惠描述**/
	public Boolean showDiscountDesc = false;

    /**
     * Object.clone makes a shallow copy, so the copy shares the same PayOrderCommModel and
     * PriceType objects and a change to an amount through either one shows in both; null comes
     * back only if cloning throws.
     */
    @Override
    public PayOrderInfoViewModel clone() {
        try {
            return (PayOrderInfoViewModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
