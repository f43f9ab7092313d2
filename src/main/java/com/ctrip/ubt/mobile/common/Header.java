/*
 * Serializable message header that holds a type, a version and a list of common values; equality
 * and hashing use all three.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Header implements Serializable{
	private static final long serialVersionUID = 3951824078127639173L;
	private String type;
	private String version;
	private List<Object> common;
    
	public Header() {}
	
	/**
	 * Only this constructor creates the common list; after the no-arg constructor, setCommon must
	 * supply a list before addCommon, equals or hashCode are used.
	 */
	public Header(String type, String version) {
		this.type = type;
		this.version = version;
		this.common = new ArrayList<Object>();
	}
		
	public void addCommon(Object common) {
		this.common.add(common);
	}
	
	@Override
	public boolean equals(Object object){
		if (object == null)
			return false;
		else if (!(object instanceof Header))
			return false;
		
		Header head = (Header)object;
		// A null type or version never compares equal, not even to the same object.
		if(type != null && type.equals(head.type) && version != null && version.equals(head.version) && common.equals(head.common))
			return true;
		else
			return false;
	}
    
    public int hashCode() {
    	StringBuffer sb = new StringBuffer();
    	// Hashes the concatenated text of type, version and the list's toString.
    	sb.append(type).append(version).append(common.toString());
    	
    	return sb.toString().hashCode();
    }
	
	public List<Object> getCommon() {
		return common;
	}
	
	public String getType() {
		return type;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setCommon(List<Object> common) {
		this.common = common;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
}
