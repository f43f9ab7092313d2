/*
 * Request for querying the installment terms of an order, carrying the amount, currency, pay type
 * and chosen coupons; couponInfoList starts null and changeTerm starts as "COUPON".
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;

import java.util.ArrayList;

public class CommonQueryStageRequest extends ViewModel {
  /**
   * Marker value for an unselected stage count; it differs from stageCount's own default of -1.
   */
  public static final int UN_SELECT_STAGE = -1028;

  public int businessEType = 0;//业务类型
  public String requestID = "";//唯一标识
  public long orderID = 0;//订单号
  public String orderDesc = "";//订单描述
  public String payCurrency = "";//货币
  public PriceType payBalance = new PriceType();//本次支付金额
  public int payType = 0;//支付类型
  public String qunarExtendInfo = "";
  public int stageCount = -1;//期数
  public String calType = ""; //1-外扣 0或空-内扣
  public String payToken = "";//支付token
  public String changeTerm = "COUPON";
  public ArrayList<FncCouponInfoModel> couponInfoList;
}
