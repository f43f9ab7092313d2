/*
 * Carries a request that holds only a pay token, next to the request head inherited from
 * PayHttpBaseRequest. Equality, hashing and printing cover exactly those two values.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class GetAliInfoStrServiceRequestType extends PayHttpBaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    
    public String payToken;
    
    
    /**
     * Sets the inherited requestHead as well as the token; the no-argument form leaves the token
     * null.
     */
    public GetAliInfoStrServiceRequestType(RequestHead requestHead, String payToken) {
		super();
		this.requestHead = requestHead;
		this.payToken = payToken;
	}
    
    
	public GetAliInfoStrServiceRequestType() {
        super();
    }
	
    
	public String getPayToken() {
        return this.payToken;
    }
    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

	public boolean equals(Object other) {
		if (other == null)
			return false;		
		if (getClass() != other.getClass())
			return false;
		GetAliInfoStrServiceRequestType casted = (GetAliInfoStrServiceRequestType) other;
		return (Objects.equals(requestHead, casted.requestHead))	
            && (Objects.equals(payToken, casted.payToken));
	}

	/**
	 * With both values null the result is 961. With head null and payToken "a" (hash 97), it is
	 * 31*31+97 = 1058.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = hash * prime + ((this.requestHead == null) ? 0 : this.requestHead.hashCode());
		hash = hash * prime + ((this.payToken == null) ? 0 : this.payToken.hashCode());
		return hash;
	}

	/**
	 * Labels the inherited requestHead as "head" in the output.
	 */
	@Override
	public String toString() {
		 return MoreObjects.toStringHelper(this)	
		 .add("head", this.requestHead)
		 .add("payToken", this.payToken)
		 .toString();	
	}
   
   
};
