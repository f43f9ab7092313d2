/*
 * Carries the inputs of one show-user-info lookup: five public fields plus the request head
 * inherited from PayHttpBaseRequest. Like the other request type, it can be built empty or filled
 * through the constructor. The equals, hashCode and toString methods each take in all six values,
 * including the head.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class ShowUserInfoServiceRequestType extends PayHttpBaseRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public String payToken;
	public Integer authenType;
	public String alipayUid;
	public String authenCode;
	public String cardInfoId;

	public ShowUserInfoServiceRequestType() {
		super();
	}

	/**
	 * requestHead is not declared in this class, so this assignment writes the field inherited
	 * from PayHttpBaseRequest. All arguments are stored unchecked, and null is allowed for each.
	 */
	public ShowUserInfoServiceRequestType(RequestHead requestHead, String payToken, Integer authenType, String alipayUid, String authenCode, String cardInfoId) {
		super();
		this.requestHead = requestHead;
		this.payToken = payToken;
		this.authenType = authenType;
		this.alipayUid = alipayUid;
		this.authenCode = authenCode;
		this.cardInfoId = cardInfoId;
	}

	/**
	 * Returns the inherited field, which both the constructor and setRequestHead write.
	 */
	@Override
	public RequestHead getRequestHead() {
		return requestHead;
	}

	@Override
	public void setRequestHead(RequestHead requestHead) {
		this.requestHead = requestHead;
	}

	public String getPayToken() {
		return payToken;
	}

	public void setPayToken(String payToken) {
		this.payToken = payToken;
	}

	public Integer getAuthenType() {
		return authenType;
	}

	public void setAuthenType(Integer authenType) {
		this.authenType = authenType;
	}

	public String getAlipayUid() {
		return alipayUid;
	}

	public void setAlipayUid(String alipayUid) {
		this.alipayUid = alipayUid;
	}

	public String getAuthenCode() {
		return authenCode;
	}

	public void setAuthenCode(String authenCode) {
		this.authenCode = authenCode;
	}

	public String getCardInfoId() {
		return cardInfoId;
	}

	public void setCardInfoId(String cardInfoId) {
		this.cardInfoId = cardInfoId;
	}

	@Override
	public boolean equals(Object obj) {
		// Null or a different runtime class gives false; otherwise the inherited head and all five
		// own fields must match, with two nulls counting as a match.
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ShowUserInfoServiceRequestType other = ((ShowUserInfoServiceRequestType) obj);
		return (Objects.equals(this.requestHead, other.requestHead) && Objects.equals(this.payToken, other.payToken) && Objects.equals(this.authenType, other.authenType) && Objects.equals(this.alipayUid, other.alipayUid) && Objects.equals(this.authenCode, other.authenCode) && Objects.equals(this.cardInfoId, other.cardInfoId));
	}

	@Override
	public int hashCode() {
		// Folds six values in declaration order, multiplying by 31 each step and adding 0 for
		// null. For example, with only payToken set to "a" (hash 97), the value goes 1, then 31
		// after the null head, then 31·31 + 97 = 1058, and the remaining four nulls multiply that
		// by 31 four times.
		int result = 1;
		result = ((result * 31)+((this.requestHead == null) ? 0 : this.requestHead.hashCode()));
		result = ((result * 31)+((this.payToken == null) ? 0 : this.payToken.hashCode()));
		result = ((result * 31)+((this.authenType == null) ? 0 : this.authenType.hashCode()));
		result = ((result * 31)+((this.alipayUid == null) ? 0 : this.alipayUid.hashCode()));
		result = ((result * 31)+((this.authenCode == null) ? 0 : this.authenCode.hashCode()));
		result = ((result * 31)+((this.cardInfoId == null) ? 0 : this.cardInfoId.hashCode()));
		return result;
	}

	@Override
	public String toString() {
		// The request head is labelled "head" in this output, unlike the "requestHead" label used
		// by the save request type.
		return MoreObjects.toStringHelper(this).add("head", this.requestHead).add("payToken", this.payToken).add("authenType", this.authenType).add("alipayUid", this.alipayUid).add("authenCode", this.authenCode).add("cardInfoId", this.cardInfoId).toString();
	}

}
