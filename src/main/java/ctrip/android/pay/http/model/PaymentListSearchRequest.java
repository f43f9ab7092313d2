/*
 * Bundles the request head inherited from PayHttpBaseRequest with a token string, a MarkInfo and a
 * list of coordinates into one serializable request value. It is built through the four-argument
 * constructor, or through the empty constructor and the setters. equals, hashCode and toString all
 * cover the inherited head as well as the three fields declared here.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.BasicCoordinate;
import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 支付方式列表查询
 */
public class PaymentListSearchRequest extends PayHttpBaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    public String payToken;
    public MarkInfo markInfo;
    public List<BasicCoordinate> coordinateList;

    /**
     * The head goes into the inherited field, and the parameter named mark goes into markInfo. All
     * values are kept by reference without copying or checks.
     */
    public PaymentListSearchRequest(RequestHead requestHead, String payToken, MarkInfo mark, List<BasicCoordinate> coordinateList) {
        this.requestHead = requestHead;
        this.payToken = payToken;
        this.markInfo = mark;
        this.coordinateList = coordinateList;
    }

    public PaymentListSearchRequest() {
    }

    /**
     * These overrides read and write the same inherited field and add no other behaviour.
     */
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

    public MarkInfo getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(MarkInfo markInfo) {
        this.markInfo = markInfo;
    }

    public List<BasicCoordinate> getCoordinateList() {
        return coordinateList;
    }

    public void setCoordinateList(List<BasicCoordinate> coordinateList) {
        this.coordinateList = coordinateList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }
        PaymentListSearchRequest paymentListSearchRequest = (PaymentListSearchRequest) obj;
        // Because the inherited head is compared too, two requests with the same token but
        // different heads are unequal. The head comparison relies on RequestHead's own equals.
        return Objects.equals(requestHead, paymentListSearchRequest.requestHead)
                && Objects.equals(payToken, paymentListSearchRequest.payToken)
                && Objects.equals(markInfo, paymentListSearchRequest.markInfo)
                && Objects.equals(coordinateList, paymentListSearchRequest.coordinateList);
    }

    @Override
    public int hashCode() {
        // With every field null, the fold gives 31^4 = 923521. With only payToken set to "a" (hash
        // 97), the value runs 1, 31, 1058, 32798, 1016738.
        int result = 1;
        result = 31 * result + (requestHead == null ? 0 : requestHead.hashCode());
        result = 31 * result + (payToken == null ? 0 : payToken.hashCode());
        result = 31 * result + (markInfo == null ? 0 : markInfo.hashCode());
        result = 31 * result + (coordinateList == null ? 0 : coordinateList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The inherited head is printed under the label "head" rather than under its field name.
        return MoreObjects.toStringHelper(this)
                .add("head", requestHead)
                .add("payToken", payToken)
                .add("markInfo", markInfo)
                .add("coordinateList", coordinateList)
                .toString();
    }
}
