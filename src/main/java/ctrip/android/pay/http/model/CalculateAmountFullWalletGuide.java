/*
 * Describes the dialog used when the wallet is enough to pay: a title, a
 * CalculateAmountFullWalletGuideBody with the figures, and a list of GuideButtonInfo buttons. It
 * sits inside CalculateAmountGuideInfo. equals and hashCode recurse into the body and into each
 * button, so two guides match only when all nested content matches.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 选择支付方式回调计算金额支付类型的文案引导类型-钱包足够支付
 */
public class CalculateAmountFullWalletGuide implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;  //弹框标题
	public CalculateAmountFullWalletGuideBody body;
	/**
	 * Button order is significant: List equality compares position by position, so the same
	 * buttons in another order make two guides unequal.
	 */
	public List<GuideButtonInfo> buttons;

	public CalculateAmountFullWalletGuide(String title, CalculateAmountFullWalletGuideBody body, List<GuideButtonInfo> buttons) {
		this.title = title;
		this.body = body;
		this.buttons = buttons;
	}

	public CalculateAmountFullWalletGuide() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CalculateAmountFullWalletGuideBody getBody() {
		return body;
	}

	public void setBody(CalculateAmountFullWalletGuideBody body) {
		this.body = body;
	}
	
	public List<GuideButtonInfo> getButtons() {
		return buttons;
	}

	public void setButtons(List<GuideButtonInfo> buttons) {
		this.buttons = buttons;
	}
	
	@Override
	public boolean equals(Object o) {
		if(null == o) {
			return false;
		}
		if(getClass() != o.getClass()) {
			return false;
		}
		
		final CalculateAmountFullWalletGuide other = (CalculateAmountFullWalletGuide) o;
		return Objects.equals(this.title, other.title)
			&& Objects.equals(this.body, other.body)
			&& Objects.equals(this.buttons, other.buttons);
	}
	
	@Override
	public int hashCode() {
		int hash = 1;
		
		// Nulls count as 0; with all three fields null the result is 1*31*31*31 = 29791.
		hash = hash * 31 + (null == this.title ? 0 : this.title.hashCode());
		hash = hash * 31 + (null == this.body ? 0 : this.body.hashCode());
		hash = hash * 31 + (null == this.buttons ? 0 : this.buttons.hashCode());
		
		return hash;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("title", this.title)
			.add("body", this.body)
			.add("buttons", this.buttons)
			.toString();
	}
}
