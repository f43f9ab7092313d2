/*
 * Pairs an integer guide type with an optional full-wallet guide, forming the outer layer over
 * CalculateAmountFullWalletGuide and its body. The type and the guide are independent fields.
 * Nothing here checks that a given type value comes with a non-null guide. equals and hashCode
 * cover both fields and recurse through the whole nested structure down to the body's amount
 * entries.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 选择支付方式回调计算金额支付类型的文案引导类型信息
 */
public class CalculateAmountGuideInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Integer, so an unset type is null rather than 0, and equals compares it by value.
	 */
	public Integer calculateAmountGuideType;
	public CalculateAmountFullWalletGuide calculateAmountFullWalletGuide;

	public CalculateAmountGuideInfo(Integer calculateAmountGuideType, CalculateAmountFullWalletGuide calculateAmountFullWalletGuide) {
		this.calculateAmountGuideType = calculateAmountGuideType;
		this.calculateAmountFullWalletGuide = calculateAmountFullWalletGuide;
	}

	public CalculateAmountGuideInfo() {
	}

	public Integer getCalculateAmountGuideType() {
		return calculateAmountGuideType;
	}

	public void setCalculateAmountGuideType(Integer calculateAmountGuideType) {
		this.calculateAmountGuideType = calculateAmountGuideType;
	}

	public CalculateAmountFullWalletGuide getCalculateAmountFullWalletGuide() {
		return calculateAmountFullWalletGuide;
	}

	public void setCalculateAmountFullWalletGuide(CalculateAmountFullWalletGuide calculateAmountFullWalletGuide) {
		this.calculateAmountFullWalletGuide = calculateAmountFullWalletGuide;
	}
	
	@Override
	public boolean equals(Object o) {
		if(null == o) {
			return false;
		}
		if(getClass() != o.getClass()) {
			return false;
		}
		
		final CalculateAmountGuideInfo other = (CalculateAmountGuideInfo) o;
		return Objects.equals(this.calculateAmountGuideType, other.calculateAmountGuideType)
			&& Objects.equals(this.calculateAmountFullWalletGuide, other.calculateAmountFullWalletGuide);
	}
	
	@Override
	public int hashCode() {
		int hash = 1;
		
		// With both fields null the hash is 1*31*31 = 961; a non-null guide adds its own
		// recursively computed hash, so every hashCode call walks the full nested guide.
		hash = hash * 31 + (null == this.calculateAmountGuideType ? 0 : this.calculateAmountGuideType.hashCode());
		hash = hash * 31 + (null == this.calculateAmountFullWalletGuide ? 0 : this.calculateAmountFullWalletGuide.hashCode());

		return hash;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("calculateAmountGuideType", this.calculateAmountGuideType)
			.add("calculateAmountFullWalletGuide", this.calculateAmountFullWalletGuide)
			.toString();
	}
}
