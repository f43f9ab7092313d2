/*
 * Carries the query for agreement content: the head inherited from PayHttpBaseRequest plus a
 * token, a scene code and an agreement number, each reachable as a public field and through its
 * getter and setter. Values come from the four-argument constructor, or from the empty constructor
 * followed by setters. Nothing is validated, so any field may stay null. equals, hashCode and
 * toString all cover the same four values, head included, so two requests match only when all four
 * match.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 查询协议内容接口请求
 */
public class CTPQueryAgreementInfoRequest extends PayHttpBaseRequest implements Serializable {
	
    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
	
    public String payToken;  //支付合作商token
    public Integer agreeScene;  //协议场景
    public String agreeNo;  //协议编号
    

    public CTPQueryAgreementInfoRequest(RequestHead head,String payToken, Integer agreeScene, String agreeNo){
        this.requestHead = head;
        this.payToken = payToken;
        this.agreeScene = agreeScene;
        this.agreeNo = agreeNo;
    }
    
    public CTPQueryAgreementInfoRequest(){}
    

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

    public Integer getAgreeScene() {
        return agreeScene;
    }

    public void setAgreeScene(Integer agreeScene) {
        this.agreeScene = agreeScene;
    }

    public String getAgreeNo() {
        return agreeNo;
    }

    public void setAgreeNo(String agreeNo) {
        this.agreeNo = agreeNo;
    }

	@Override
	public boolean equals(Object o) {
		if(null == o) {
			return false;
		}
		// Requires the exact same class rather than instanceof, so a subclass instance never
		// equals a plain request even with identical fields.
		if(getClass() != o.getClass()) {
			return false;
		}
		
		final CTPQueryAgreementInfoRequest other = (CTPQueryAgreementInfoRequest) o;
		return Objects.equals(this.requestHead, other.requestHead)
			&& Objects.equals(this.payToken, other.payToken)
			&& Objects.equals(this.agreeScene, other.agreeScene)
			&& Objects.equals(this.agreeNo, other.agreeNo);
	}
	
	@Override
	public int hashCode() {
		// Starts at 1 and folds each field as hash*31+fieldHash, with null counting as 0; with all
		// four fields null this steps through 31, 961 and 29791 to 923521.
		int hash = 1;
		
		hash = hash * 31 + (null == this.requestHead ? 0 : this.requestHead.hashCode());
		hash = hash * 31 + (null == this.payToken ? 0 : this.payToken.hashCode());
		hash = hash * 31 + (null == this.agreeScene ? 0 : this.agreeScene.hashCode());
		hash = hash * 31 + (null == this.agreeNo ? 0 : this.agreeNo.hashCode());
		
		return hash;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("head", this.requestHead)
			.add("payToken", this.payToken)
			.add("agreeScene", this.agreeScene)
			.add("agreeNo", this.agreeNo)
			.toString();
	}
}
