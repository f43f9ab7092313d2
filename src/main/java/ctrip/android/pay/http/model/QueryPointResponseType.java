/*
 * Carries the reply to a point query: the response head inherited from PayHttpBaseResponse plus
 * one PointQueryInfo payload. equals, hashCode and toString all cover exactly these two values.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.PointQueryInfo;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 积分信息查询响应
 * 
 */
public class QueryPointResponseType extends PayHttpBaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * May be null, for example after the no-argument constructor; callers need to check it before
	 * reading the payload.
	 */
	public PointQueryInfo pointqueryinfo;

	/**
	 * head is not declared here; this constructor and getHead/setHead read and write the field
	 * inherited from PayHttpBaseResponse.
	 */
	public QueryPointResponseType(ResponseHead head,
			PointQueryInfo pointqueryinfo) {
		super();
		this.head = head;
		this.pointqueryinfo = pointqueryinfo;
	}

	public QueryPointResponseType() {
		super();
	}

	public ResponseHead getHead() {
		return head;
	}

	public void setHead(ResponseHead head) {
		this.head = head;
	}

	public PointQueryInfo getPointqueryinfo() {
		return pointqueryinfo;
	}

	public void setPointqueryinfo(PointQueryInfo pointqueryinfo) {
		this.pointqueryinfo = pointqueryinfo;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final QueryPointResponseType other = (QueryPointResponseType) obj;
		return (Objects.equals(head, other.head) && Objects.equals(
				pointqueryinfo, other.pointqueryinfo));
	}

	/**
	 * Uses the same 31-multiplier fold as equals' field order; with both values null the result is
	 * 31 * 31 = 961.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (this.head == null ? 0 : this.head.hashCode());
		result = 31
				* result
				+ (this.pointqueryinfo == null ? 0 : this.pointqueryinfo
						.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("head", this.head)
				.add("pointqueryinfo", this.pointqueryinfo)
				.toString();
	}
}
