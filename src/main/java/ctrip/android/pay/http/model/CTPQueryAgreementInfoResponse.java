/*
 * Holds the reply to the agreement-content query: the response head inherited from
 * PayHttpBaseResponse and the returned content text. It is built by the two-argument constructor,
 * or empty and then filled through setters. equals, hashCode and toString all look at both fields,
 * so two responses with equal content but different heads do not match.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * CTP查询协议内容接口返回
 *
 */
public class CTPQueryAgreementInfoResponse extends PayHttpBaseResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public String agreementContent;  //协议内容
    

    public CTPQueryAgreementInfoResponse(ResponseHead head,String agreementContent){
        this.head = head;
        this.agreementContent = agreementContent;
    }
    
    public CTPQueryAgreementInfoResponse(){}
    

    @Override
    public ResponseHead getHead() {
        return head;
    }


    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }


    public String getAgreementContent() {
        return agreementContent;
    }

    public void setAgreementContent(String agreementContent) {
        this.agreementContent = agreementContent;
    }

	@Override
	public boolean equals(Object o) {
		if(null == o) {
			return false;
		}
		// Requires the exact same class, so subclass instances never compare equal to this type.
		if(getClass() != o.getClass()) {
			return false;
		}
		
		final CTPQueryAgreementInfoResponse other = (CTPQueryAgreementInfoResponse) o;
		return Objects.equals(this.head, other.head)
			&& Objects.equals(this.agreementContent, other.agreementContent);
	}
	
	@Override
	public int hashCode() {
		int hash = 1;
		
		// Null fields count as 0, so an empty response hashes to 1*31*31 = 961; the head's share
		// depends on ResponseHead's own hashCode.
		hash = hash * 31 + (null == this.head ? 0 : this.head.hashCode());
		hash = hash * 31 + (null == this.agreementContent ? 0 : this.agreementContent.hashCode());
		
		return hash;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("head", this.head)
			.add("agreementContent", this.agreementContent)
			.toString();
	}
}
