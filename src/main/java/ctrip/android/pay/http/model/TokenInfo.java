/*
 * Serializable pair of strings with value equality on both, through the same
 * getClass-then-Objects.equals pattern and 31-based hash as the other holders.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class TokenInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String tokenId;

    public String tokenType;

    /**
     * Both values are stored as given; either may be null.
     */
    public TokenInfo(String tokenId, String tokenType) {
        this.tokenId = tokenId;

        this.tokenType = tokenType;
    }

    public TokenInfo(){

    }

    public String getTokenId(){
        return tokenId;
    }

    public void setTokenId(String tokenId){
        this.tokenId = tokenId;
    }

    public String getTokenType(){
        return tokenType;
    }

    public void setTokenType(String tokenType){
        this.tokenType = tokenType;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if(getClass() != obj.getClass()) return false;
        boolean result = false;
        TokenInfo item = (TokenInfo) obj;
        // Both fields must match, with two nulls counting as equal.
        result = Objects.equals(tokenId, item.tokenId) &&
                Objects.equals(tokenType, item.tokenType);

        return result;
    }

    @Override
    public int hashCode(){
        // Worked example: both fields null gives 1 * 31 + 0 = 31, then 31 * 31 + 0 = 961; tokenId
        // "a" (hash 97) with a null type gives 31 + 97 = 128, then 128 * 31 = 3968.
        int hashCode = 1;

        hashCode = hashCode *31 + (tokenId==null ? 0:tokenId.hashCode());
        hashCode = hashCode *31 + (tokenType==null ? 0:tokenType.hashCode());

        return hashCode;
    }

    @Override
    public String toString(){
        return MoreObjects.toStringHelper(this)
                .add("tokenId", tokenId)
                .add("tokenType", tokenType)
                .toString();
    }
}
