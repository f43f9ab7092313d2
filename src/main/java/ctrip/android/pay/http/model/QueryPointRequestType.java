/*
 * Holds the inputs of a point query request: a request head, payment and routing tokens, card
 * details, holder identity, phone number, amount, a list of point states and a bind id. Instances
 * are filled either all at once through the full constructor or field by field through setters
 * after the no-argument constructor. equals and hashCode both cover the same fifteen fields, so
 * equal instances always hash alike. toString masks the card number, CVV2 and ID number before
 * anything is printed.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 积分信息查询请求
 * 
 */
public class QueryPointRequestType extends PayHttpBaseRequest implements Serializable {

	/**
	 * Fixed at 1 so Java serialization does not compute its own version id; it must be changed by
	 * hand if a field change makes old serialized forms incompatible.
	 */
	private static final long serialVersionUID = 1L;

	public RequestHead requestHead;
	public String payToken;
	public String paymentWayToken;
	public String routerWayId;
	public String cardNum;
	public String cardInfoId;
	public String validity;
	public String cvv2;
	public String cardHolder;
	public String idType;
	public String idNum;
	public String phoneNum;
	/**
	 * The amount is kept as text, and nothing in this class parses or checks its format.
	 */
	public String payAmount;
	/**
	 * Stored by reference from the constructor or setter, not copied, so later changes to the
	 * caller's list show up here and also change what equals and hashCode return.
	 */
	public List<String> pointStatus;
	public String bindId;
	

	/**
	 * Assigns every argument straight to its field with no checks, so any of them may be null.
	 * Most arguments are Strings, so swapping two of them still compiles; keep the argument order
	 * in step with the field list.
	 */
	public QueryPointRequestType(RequestHead requestHead, String payToken,
			String paymentWayToken, String routerWayId, String cardNum,
			String cardInfoId, String validity, String cvv2, String cardHolder,
			String idType, String idNum, String phoneNum, String payAmount,
			List<String> pointStatus, String bindId) {
		super();
		this.requestHead = requestHead;
		this.payToken = payToken;
		this.paymentWayToken = paymentWayToken;
		this.routerWayId = routerWayId;
		this.cardNum = cardNum;
		this.cardInfoId = cardInfoId;
		this.validity = validity;
		this.cvv2 = cvv2;
		this.cardHolder = cardHolder;
		this.idType = idType;
		this.idNum = idNum;
		this.phoneNum = phoneNum;
		this.payAmount = payAmount;
		this.pointStatus = pointStatus;
		this.bindId = bindId;
	}

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public QueryPointRequestType() {
		super();
	}

	public RequestHead getRequestHead() {
		return requestHead;
	}

	public void setRequestHead(RequestHead requestHead) {
		this.requestHead = requestHead;
	}

	public String getPayToken() {
		return payToken;
	}

	public void setPayToken(String payToken) {
		this.payToken = payToken;
	}

	public String getPaymentWayToken() {
		return paymentWayToken;
	}

	public void setPaymentWayToken(String paymentWayToken) {
		this.paymentWayToken = paymentWayToken;
	}

	public String getRouterWayId() {
		return routerWayId;
	}

	public void setRouterWayId(String routerWayId) {
		this.routerWayId = routerWayId;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardInfoId() {
		return cardInfoId;
	}

	public void setCardInfoId(String cardInfoId) {
		this.cardInfoId = cardInfoId;
	}

	public String getValidity() {
		return validity;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public List<String> getPointStatus() {
		return pointStatus;
	}

	public void setPointStatus(List<String> pointStatus) {
		this.pointStatus = pointStatus;
	}

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	/**
	 * Returns false for null or for any object whose runtime class differs, subclasses included,
	 * and otherwise compares all fifteen fields with Objects.equals, where two nulls count as
	 * equal. The List comparison for pointStatus is element by element and order sensitive.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final QueryPointRequestType other = (QueryPointRequestType) obj;
		return (Objects.equals(requestHead, other.requestHead) && Objects
				.equals(payToken, other.payToken)
				&& Objects.equals(paymentWayToken, other.paymentWayToken)
				&& Objects.equals(routerWayId, other.routerWayId)
				&& Objects.equals(cardNum, other.cardNum)
				&& Objects.equals(cardInfoId, other.cardInfoId)
				&& Objects.equals(validity, other.validity)
				&& Objects.equals(cvv2, other.cvv2)
				&& Objects.equals(cardHolder, other.cardHolder)
				&& Objects.equals(idType, other.idType)
				&& Objects.equals(idNum, other.idNum)
				&& Objects.equals(phoneNum, other.phoneNum)
				&& Objects.equals(payAmount, other.payAmount)
				&& Objects.equals(pointStatus, other.pointStatus) && Objects
					.equals(bindId, other.bindId));
	}

	/**
	 * Folds the fields in declaration order as result = 31 * result + fieldHash, with 0 for a null
	 * field. For example, a null requestHead turns the starting 1 into 31, and a payToken of "a"
	 * (hash 97) then gives 31 * 31 + 97 = 1058. Reordering the steps changes every hash value but
	 * not equality.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result
				+ (this.requestHead == null ? 0 : this.requestHead.hashCode());
		result = 31 * result
				+ (this.payToken == null ? 0 : this.payToken.hashCode());
		result = 31
				* result
				+ (this.paymentWayToken == null ? 0 : this.paymentWayToken
						.hashCode());
		result = 31
				* result
				+ (this.routerWayId == null ? 0 : this.routerWayId.hashCode());
		result = 31 * result
				+ (this.cardNum == null ? 0 : this.cardNum.hashCode());
		result = 31 * result
				+ (this.cardInfoId == null ? 0 : this.cardInfoId.hashCode());
		result = 31 * result
				+ (this.validity == null ? 0 : this.validity.hashCode());
		result = 31 * result
				+ (this.cvv2 == null ? 0 : this.cvv2.hashCode());
		result = 31 * result
				+ (this.cardHolder == null ? 0 : this.cardHolder.hashCode());
		result = 31 * result
				+ (this.idType == null ? 0 : this.idType.hashCode());
		result = 31 * result
				+ (this.idNum == null ? 0 : this.idNum.hashCode());
		result = 31 * result
				+ (this.phoneNum == null ? 0 : this.phoneNum.hashCode());
		result = 31 * result
				+ (this.payAmount == null ? 0 : this.payAmount.hashCode());
		result = 31 * result
				+ (this.pointStatus == null ? 0 : this.pointStatus.hashCode());
		result = 31 * result + (this.bindId == null ? 0 : this.bindId.hashCode());
		return result;
	}

	/**
	 * Only cardNum, cvv2 and idNum go through mask; every other field is printed as it is stored.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("requestHead", this.requestHead)
				.add("payToken", this.payToken)
				.add("paymentWayToken", this.paymentWayToken)
				.add("routerWayId", this.routerWayId)
				.add("cardNum", mask(this.cardNum))
				.add("cardInfoId", this.cardInfoId)
				.add("validity", this.validity)
				.add("cvv2", mask(this.cvv2))
				.add("cardHolder", this.cardHolder)
				.add("idType", this.idType)
				.add("idNum", mask(this.idNum))
				.add("phoneNum", this.phoneNum)
				.add("payAmount", this.payAmount)
				.add("pointStatus", this.pointStatus)
				.add("bindId", this.bindId)
				.toString();
	}

	
	/**
	 * Replaces any non-empty value with "***" and returns null or "" unchanged, so "4111" prints
	 * as "***" while an unset field still shows as null.
	 */
	private static String mask(String value) {
		return value == null || value.isEmpty() ? value : "***";
	}
}
