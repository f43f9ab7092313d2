/*
 * Holds the inputs of one save-user-info request as public fields with matching getters and
 * setters. It can be built empty and filled through setters, or filled at once through the
 * twelve-argument constructor. The equals, hashCode and toString methods each cover every one of
 * the twelve fields, so two requests compare equal only when all of them match.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class SaveUserInfoServiceRequestType extends PayHttpBaseRequest implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
	 * without it Java derives the id from the class shape, and any edit would make older streams
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Declaring requestHead here hides the inherited field of the same name, and the overridden
	 * getRequestHead and setRequestHead read and write this one; a PayHttpBaseRequest-typed
	 * reference that touches the field directly, rather than through the accessors, reaches the
	 * inherited field instead.
	 */
	public RequestHead requestHead;

	public String payToken;
	/**
	 * The numeric fields are boxed Integer, so they may be left null, and null is kept distinct
	 * from 0 by equals.
	 */
	public Integer authenType;
	public String alipayUid;
	public String authenCode;
	public String name;
	public Integer idType;
	public String idNum;
	public String cardInfoId;
	public String idNumLast4;
	public Integer optType;
	public String guardianToken;

	public SaveUserInfoServiceRequestType() {
		super();
	}

	/**
	 * Arguments are stored in the order given with no checks, so null is accepted for any of them;
	 * swapping two String arguments of the same type compiles silently.
	 */
	public SaveUserInfoServiceRequestType(RequestHead requestHead, String payToken, Integer authenType, String alipayUid, String authenCode, String name, Integer idType, String idNum, String cardInfoId, String idNumLast4, Integer optType, String guardianToken) {
		super();
		this.requestHead = requestHead;
		this.payToken = payToken;
		this.authenType = authenType;
		this.alipayUid = alipayUid;
		this.authenCode = authenCode;
		this.name = name;
		this.idType = idType;
		this.idNum = idNum;
		this.cardInfoId = cardInfoId;
		this.idNumLast4 = idNumLast4;
		this.optType = optType;
		this.guardianToken = guardianToken;
	}

	/**
	 * Overridden so callers working through the base type still get the head stored in this
	 * class's own field.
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getIdType() {
		return idType;
	}

	public void setIdType(Integer idType) {
		this.idType = idType;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public String getCardInfoId() {
		return cardInfoId;
	}

	public void setCardInfoId(String cardInfoId) {
		this.cardInfoId = cardInfoId;
	}

	public String getIdNumLast4() {
		return idNumLast4;
	}

	public void setIdNumLast4(String idNumLast4) {
		this.idNumLast4 = idNumLast4;
	}

	public Integer getOptType() {
		return optType;
	}

	public void setOptType(Integer optType) {
		this.optType = optType;
	}

	public void setGuardianToken(String guardianToken) {
		this.guardianToken = guardianToken;
	}

	public String getGuardianToken() {
		return guardianToken;
	}

	/**
	 * Requires the exact same runtime class, so an instance of a subclass is never equal to an
	 * instance of this class, and a null argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SaveUserInfoServiceRequestType other = ((SaveUserInfoServiceRequestType) obj);
		// Objects.equals treats two nulls as equal, so two requests with every field null are
		// equal.
		return (Objects.equals(this.requestHead, other.requestHead) && Objects.equals(this.payToken, other.payToken) && Objects.equals(this.authenType, other.authenType) && Objects.equals(this.alipayUid, other.alipayUid) && Objects.equals(this.authenCode, other.authenCode) && Objects.equals(this.name, other.name) && Objects.equals(this.idType, other.idType) && Objects.equals(this.idNum, other.idNum) && Objects.equals(this.cardInfoId, other.cardInfoId) && Objects.equals(this.idNumLast4, other.idNumLast4) && Objects.equals(this.optType, other.optType) && Objects.equals(this.guardianToken, other.guardianToken));
	}

	@Override
	public int hashCode() {
		// Starts at 1, then for each field multiplies by 31 and adds that field's hash, counting
		// null as 0; int overflow simply wraps. Null and Integer 0 both add 0 here, so authenType
		// null and authenType 0 hash alike, although equals still tells them apart.
		int result = 1;
		result = ((result * 31)+((this.requestHead == null) ? 0 : this.requestHead.hashCode()));
		result = ((result * 31)+((this.payToken == null) ? 0 : this.payToken.hashCode()));
		result = ((result * 31)+((this.authenType == null) ? 0 : this.authenType.hashCode()));
		result = ((result * 31)+((this.alipayUid == null) ? 0 : this.alipayUid.hashCode()));
		result = ((result * 31)+((this.authenCode == null) ? 0 : this.authenCode.hashCode()));
		result = ((result * 31)+((this.name == null) ? 0 : this.name.hashCode()));
		result = ((result * 31)+((this.idType == null) ? 0 : this.idType.hashCode()));
		result = ((result * 31)+((this.idNum == null) ? 0 : this.idNum.hashCode()));
		result = ((result * 31)+((this.cardInfoId == null) ? 0 : this.cardInfoId.hashCode()));
		result = ((result * 31)+((this.idNumLast4 == null) ? 0 : this.idNumLast4.hashCode()));
		result = ((result * 31)+((this.optType == null) ? 0 : this.optType.hashCode()));
		result = ((result * 31)+((this.guardianToken == null) ? 0 : this.guardianToken.hashCode()));
		return result;
	}

	@Override
	public String toString() {
		// Every field value is printed as is, including idNum, authenCode and the tokens, so the
		// resulting text contains them in full.
		return MoreObjects.toStringHelper(this).add("requestHead", this.requestHead).add("payToken", this.payToken).add("authenType", this.authenType).add("alipayUid", this.alipayUid).add("authenCode", this.authenCode).add("name", this.name).add("idType", this.idType).add("idNum", this.idNum).add("cardInfoId", this.cardInfoId).add("idNumLast4", this.idNumLast4).add("optType", this.optType).add("guardianToken", this.guardianToken).toString();
	}
}
