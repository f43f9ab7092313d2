package ctrip.android.pay.business.risk;

import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;

/**
 * 	接口，处理不可处理的情况
 */
public interface IExcuteBlockProcess {
	/**
	 * 处理不可处理的情况，只传入主状态内容
	 */
	void excuteBlockProcess(RiskSubtypeInfo riskSubtypeInfo);

	/**
	 * 从风控返回主流程
	 */
	void backFromRiskCtrl();

	/**
	 * 降级至银行卡验证
	 */
	default void degradeToBankCardVerify(){}
}
