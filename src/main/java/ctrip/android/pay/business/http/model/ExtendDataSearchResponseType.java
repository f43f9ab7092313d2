/*
 * Holds the result of a data search: the response head inherited from PayHttpBaseResponse and a
 * list of DataInformation entries. Equality, hashing and text output cover exactly those two
 * values. For the list they delegate to the list's own methods, and so to each entry's methods.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ExtendDataSearchResponseType extends PayHttpBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    
    public List<DataInformation> datas;
    
    
    /**
     * Keeps the given list by reference, and a null list stays null, so readers of datas or
     * getDatas must handle null as well as an empty list.
     */
    public ExtendDataSearchResponseType(ResponseHead head, List<DataInformation> datas) {
		super();
		this.head = head;
		this.datas = datas;
	}
    
    
	public ExtendDataSearchResponseType() {
        super();
    }
	
    
	public ResponseHead getHead() {
        return this.head;
    }
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    
	public List<DataInformation> getDatas() {
        return this.datas;
    }
    public void setDatas(List<DataInformation> datas) {
        this.datas = datas;
    }

	public boolean equals(Object other) {
		if (other == null)
			return false;		
		if (getClass() != other.getClass())
			return false;
		ExtendDataSearchResponseType casted = (ExtendDataSearchResponseType) other;
		return (Objects.equals(head, casted.head))	
            && (Objects.equals(datas, casted.datas));
	}

	/**
	 * With both values null the result is 1*31*31 = 961. A non-null datas adds its list hash,
	 * which is built from every entry's hashCode.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = hash * prime + ((this.head == null) ? 0 : this.head.hashCode());
		hash = hash * prime + ((this.datas == null) ? 0 : this.datas.hashCode());
		return hash;
	}

	@Override
	public String toString() {
		 return MoreObjects.toStringHelper(this)	
		 .add("head", this.head)
		 .add("datas", this.datas)
		 .toString();	
	}
   
   
};
