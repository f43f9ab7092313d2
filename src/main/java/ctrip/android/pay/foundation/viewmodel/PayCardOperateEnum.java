package ctrip.android.pay.foundation.viewmodel;

/**
 * 储蓄卡操作类型
 */

public enum PayCardOperateEnum {
  /**
   * No explicit codes; ordinal() follows declaration order, so reordering changes it.
   */
  ADD,// 新增
  CHECK,//提前校验SotpBankCard卡信息
  UPDATE,// 更新
  UPDATEPHONE,// 只更新手机号
  REBIND_CARD,//重新绑卡，需要更新sotp卡信息
  HAS_REALNAME,//是否已有实名
  COMMON_CARD;// 更新常用卡id
}
