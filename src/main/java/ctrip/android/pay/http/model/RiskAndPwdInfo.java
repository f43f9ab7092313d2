/*
 * Bundles four string values that travel with a verification step: a verify code type, a verify
 * request id, a risk verify token and a free-form extend value. They are set through the
 * constructor or through setters, and equals and hashCode both cover all four.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 风控等扩展数据
 * 
 */
public class RiskAndPwdInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String verifyCodeType;
	public String verifyRequestId;
	public String riskVerifyToken;
	/**
	 * Opaque text that this class passes along without parsing.
	 */
	public String extend;

	/**
	 * All four parameters are Strings, so passing them in the wrong order still compiles; the
	 * order is type, request id, token, extend.
	 */
	public RiskAndPwdInfo(String verifyCodeType, String verifyRequestId,
			String riskVerifyToken, String extend) {
		super();
		this.verifyCodeType = verifyCodeType;
		this.verifyRequestId = verifyRequestId;
		this.riskVerifyToken = riskVerifyToken;
		this.extend = extend;
	}

	public RiskAndPwdInfo() {
		super();
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getVerifyCodeType() {
		return verifyCodeType;
	}

	public void setVerifyCodeType(String verifyCodeType) {
		this.verifyCodeType = verifyCodeType;
	}

	public String getVerifyRequestId() {
		return verifyRequestId;
	}

	public void setVerifyRequestId(String verifyRequestId) {
		this.verifyRequestId = verifyRequestId;
	}

	public String getRiskVerifyToken() {
		return riskVerifyToken;
	}

	public void setRiskVerifyToken(String riskVerifyToken) {
		this.riskVerifyToken = riskVerifyToken;
	}

	/**
	 * Checks extend before riskVerifyToken, unlike the order used in hashCode; this is harmless
	 * because both methods cover the same four fields and && gives the same answer in any order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final RiskAndPwdInfo other = (RiskAndPwdInfo) obj;
		return (Objects.equals(verifyCodeType, other.verifyCodeType)
				&& Objects.equals(verifyRequestId, other.verifyRequestId)
				&& Objects.equals(extend, other.extend) && Objects.equals(
				riskVerifyToken, other.riskVerifyToken));
	}

	/**
	 * Null fields add 0, so an instance with every field null hashes to 31^4 = 923521.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31
				* result
				+ (this.verifyCodeType == null ? 0 : this.verifyCodeType
						.hashCode());
		result = 31
				* result
				+ (this.verifyRequestId == null ? 0 : this.verifyRequestId
						.hashCode());
		result = 31
				* result
				+ (this.riskVerifyToken == null ? 0 : this.riskVerifyToken
						.hashCode());
		result = 31 * result
				+ (this.extend == null ? 0 : this.extend.hashCode());
		return result;
	}

	/**
	 * Prints the token and extend values in full, with no masking.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("verifyCodeType", this.verifyCodeType)
				.add("verifyRequestId", this.verifyRequestId)
				.add("riskVerifyToken", this.riskVerifyToken)
				.add("extend", this.extend)
				.toString();
	}

}
