/*
 * Request that saves a user's identity, card and wallet details for an order; every string field
 * starts empty and optType starts at zero.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.business.ViewModel;

public class CommonSaveUserInfoRequest extends ViewModel {
  public String requestID = "";
  public long orderID = 0;
  public int category = 0;
  public String cardInfoID = "";
  public String aliPayUID = "";
  public String authCode = "";// 支付宝认证Code
  public String userName = "";
  public String idType = "";
  public String idNumber = "";
  public String payToken = "";
  public String last4Num = "";//卡号后4位
  public int optType;//是否需要更新到皇冠头头
  public String guardianToken = "";
}
