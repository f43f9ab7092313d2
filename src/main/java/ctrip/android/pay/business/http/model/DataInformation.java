/*
 * Holds one data entry as a plain serializable value with eleven public fields, which callers may
 * set directly or through the paired getters and setters. The equals, hashCode and toString
 * methods all walk the same eleven fields in the same order. Instances are the element type of
 * ExtendDataSearchResponseType.datas, so comparing or hashing that response's list falls through
 * to these methods. Every field is public and mutable, so an entry's hash changes whenever any
 * field changes; an entry must not be changed while it sits in a hashed collection.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class DataInformation implements Serializable {

    /**
     * A fixed serial ID lets a stream written by one build be read by another, as long as the set
     * of fields stays compatible.
     */
    private static final long serialVersionUID = 1L;

    
    public String key;
    
    
    public String relationId;
    
    
    public Integer operationType;
    
    
    public Integer language;
    
    
    public String version;
    
    
    public String content;
    
    
    public String subContent;
    
    
    public String extend;
    
    
    public Integer dataType;
    
    
    public Integer subDataType;
    
    
    public Integer sort;
    
    
    /**
     * Assigns the arguments by position, in declaration order, with no checks, so any of them may
     * be null. Neighbouring parameters share types (key and relationId; operationType and
     * language; version through extend; dataType through sort), so swapped arguments still
     * compile.
     */
    public DataInformation(String key, String relationId, Integer operationType,
			Integer language, String version, String content,
			String subContent, String extend, Integer dataType,
			Integer subDataType, Integer sort) {
		super();
		this.key = key;
		this.relationId = relationId;
		this.operationType = operationType;
		this.language = language;
		this.version = version;
		this.content = content;
		this.subContent = subContent;
		this.extend = extend;
		this.dataType = dataType;
		this.subDataType = subDataType;
		this.sort = sort;
	}
    
    
	/**
	 * Leaves every field null, for callers to fill through the setters or the public fields.
	 */
	public DataInformation() {
        super();
    }
	
    
	public String getKey() {
        return this.key;
    }
    public void setKey(String key) {
        this.key = key;
    }

    
	public String getRelationId() {
        return this.relationId;
    }
    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    
	public Integer getOperationType() {
        return this.operationType;
    }
    public void setOperationType(Integer operationType) {
        this.operationType = operationType;
    }

    
	public Integer getLanguage() {
        return this.language;
    }
    public void setLanguage(Integer language) {
        this.language = language;
    }

    
	public String getVersion() {
        return this.version;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    
	public String getContent() {
        return this.content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    
	public String getSubContent() {
        return this.subContent;
    }
    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }

    
	public String getExtend() {
        return this.extend;
    }
    public void setExtend(String extend) {
        this.extend = extend;
    }

    
	public Integer getDataType() {
        return this.dataType;
    }
    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    
	public Integer getSubDataType() {
        return this.subDataType;
    }
    public void setSubDataType(Integer subDataType) {
        this.subDataType = subDataType;
    }

    
	public Integer getSort() {
        return this.sort;
    }
    public void setSort(Integer sort) {
        this.sort = sort;
    }

	/**
	 * Returns false for null and for any object whose runtime class differs, subclasses included.
	 * Otherwise it compares all eleven fields with Objects.equals, so two nulls match, a null
	 * never matches a value, and Integer fields compare by value rather than identity.
	 */
	public boolean equals(Object other) {
		if (other == null)
			return false;		
		if (getClass() != other.getClass())
			return false;
		DataInformation casted = (DataInformation) other;
		return (Objects.equals(key, casted.key))
            && (Objects.equals(relationId, casted.relationId))
            && (Objects.equals(operationType, casted.operationType))
            && (Objects.equals(language, casted.language))
            && (Objects.equals(version, casted.version))
            && (Objects.equals(content, casted.content))
            && (Objects.equals(subContent, casted.subContent))
            && (Objects.equals(extend, casted.extend))
            && (Objects.equals(dataType, casted.dataType))
            && (Objects.equals(subDataType, casted.subDataType))
            && (Objects.equals(sort, casted.sort));
	}

	/**
	 * Mixes the same eleven fields as equals, so equal entries hash alike. It starts at 1, then
	 * for each field multiplies by 31 and adds that field's hash, or 0 for null. With every field
	 * null the result is 31 to the eleventh power, which exceeds int range and wraps silently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = hash * prime + ((this.key == null) ? 0 : this.key.hashCode());
		hash = hash * prime + ((this.relationId == null) ? 0 : this.relationId.hashCode());
		hash = hash * prime + ((this.operationType == null) ? 0 : this.operationType.hashCode());
		hash = hash * prime + ((this.language == null) ? 0 : this.language.hashCode());
		hash = hash * prime + ((this.version == null) ? 0 : this.version.hashCode());
		hash = hash * prime + ((this.content == null) ? 0 : this.content.hashCode());
		hash = hash * prime + ((this.subContent == null) ? 0 : this.subContent.hashCode());
		hash = hash * prime + ((this.extend == null) ? 0 : this.extend.hashCode());
		hash = hash * prime + ((this.dataType == null) ? 0 : this.dataType.hashCode());
		hash = hash * prime + ((this.subDataType == null) ? 0 : this.subDataType.hashCode());
		hash = hash * prime + ((this.sort == null) ? 0 : this.sort.hashCode());
		return hash;
	}

	/**
	 * Prints all eleven fields by name in declaration order, with content, subContent and extend
	 * in full, so the text can be long.
	 */
	@Override
	public String toString() {
		 return MoreObjects.toStringHelper(this)	
                 .add("key", this.key)
		 .add("relationId", this.relationId)
		 .add("operationType", this.operationType)
		 .add("language", this.language)
		 .add("version", this.version)
		 .add("content", this.content)
		 .add("subContent", this.subContent)
		 .add("extend", this.extend)
		 .add("dataType", this.dataType)
		 .add("subDataType", this.subDataType)
		 .add("sort", this.sort)
		 .toString();
	}
   
   
};
