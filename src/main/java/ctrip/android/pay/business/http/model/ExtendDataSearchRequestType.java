/*
 * Carries a data-search request: a data version, a list of data-type strings and a key GUID, next
 * to the request head inherited from PayHttpBaseRequest. The full constructor sets that inherited
 * head together with the three own fields. The equals, hashCode and toString methods all cover the
 * head plus the three fields.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ExtendDataSearchRequestType extends PayHttpBaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    
    public String dataVersion;
    
    
    public List<String> dataType;
    
    
    public String keyGUID;
    
    
    /**
     * Stores the caller's list reference itself, not a copy, so later changes to that list show up
     * in this request and in its hash.
     */
    public ExtendDataSearchRequestType(RequestHead requestHead, String dataVersion, List<String> dataType, String keyGUID) {
		super();
		this.requestHead = requestHead;
		this.dataVersion = dataVersion;
		this.dataType = dataType;
		this.keyGUID = keyGUID;
	}
    
    
	public ExtendDataSearchRequestType() {
        super();
    }
	
    
	public String getDataVersion() {
        return this.dataVersion;
    }
    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    
	public List<String> getDataType() {
        return this.dataType;
    }
    public void setDataType(List<String> dataType) {
        this.dataType = dataType;
    }

    
	public String getKeyGUID() {
        return this.keyGUID;
    }
    public void setKeyGUID(String keyGUID) {
        this.keyGUID = keyGUID;
    }

	/**
	 * Only an object of exactly this class can match. The list is compared by its own equals,
	 * which for standard lists needs the same elements in the same order, so ["1","2"] and
	 * ["2","1"] differ.
	 */
	public boolean equals(Object other) {
		if (other == null)
			return false;		
		if (getClass() != other.getClass())
			return false;
		ExtendDataSearchRequestType casted = (ExtendDataSearchRequestType) other;
		return (Objects.equals(requestHead, casted.requestHead))	
            && (Objects.equals(dataVersion, casted.dataVersion))
            && (Objects.equals(dataType, casted.dataType))
            && (Objects.equals(keyGUID, casted.keyGUID));
	}

	/**
	 * Mixes the head, version, list and GUID in the same order as equals. With all four null the
	 * result is 31^4 = 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = hash * prime + ((this.requestHead == null) ? 0 : this.requestHead.hashCode());
		hash = hash * prime + ((this.dataVersion == null) ? 0 : this.dataVersion.hashCode());
		hash = hash * prime + ((this.dataType == null) ? 0 : this.dataType.hashCode());
		hash = hash * prime + ((this.keyGUID == null) ? 0 : this.keyGUID.hashCode());
		return hash;
	}

	/**
	 * Prints the inherited requestHead under the label "head".
	 */
	@Override
	public String toString() {
		 return MoreObjects.toStringHelper(this)	
		 .add("head", this.requestHead)
		 .add("dataVersion", this.dataVersion)
		 .add("dataType", this.dataType)
		 .add("keyGUID", this.keyGUID)
		 .toString();	
	}
   
   
};
