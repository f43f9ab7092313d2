/*
 * View callbacks for choosing an ID type on a second route: they report a channel change with its
 * model, position and value, a failed change, or an unsupported type, and supply the card number.
 */
package ctrip.android.pay.view;

import ctrip.android.pay.business.bankcard.ivew.IPayBaseIDTypeView;
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;

/**
 * 二次路由使用的IPayBaseIDTypeView
 */

public interface IDSecondRouteView extends IPayBaseIDTypeView {
  void onChangeChannel(IDCardChildModel data, int index, String value);
  void onFailedChangeChannel();
  void unSupportIdType(String value);
  String getCardNumber();
}
