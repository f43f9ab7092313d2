/*
 * Pairs a text with a url as one serializable value with value-based equality. equals matches both
 * fields with null-safe Objects.equals under an exact class check, and hashCode folds the same two
 * fields.
 */
package ctrip.android.pay.foundation.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class TagShowInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url;
    public String text;

    public TagShowInfo(String url,String text) {
		this.url = url;
		this.text = text;
	}

	public TagShowInfo() {
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}

	@Override
	public boolean equals( Object obj ) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) return false;
		TagShowInfo other = (TagShowInfo) obj;
		if (!Objects.equals(this.url, other.url)) {
			return false;
		}
		if (!Objects.equals(this.text, other.text)) {
			return false;
		}
		return true;
	}

	/**
	 * For example, url null and text "a" gives 31*1+0 = 31, then 31*31+97 = 1058, since
	 * "a".hashCode() is 97.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.url == null) ? 0 : this.url.hashCode());
		result = prime * result + ((this.text == null) ? 0 : this.text.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper( this )
				.add( "url", this.url )
				.add( "text", this.text )
				.toString();
	}
}
