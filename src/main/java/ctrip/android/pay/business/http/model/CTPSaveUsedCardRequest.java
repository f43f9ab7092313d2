/*
 * Request body for saving a used card: payToken, routerInfo and cardInfoId travel alongside the
 * inherited requestHead. equals, hashCode and toString cover all four fields, the head included.
 * Equal requests therefore always hash alike.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class CTPSaveUsedCardRequest extends PayHttpBaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * payToken
     */
    public String payToken;
    /**
     * routerInfo
     */
    public RouterInfo routerInfo;
    /**
     * cardInfoId
     */
    public String cardInfoId;

    public CTPSaveUsedCardRequest(RequestHead head, String payToken, RouterInfo routerInfo, String cardInfoId) {
        // Stores into the requestHead field inherited from PayHttpBaseRequest, which the getter
        // and setter below also use.
        this.requestHead = head;
        this.payToken = payToken;
        this.routerInfo = routerInfo;
        this.cardInfoId = cardInfoId;
    }

    public CTPSaveUsedCardRequest() {
    }

    @Override
    public RequestHead getRequestHead() {
        return this.requestHead;
    }

    @Override
    public void setRequestHead(RequestHead head) {
        this.requestHead = head;
    }

    public String getPayToken() {
        return this.payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public RouterInfo getRouterInfo() {
        return this.routerInfo;
    }

    public void setRouterInfo(RouterInfo routerInfo) {
        this.routerInfo = routerInfo;
    }

    public String getCardInfoId() {
        return this.cardInfoId;
    }

    public void setCardInfoId(String cardInfoId) {
        this.cardInfoId = cardInfoId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        CTPSaveUsedCardRequest other = (CTPSaveUsedCardRequest)obj;
        // The head takes part in equality, so two requests with the same card data but different
        // heads are not equal.
        return Objects.equals(requestHead, other.requestHead)
            && Objects.equals(payToken, other.payToken)
            && Objects.equals(routerInfo, other.routerInfo)
            && Objects.equals(cardInfoId, other.cardInfoId);
    }

    @Override
    public int hashCode() {
        // Built by repeated multiply-by-31 in int arithmetic, which wraps on overflow. With all
        // four fields null the result is 31^4 = 923521.
        return (((((((31 + (requestHead == null ? 0 : requestHead.hashCode())) * 31)
                    + (payToken == null ? 0 : payToken.hashCode())) * 31)
                    + (routerInfo == null ? 0 : routerInfo.hashCode())) * 31)
                    + (cardInfoId == null ? 0 : cardInfoId.hashCode()));
    }

    @Override
    public String toString() {
        // The inherited requestHead is printed under the label "head".
        return MoreObjects.toStringHelper(this)
            .add("head", requestHead)
            .add("payToken", payToken)
            .add("routerInfo", routerInfo)
            .add("cardInfoId", cardInfoId)
            .toString();
    }
}
