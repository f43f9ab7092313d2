/*
 * Pairs a router-way id with a payment-way token as a small serializable value. Its equals,
 * hashCode and toString methods use both strings, in that order.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class RouterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    
    public String routerWayId;
    
    
    public String paymentWayToken;
    
    
    public RouterInfo(String routerWayId, String paymentWayToken) {
		super();
		this.routerWayId = routerWayId;
		this.paymentWayToken = paymentWayToken;
	}
    
    
	public RouterInfo() {
        super();
    }
	
    
	public String getRouterWayId() {
        return this.routerWayId;
    }
    public void setRouterWayId(String routerWayId) {
        this.routerWayId = routerWayId;
    }

    
	public String getPaymentWayToken() {
        return this.paymentWayToken;
    }
    public void setPaymentWayToken(String paymentWayToken) {
        this.paymentWayToken = paymentWayToken;
    }

	/**
	 * Returns false for null and for another runtime class, subclasses included. Otherwise both
	 * strings must match through Objects.equals, where null equals only null.
	 */
	public boolean equals(Object other) {
		if (other == null)
			return false;		
		if (getClass() != other.getClass())
			return false;
		RouterInfo casted = (RouterInfo) other;
		return (Objects.equals(routerWayId, casted.routerWayId))	
            && (Objects.equals(paymentWayToken, casted.paymentWayToken));
	}

	/**
	 * With routerWayId "a" (hash 97) and a null token the result is (1*31+97)*31+0 = 3968.
	 * Swapping the two values gives 1058, because each field's position sets its multiplier.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = hash * prime + ((this.routerWayId == null) ? 0 : this.routerWayId.hashCode());
		hash = hash * prime + ((this.paymentWayToken == null) ? 0 : this.paymentWayToken.hashCode());
		return hash;
	}

	@Override
	public String toString() {
		 return MoreObjects.toStringHelper(this)	
		 .add("routerWayId", this.routerWayId)
		 .add("paymentWayToken", this.paymentWayToken)
		 .toString();	
	}
   
   
};
