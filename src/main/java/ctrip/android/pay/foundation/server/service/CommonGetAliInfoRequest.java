/*
 * Request fields for fetching authorization info; strings start empty and the order ID starts at
 * zero.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.business.ViewModel;

/**
 * Description:请求支付宝授权信息的Request
 */
public class CommonGetAliInfoRequest extends ViewModel {
	public String requestID = "";
	public long orderID = 0;
	public String payToken = "";
}
