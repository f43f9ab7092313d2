/*
 * Holds the parsed reply of a show-user-info call: the response head inherited from
 * PayHttpBaseResponse plus five string fields. Here idType is a String, while both request types
 * carry it as an Integer. The equals, hashCode and toString methods cover all six values.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class ShowUserInfoServiceResponseType extends PayHttpBaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String idType;
	public String idNum;
	public String procotolInfos;
	public String guardianCollectUrl;

	public ShowUserInfoServiceResponseType() {
		super();
	}

	/**
	 * head is not declared here, so this assigns the field inherited from PayHttpBaseResponse;
	 * every argument is stored as given, with null allowed.
	 */
	public ShowUserInfoServiceResponseType(ResponseHead head, String name, String idType, String idNum, String procotolInfos, String guardianCollectUrl) {
		super();
		this.head = head;
		this.name = name;
		this.idType = idType;
		this.idNum = idNum;
		this.procotolInfos = procotolInfos;
		this.guardianCollectUrl = guardianCollectUrl;
	}

	/**
	 * Overridden only to return the inherited head field, the same one the constructor and setHead
	 * write.
	 */
	@Override
	public ResponseHead getHead() {
		return head;
	}

	@Override
	public void setHead(ResponseHead head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getProcotolInfos() {
		return procotolInfos;
	}

	public void setProcotolInfos(String procotolInfos) {
		this.procotolInfos = procotolInfos;
	}

	public String getGuardianCollectUrl() {
		return guardianCollectUrl;
	}

	public void setGuardianCollectUrl(String guardianCollectUrl) {
		this.guardianCollectUrl = guardianCollectUrl;
	}

	@Override
	public boolean equals(Object obj) {
		// Null or a different runtime class gives false, so a subclass instance never equals an
		// instance of this class.
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ShowUserInfoServiceResponseType other = ((ShowUserInfoServiceResponseType) obj);
		// procotolInfos is checked before idNum, the reverse of the hashCode order, which changes
		// nothing because all six comparisons must hold.
		return (Objects.equals(this.head, other.head) && Objects.equals(this.name, other.name) && Objects.equals(this.idType, other.idType) && Objects.equals(this.procotolInfos, other.procotolInfos) && Objects.equals(this.idNum, other.idNum) && Objects.equals(this.guardianCollectUrl, other.guardianCollectUrl));
	}

	@Override
	public int hashCode() {
		// Uses the same 31-multiplier fold as the request types: it starts at 1, adds 0 for each
		// null field, and wraps on int overflow.
		int result = 1;
		result = ((result * 31)+((this.head == null) ? 0 : this.head.hashCode()));
		result = ((result * 31)+((this.name == null) ? 0 : this.name.hashCode()));
		result = ((result * 31)+((this.idType == null) ? 0 : this.idType.hashCode()));
		result = ((result * 31)+((this.idNum == null) ? 0 : this.idNum.hashCode()));
		result = ((result * 31)+((this.procotolInfos == null) ? 0 : this.procotolInfos.hashCode()));
		result = ((result * 31)+((this.guardianCollectUrl == null) ? 0 : this.guardianCollectUrl.hashCode()));
		return result;
	}

	@Override
	public String toString() {
		// Prints all six values, including name and idNum, without masking.
		return MoreObjects.toStringHelper(this).add("head", this.head).add("name", this.name).add("idType", this.idType).add("idNum", this.idNum).add("procotolInfos", this.procotolInfos).add("guardianCollectUrl", this.guardianCollectUrl).toString();
	}
}
