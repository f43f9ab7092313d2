/*
 * Carries the fields of a verification request: the inherited request head plus token, reference
 * number, sign, data, coupon amount and bill number, all as plain strings. Values arrive through
 * the seven-argument constructor, or through setters after the empty constructor. No field is
 * checked or derived from another. equals and hashCode compare and fold all seven values in the
 * same order, and toString prints every one of them, sign and data included.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 
 * 银联注册-验证信息请求
 * 
 */
public class CTPUpmpVerifyRequest extends PayHttpBaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public String payToken;// 支付合作商token
	public String referenceNo; 
	public String sign;
	public String data;
	public String couponAmout;
	public String billNo;

	/**
	 * Argument order matters: all six trailing parameters are Strings, so swapping two still
	 * compiles and quietly stores values in the wrong fields.
	 */
	public CTPUpmpVerifyRequest(RequestHead requestHead, String payToken, String referenceNo, String sign, String data, String couponAmout, String billNo) {
		this.requestHead = requestHead;
		this.payToken = payToken;
		this.referenceNo = referenceNo;
		this.sign = sign;
		this.data = data;
		this.couponAmout = couponAmout;
		this.billNo = billNo;
	}

	public CTPUpmpVerifyRequest() {
	}
	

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

	public String getReferenceNo() {
		return referenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCouponAmout() {
		return couponAmout;
	}

	public void setCouponAmout(String couponAmout) {
		this.couponAmout = couponAmout;
	}

	/**
	 * Returns the same field as getBillNo; both read billNo.
	 */
	public String getBillBo() {
		return  billNo;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}


	@Override
	public boolean equals(Object o) {
		if(null == o) {
			return false;
		}
		// Exact class match rather than instanceof, so subclass instances are never equal to a
		// plain request.
		if(getClass() != o.getClass()) {
			return false;
		}
		
		final CTPUpmpVerifyRequest other = (CTPUpmpVerifyRequest) o;
		return Objects.equals(this.requestHead, other.requestHead)
			&& Objects.equals(this.payToken, other.payToken)
			&& Objects.equals(this.referenceNo, other.referenceNo)
			&& Objects.equals(this.sign, other.sign)
			&& Objects.equals(this.data, other.data)
			&& Objects.equals(this.couponAmout, other.couponAmout)
			&& Objects.equals(this.billNo, other.billNo);
	}
	
	@Override
	public int hashCode() {
		// Folds seven fields as hash*31+fieldHash with nulls as 0, and int arithmetic wraps: with
		// all fields null the result is 31^7 = 27512614111, which wraps to 1742810335.
		int hash = 1;
		
		hash = hash * 31 + (null == this.requestHead ? 0 : this.requestHead.hashCode());
		hash = hash * 31 + (null == this.payToken ? 0 : this.payToken.hashCode());
		hash = hash * 31 + (null == this.referenceNo ? 0 : this.referenceNo.hashCode());
		hash = hash * 31 + (null == this.sign ? 0 : this.sign.hashCode());
		hash = hash * 31 + (null == this.data ? 0 : this.data.hashCode());
		hash = hash * 31 + (null == this.couponAmout ? 0 : this.couponAmout.hashCode());
		hash = hash * 31 + (null == this.billNo ? 0 : this.billNo.hashCode());
		
		return hash;
	}
	
	@Override
	public String toString() {
		// The request head is printed under the label head, although the field is named
		// requestHead.
		return MoreObjects.toStringHelper(this)
			.add("head", this.requestHead)
			.add("payToken", this.payToken)
			.add("referenceNo", this.referenceNo)
			.add("sign", this.sign)
			.add("data", this.data)
			.add("couponAmout", this.couponAmout)
			.add("billNo", this.billNo)
			.toString();
	}
}
