/*
 * Extra display data for a third-party payment option; its strings start empty and it starts
 * unselected.
 */
package ctrip.android.pay.view.viewmodel.thirdpay;

import ctrip.business.ViewModel;

/**
 * 第三方支付拓展内容
 */
public class ThirdPayExtendModel extends ViewModel {

	public String discount = ""; // 优惠金额
	public String url = ""; // 图片地址
	public String phoneTailNumber = ""; // 手机号后四位
	public boolean selected = false; // 是否选中使用
}
