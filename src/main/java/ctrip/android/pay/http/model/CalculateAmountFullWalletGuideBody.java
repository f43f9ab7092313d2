/*
 * Holds the body of the full-wallet dialog: a heading, a list of per-item amounts, and separate
 * GuideAmountInfo entries for the total, the wallet total and what remains to pay, plus a tip and
 * two remarks. All eight fields are public and are also exposed through matching getters and
 * setters. Nothing checks that the item amounts, wallet total and remainder add up to the total.
 * equals, hashCode and toString walk all eight fields in declaration order.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 选择支付方式回调计算金额支付类型的文案引导类型-钱包足够支付body文案对象声明
 */
public class CalculateAmountFullWalletGuideBody implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bodyTitle;  //文案顶部标题
	public List<GuideAmountInfo> amountInfos; // 金额信息列表
	/**
	 * The total, wallet total and remaining amount are three distinct fields, so each may be null
	 * independently of the others.
	 */
	public GuideAmountInfo totalAmountInfo; // 总支付信息
	public String fullWalletTip;  //钱包足够支付提示
	public GuideAmountInfo walletTotalAmountInfo; // 钱包支付共计信息
	public GuideAmountInfo stillPayAmountInfo; // 还需支付信息
	public String remark1;  //备注
	public String remark2;  //备注
	
	/**
	 * Eight positional parameters, four of them Strings and three GuideAmountInfo values, so
	 * swapping two of the same type still compiles and quietly puts text or amounts in the wrong
	 * field.
	 */
	public CalculateAmountFullWalletGuideBody(String bodyTitle, List<GuideAmountInfo> amountInfos, GuideAmountInfo totalAmountInfo,
			String fullWalletTip, GuideAmountInfo walletTotalAmountInfo,
			GuideAmountInfo stillPayAmountInfo, String remark1, String remark2) {
		this.bodyTitle = bodyTitle;
		this.amountInfos = amountInfos;
		this.totalAmountInfo = totalAmountInfo;
		this.fullWalletTip = fullWalletTip;
		this.walletTotalAmountInfo = walletTotalAmountInfo;
		this.stillPayAmountInfo = stillPayAmountInfo;
		this.remark1 = remark1;
		this.remark2 = remark2;
	}

	/**
	 * Leaves every field null; equals treats two such bodies as equal, and hashCode then returns a
	 * fixed value.
	 */
	public CalculateAmountFullWalletGuideBody() {
	}
	
	public String getBodyTitle() {
		return bodyTitle;
	}

	public void setBodyTitle(String bodyTitle) {
		this.bodyTitle = bodyTitle;
	}
	
	public List<GuideAmountInfo> getAmountInfos() {
		return amountInfos;
	}

	public void setAmountInfos(List<GuideAmountInfo> amountInfos) {
		this.amountInfos = amountInfos;
	}
	
	public GuideAmountInfo getTotalAmountInfo() {
		return totalAmountInfo;
	}

	public void setTotalAmountInfo(GuideAmountInfo totalAmountInfo) {
		this.totalAmountInfo = totalAmountInfo;
	}
	
	public String getFullWalletTip() {
		return fullWalletTip;
	}

	public void setFullWalletTip(String fullWalletTip) {
		this.fullWalletTip = fullWalletTip;
	}

	public GuideAmountInfo getWalletTotalAmountInfo() {
		return walletTotalAmountInfo;
	}

	public void setWalletTotalAmountInfo(GuideAmountInfo walletTotalAmountInfo) {
		this.walletTotalAmountInfo = walletTotalAmountInfo;
	}

	public GuideAmountInfo getStillPayAmountInfo() {
		return stillPayAmountInfo;
	}

	public void setStillPayAmountInfo(GuideAmountInfo stillPayAmountInfo) {
		this.stillPayAmountInfo = stillPayAmountInfo;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	@Override
	public boolean equals(Object o) {
		if(null == o) {
			return false;
		}
		if(getClass() != o.getClass()) {
			// Exact class match, so subclass instances never equal a plain body.
			return false;
		}
		
		final CalculateAmountFullWalletGuideBody other = (CalculateAmountFullWalletGuideBody) o;
		// Comparison stops at the first differing field; amountInfos uses List equality, so item
		// order counts.
		return Objects.equals(this.bodyTitle, other.bodyTitle)
			&& Objects.equals(this.amountInfos, other.amountInfos)
			&& Objects.equals(this.totalAmountInfo, other.totalAmountInfo)
			&& Objects.equals(this.fullWalletTip, other.fullWalletTip)
			&& Objects.equals(this.walletTotalAmountInfo, other.walletTotalAmountInfo)
			&& Objects.equals(this.stillPayAmountInfo, other.stillPayAmountInfo)
			&& Objects.equals(this.remark1, other.remark1)
			&& Objects.equals(this.remark2, other.remark2);
	}
	
	@Override
	public int hashCode() {
		// Eight folds of hash*31+fieldHash wrap around int: with all fields null the result is
		// 31^8, which wraps to -1807454463, so negative hashes are normal here.
		int hash = 1;
		
		hash = hash * 31 + (null == this.bodyTitle ? 0 : this.bodyTitle.hashCode());
		hash = hash * 31 + (null == this.amountInfos ? 0 : this.amountInfos.hashCode());
		hash = hash * 31 + (null == this.totalAmountInfo ? 0 : this.totalAmountInfo.hashCode());
		hash = hash * 31 + (null == this.fullWalletTip ? 0 : this.fullWalletTip.hashCode());
		hash = hash * 31 + (null == this.walletTotalAmountInfo ? 0 : this.walletTotalAmountInfo.hashCode());
		hash = hash * 31 + (null == this.stillPayAmountInfo ? 0 : this.stillPayAmountInfo.hashCode());
		hash = hash * 31 + (null == this.remark1 ? 0 : this.remark1.hashCode());
		hash = hash * 31 + (null == this.remark2 ? 0 : this.remark2.hashCode());
		
		return hash;
	}
	
	@Override
	public String toString() {
		// Labels match the field names here, unlike the request types, where requestHead prints as
		// head.
		return MoreObjects.toStringHelper(this)
			.add("bodyTitle", this.bodyTitle)
			.add("amountInfos", this.amountInfos)
			.add("totalAmountInfo", this.totalAmountInfo)
			.add("fullWalletTip", this.fullWalletTip)
			.add("walletTotalAmountInfo", this.walletTotalAmountInfo)
			.add("stillPayAmountInfo", this.stillPayAmountInfo)
			.add("remark1", this.remark1)
			.add("remark2", this.remark2)
			.toString();
	}
}
