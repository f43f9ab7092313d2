/*
 * Request body holding a payment token and a CardInfo, with the request head inherited from
 * PayHttpBaseRequest; equality, hashing and toString rest on the token and card alone.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class QueryDccExchangeRateRequest extends PayHttpBaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    public String payToken;
    public CardInfo cardInfo;

    /**
     * Writes the inherited requestHead along with the two fields declared here, storing the
     * CardInfo reference as given.
     */
    public QueryDccExchangeRateRequest(RequestHead requestHead, String payToken, CardInfo cardInfo) {
        this.requestHead = requestHead;
        this.payToken = payToken;
        this.cardInfo = cardInfo;
    }

    public QueryDccExchangeRateRequest() {
        super();
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    /**
     * A null or a different runtime class gives false. requestHead takes no part, so two requests
     * that differ only in head are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        QueryDccExchangeRateRequest o = (QueryDccExchangeRateRequest) obj;
        return Objects.equals(this.payToken, o.payToken)
                && Objects.equals(this.cardInfo, o.cardInfo);
    }

    /**
     * Uses the same two fields as equals. Example: both null gives 31 * 31 = 961.
     */
    @Override
    public int hashCode() {
        int hashCode = 31 + (payToken == null ? 0 : payToken.hashCode());
        hashCode = 31 * hashCode + (cardInfo == null ? 0 : cardInfo.hashCode());
        return hashCode;
    }

    /**
     * requestHead is left out of the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("payToken", payToken)
                .add("cardInfo", cardInfo)
                .toString();
    }
}
