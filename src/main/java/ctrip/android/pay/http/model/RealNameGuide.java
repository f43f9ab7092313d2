/*
 * Holds the data that guides a user to real-name verification: a type code, a guide interval, a
 * user id and a URL. The values are set through the full constructor or through setters, and
 * equals, hashCode and toString each cover all four fields.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 引导实名信息
 * 
 */
public class RealNameGuide implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed Integer, so it can be null when the type was never set; unboxing it without a check
	 * would throw.
	 */
	public Integer realNameType;
	/**
	 * The interval is kept as text, and this class never parses it into a number or a duration.
	 */
	public String realNameGuideInterval;
	public String realNameUserId;
	public String nativeWechatUrl;

	/**
	 * Copies the four arguments straight into the fields with no validation.
	 */
	public RealNameGuide(Integer realNameType, String realNameGuideInterval,
			String realNameUserId, String nativeWechatUrl) {
		super();
		this.realNameType = realNameType;
		this.realNameGuideInterval = realNameGuideInterval;
		this.realNameUserId = realNameUserId;
		this.nativeWechatUrl = nativeWechatUrl;
	}

	public RealNameGuide() {
		super();
	}

	public Integer getRealNameType() {
		return realNameType;
	}

	public void setRealNameType(Integer realNameType) {
		this.realNameType = realNameType;
	}

	public String getRealNameGuideInterval() {
		return realNameGuideInterval;
	}

	public void setRealNameGuideInterval(String realNameGuideInterval) {
		this.realNameGuideInterval = realNameGuideInterval;
	}

	public String getRealNameUserId() {
		return realNameUserId;
	}

	public void setRealNameUserId(String realNameUserId) {
		this.realNameUserId = realNameUserId;
	}

	public String getNativeWechatUrl() {
		return nativeWechatUrl;
	}

	public void setNativeWechatUrl(String nativeWechatUrl) {
		this.nativeWechatUrl = nativeWechatUrl;
	}

	/**
	 * Returns false for null or for a different runtime class, and otherwise compares all four
	 * fields with Objects.equals, so two null fields match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final RealNameGuide other = (RealNameGuide) obj;
		return (Objects.equals(realNameType, other.realNameType)
				&& Objects.equals(realNameGuideInterval,
						other.realNameGuideInterval)
				&& Objects.equals(realNameUserId, other.realNameUserId) && Objects
					.equals(nativeWechatUrl, other.nativeWechatUrl));
	}

	/**
	 * Null fields contribute 0, so an instance with all four fields unset hashes to 31^4 = 923521.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result
				+ (this.realNameType == null ? 0 : this.realNameType.hashCode());
		result = 31
				* result
				+ (this.realNameGuideInterval == null ? 0
						: this.realNameGuideInterval.hashCode());
		result = 31
				* result
				+ (this.realNameUserId == null ? 0 : this.realNameUserId
						.hashCode());
		result = 31
				* result
				+ (this.nativeWechatUrl == null ? 0 : this.nativeWechatUrl
						.hashCode());
		return result;
	}

	/**
	 * All four fields are printed as stored, including the user id and the URL.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("realNameType", this.realNameType)
				.add("realNameGuideInterval", this.realNameGuideInterval)
				.add("realNameUserId", this.realNameUserId)
				.add("nativeWechatUrl", this.nativeWechatUrl)
				.toString();
	}

}
