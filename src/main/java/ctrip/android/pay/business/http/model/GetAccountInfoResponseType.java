/*
 * Holds the reply to an account-information request: the inherited response head, a result code
 * and message, a touch-pay token and an AccountInfo object. Each own value is a public mutable
 * field with a getter and setter. The equals, hashCode and toString methods compare, mix and print
 * all five values in one order. Equality and hashing therefore also depend on AccountInfo's own
 * equals and hashCode.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class GetAccountInfoResponseType extends PayHttpBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    
    public String resultCode;
    
    
    public String resultMessage;
    
    
    public String touchPayToken;
    
    
    public AccountInfo accountInfo;
    
    
    /**
     * Assigns the inherited head and the four own fields by position. resultCode, resultMessage
     * and touchPayToken are adjacent Strings, so a swap among them compiles silently.
     */
    public GetAccountInfoResponseType(ResponseHead head, String resultCode, String resultMessage, String touchPayToken, AccountInfo accountInfo) {
		super();
		this.head = head;
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
		this.touchPayToken = touchPayToken;
		this.accountInfo = accountInfo;
	}
    
    
	public GetAccountInfoResponseType() {
        super();
    }
	
    
	public String getResultCode() {
        return this.resultCode;
    }
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    
	public String getResultMessage() {
        return this.resultMessage;
    }
    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    
	public String getTouchPayToken() {
        return this.touchPayToken;
    }
    public void setTouchPayToken(String touchPayToken) {
        this.touchPayToken = touchPayToken;
    }

    
	public AccountInfo getAccountInfo() {
        return this.accountInfo;
    }
    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

	/**
	 * Requires exactly the same class, then compares head, result code, message, token and account
	 * info with Objects.equals, stopping at the first mismatch.
	 */
	public boolean equals(Object other) {
		if (other == null)
			return false;		
		if (getClass() != other.getClass())
			return false;
		GetAccountInfoResponseType casted = (GetAccountInfoResponseType) other;
		return (Objects.equals(head, casted.head))	
            && (Objects.equals(resultCode, casted.resultCode))
            && (Objects.equals(resultMessage, casted.resultMessage))
            && (Objects.equals(touchPayToken, casted.touchPayToken))
            && (Objects.equals(accountInfo, casted.accountInfo));
	}

	/**
	 * With all five values null the result is 31^5 = 28629151. If only resultCode "0" is set (hash
	 * 48), the steps give 31, then 31*31+48 = 1009, then 1009*31*31*31 = 30059119.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = hash * prime + ((this.head == null) ? 0 : this.head.hashCode());
		hash = hash * prime + ((this.resultCode == null) ? 0 : this.resultCode.hashCode());
		hash = hash * prime + ((this.resultMessage == null) ? 0 : this.resultMessage.hashCode());
		hash = hash * prime + ((this.touchPayToken == null) ? 0 : this.touchPayToken.hashCode());
		hash = hash * prime + ((this.accountInfo == null) ? 0 : this.accountInfo.hashCode());
		return hash;
	}

	/**
	 * Prints all five values in field order, including the nested accountInfo.
	 */
	@Override
	public String toString() {
		 return MoreObjects.toStringHelper(this)	
		 .add("head", this.head)
		 .add("resultCode", this.resultCode)
		 .add("resultMessage", this.resultMessage)
		 .add("touchPayToken", this.touchPayToken)
		 .add("accountInfo", this.accountInfo)
		 .toString();	
	}
   
   
};
