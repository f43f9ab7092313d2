/*
 * Response carrying one authorization info string, which starts empty.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.business.ViewModel;

/**
 * Description:查询支付宝授权信息
 */
public class CommonGetAliInfoResponse extends ViewModel {

	public String aliAuthInfo = "";
}
