/*
 * Holds the verification result: the inherited head, an integer result code, a failure message, a
 * coupon amount string and a list of GuideInfo entries. Unlike the request types it overrides no
 * head accessors and uses those of PayHttpBaseResponse. equals, hashCode and toString each span
 * all five values. Under the List contract, the list is compared element by element in order.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 
 * 银联注册-验证信息返回
 * 
 */
public class CTPUpmpVerifyResponse extends PayHttpBaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An Integer rather than an int, so an absent code stays null instead of defaulting to 0.
	 */
	public Integer resultCode; //结果码
	public String resultMessage;//失败原因
	public String couponAmout;//优惠金额
	public List<GuideInfo> guideInfos;
	
	/**
	 * The list is kept as the same reference the caller passed, so later changes to that list show
	 * up here and alter equals and hashCode.
	 */
	public CTPUpmpVerifyResponse(ResponseHead head, Integer resultCode, String resultMessage, String couponAmout, List<GuideInfo> guideInfos) {
		this.head = head;
		this.resultCode = resultCode;
	    this.resultMessage = resultMessage;
	    this.couponAmout = couponAmout;
	    this.guideInfos = guideInfos;
	}

	public CTPUpmpVerifyResponse() {
	}

	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
	
	public String getCouponAmout() {
		return couponAmout;
	}

	public void setCouponAmout(String couponAmout) {
		this.couponAmout = couponAmout;
	}
	
	public List<GuideInfo> getGuideInfos() {
		return guideInfos;
	}

	public void setGuideInfos(List<GuideInfo> guideInfos) {
		this.guideInfos = guideInfos;
	}

	@Override
	public boolean equals(Object o) {
		if(null == o) {
			return false;
		}
		if(getClass() != o.getClass()) {
			return false;
		}
		
		final CTPUpmpVerifyResponse other = (CTPUpmpVerifyResponse) o;
		// resultCode goes through Objects.equals, so two codes of the same value match even when
		// boxed separately.
		return Objects.equals(this.head, other.head)
			&& Objects.equals(this.resultCode, other.resultCode)
			&& Objects.equals(this.resultMessage, other.resultMessage)
			&& Objects.equals(this.couponAmout, other.couponAmout)
			&& Objects.equals(this.guideInfos, other.guideInfos);
	}
	
	@Override
	public int hashCode() {
		int hash = 1;
		
		hash = hash * 31 + (null == this.head ? 0 : this.head.hashCode());
		hash = hash * 31 + (null == this.resultCode ? 0 : this.resultCode.hashCode());
		hash = hash * 31 + (null == this.resultMessage ? 0 : this.resultMessage.hashCode());	
		hash = hash * 31 + (null == this.couponAmout ? 0 : this.couponAmout.hashCode());
		// The list's hash follows its elements, so changing a GuideInfo after the response is put
		// in a hash set moves it to a different bucket.
		hash = hash * 31 + (null == this.guideInfos ? 0 : this.guideInfos.hashCode());	
		
		return hash;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("head", this.head)
			.add("resultCode", this.resultCode)
			.add("resultMessage", this.resultMessage)
			.add("couponAmout", this.couponAmout)
			.add("guideInfos", this.guideInfos)
			.toString();
	}
}
