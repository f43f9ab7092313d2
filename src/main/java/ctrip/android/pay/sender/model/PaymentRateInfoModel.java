/*
 * Exchange-rate selection data: the selected currency option, which starts at zero, plus display
 * settings and transaction entries in lists that start empty rather than null.
 */
package ctrip.android.pay.sender.model;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.http.model.DccInfo;
import ctrip.business.ViewModel;

import java.util.ArrayList;

/**
 * 汇率选择信息
 */
public class PaymentRateInfoModel extends ViewModel {
	public int currencySelect = 0; // 选中省钱卡+（支付汇率）
  public ArrayList<KeyValueItem> payDisplaySettingsList = new ArrayList<>();
  public ArrayList<DccInfo> payTransInformationList = new ArrayList<>();
}
