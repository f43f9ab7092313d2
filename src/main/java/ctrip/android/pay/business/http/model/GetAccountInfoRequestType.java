/*
 * Carries an account-information request: the inherited request head, a pay token and a key GUID,
 * plus device information and an operation bit-map list. Only the head, payToken and keyGUID go
 * through the full constructor, equals, hashCode and toString. The deviceInfo and opBitMap values
 * are set only through their public fields.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class GetAccountInfoRequestType extends PayHttpBaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not covered by equals, hashCode or toString. Two requests that differ only here, or only in
     * opBitMap, compare equal and print the same.
     */
    public PayDeviceInformationModel deviceInfo;

    public ArrayList<String> opBitMap;

    
    public String payToken;
    
    
    public String keyGUID;
    
    
    /**
     * Leaves deviceInfo and opBitMap null; callers assign them afterwards if needed.
     */
    public GetAccountInfoRequestType(RequestHead requestHead, String payToken, String keyGUID) {
		super();
		this.requestHead = requestHead;
		this.payToken = payToken;
		this.keyGUID = keyGUID;
	}
    
    
	public GetAccountInfoRequestType() {
        super();
    }
	
    
	public String getPayToken() {
        return this.payToken;
    }
    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    
	public String getKeyGUID() {
        return this.keyGUID;
    }
    public void setKeyGUID(String keyGUID) {
        this.keyGUID = keyGUID;
    }

	public boolean equals(Object other) {
		if (other == null)
			return false;		
		if (getClass() != other.getClass())
			return false;
		GetAccountInfoRequestType casted = (GetAccountInfoRequestType) other;
		return (Objects.equals(requestHead, casted.requestHead))	
            && (Objects.equals(payToken, casted.payToken))
            && (Objects.equals(keyGUID, casted.keyGUID));
	}

	/**
	 * With all three values null the result is 31^3 = 29791. Neither deviceInfo nor opBitMap ever
	 * changes the value.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = hash * prime + ((this.requestHead == null) ? 0 : this.requestHead.hashCode());
		hash = hash * prime + ((this.payToken == null) ? 0 : this.payToken.hashCode());
		hash = hash * prime + ((this.keyGUID == null) ? 0 : this.keyGUID.hashCode());
		return hash;
	}

	@Override
	public String toString() {
		 return MoreObjects.toStringHelper(this)	
		 .add("head", this.requestHead)
		 .add("payToken", this.payToken)
		 .add("keyGUID", this.keyGUID)
		 .toString();	
	}
   
   
};
