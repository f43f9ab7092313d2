/*
 * Mutable, serializable holder for a response head, one boxed integer result code and four
 * strings. It has an empty constructor for setter-based filling and an all-arguments constructor.
 * equals and hashCode cover the same six fields in the same order, and toString passes them to
 * MoreObjects.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class ThirdPaySignResponse implements Serializable {
    /**
     * Must stay 1 for instances serialized by earlier builds to keep deserializing.
     */
    private static final long serialVersionUID = 1L;

    public ResponseHead head;

    /**
     * May be null when never set; comparing it with == against an int unboxes it and throws
     * NullPointerException in that case, whereas equals(Integer) does not.
     */
    public Integer resultCode;

    public String resultMessage;

    public String thirdPaySigurature;

    public String requestUrl;

    public String collectionId;

    /**
     * Positional arguments, four of them String, so swapping resultMessage, thirdPaySigurature,
     * requestUrl or collectionId compiles without complaint; values are stored as given, without
     * checks.
     */
    public ThirdPaySignResponse(ResponseHead head, Integer resultCode,
                                String resultMessage, String thirdPaySigurature,
                                String requestUrl, String collectionId) {
        this.head = head;

        this.resultCode = resultCode;

        this.resultMessage = resultMessage;

        this.thirdPaySigurature = thirdPaySigurature;

        this.requestUrl = requestUrl;

        this.collectionId = collectionId;
    }

    public ThirdPaySignResponse(){

    }

    public ResponseHead getHead(){
        return head;
    }

    public void setHead(ResponseHead head){
        this.head = head;
    }

    public Integer getResultCode(){
        return resultCode;
    }

    public void setResultCode(Integer resultCode){
        this.resultCode = resultCode;
    }

    public String getResultMessage(){
        return resultMessage;
    }

    public void setResultMessage(String resultMessage){
        this.resultMessage = resultMessage;
    }

    public String getThirdPaySigurature(){
        return thirdPaySigurature;
    }

    public void setThirdPaySigurature(String thirdPaySigurature){
        this.thirdPaySigurature = thirdPaySigurature;
    }

    public String getRequestUrl(){
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl){
        this.requestUrl = requestUrl;
    }

    public String getCollectionId(){
        return collectionId;
    }

    public void setCollectionId(String collectionId){
        this.collectionId = collectionId;
    }

    @Override
    public boolean equals(Object obj) {
        // Null yields false without throwing.
        if(obj == null) return false;
        // getClass comparison means a subclass instance never equals this class, even with the
        // same field values.
        if(getClass() != obj.getClass()) return false;
        boolean result = false;
        ThirdPaySignResponse item = (ThirdPaySignResponse) obj;
        // Each pair goes through Objects.equals, so null matches only null, and resultCode
        // compares by Integer value rather than by identity.
        result = Objects.equals(head, item.head) &&
                Objects.equals(resultCode, item.resultCode) &&
                Objects.equals(resultMessage, item.resultMessage) &&
                Objects.equals(thirdPaySigurature, item.thirdPaySigurature) &&
                Objects.equals(requestUrl, item.requestUrl) &&
                Objects.equals(collectionId, item.collectionId);

        return result;
    }

    @Override
    public int hashCode(){
        // Same 31-multiplier fold as equals' field order, with null contributing 0; e.g. with
        // every field null the value is 31 to the sixth power, computed in wrapping int
        // arithmetic.
        int hashCode = 1;

        hashCode = hashCode *31 + (head==null ? 0:head.hashCode());
        hashCode = hashCode *31 + (resultCode==null ? 0:resultCode.hashCode());
        hashCode = hashCode *31 + (resultMessage==null ? 0:resultMessage.hashCode());
        hashCode = hashCode *31 + (thirdPaySigurature==null ? 0:thirdPaySigurature.hashCode());
        hashCode = hashCode *31 + (requestUrl==null ? 0:requestUrl.hashCode());
        hashCode = hashCode *31 + (collectionId==null ? 0:collectionId.hashCode());

        return hashCode;
    }

    @Override
    public String toString(){
        // Labels mirror the field names exactly, including thirdPaySigurature.
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("resultCode", resultCode)
                .add("resultMessage", resultMessage)
                .add("thirdPaySigurature", thirdPaySigurature)
                .add("requestUrl", requestUrl)
                .add("collectionId", collectionId)
                .toString();
    }
}
