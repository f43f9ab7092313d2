/*
 * Holds a reply made of the inherited response head and a single info string, each reachable
 * through a getter and setter. The equals, hashCode and toString methods use exactly those two
 * values.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class GetAliInfoStrServiceResponseType extends PayHttpBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    
    public String infoStr;
    
    
    public GetAliInfoStrServiceResponseType(ResponseHead head, String infoStr) {
		super();
		this.head = head;
		this.infoStr = infoStr;
	}
    
    
	public GetAliInfoStrServiceResponseType() {
        super();
    }
	
    
	public ResponseHead getHead() {
        return this.head;
    }
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    
	public String getInfoStr() {
        return this.infoStr;
    }
    public void setInfoStr(String infoStr) {
        this.infoStr = infoStr;
    }

	/**
	 * Only an object of exactly this class can match. head and infoStr are each compared with
	 * Objects.equals, so a null infoStr matches only another null.
	 */
	public boolean equals(Object other) {
		if (other == null)
			return false;		
		if (getClass() != other.getClass())
			return false;
		GetAliInfoStrServiceResponseType casted = (GetAliInfoStrServiceResponseType) other;
		return (Objects.equals(head, casted.head))	
            && (Objects.equals(infoStr, casted.infoStr));
	}

	/**
	 * With both values null the result is 961. infoStr adds its String hash after the head term
	 * has been multiplied by 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = hash * prime + ((this.head == null) ? 0 : this.head.hashCode());
		hash = hash * prime + ((this.infoStr == null) ? 0 : this.infoStr.hashCode());
		return hash;
	}

	@Override
	public String toString() {
		 return MoreObjects.toStringHelper(this)	
		 .add("head", this.head)
		 .add("infoStr", this.infoStr)
		 .toString();	
	}
   
   
};
