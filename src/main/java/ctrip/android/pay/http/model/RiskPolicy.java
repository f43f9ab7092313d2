/*
 * Wraps a single nullable Integer policy code with value-based equals, hashCode and toString.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 风控策略
 * 
 */
public class RiskPolicy implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Integer policy;

	public RiskPolicy(Integer policy) {
		super();
		this.policy = policy;
	}

	public RiskPolicy() {
		super();
	}

	public Integer getPolicy() {
		return policy;
	}

	public void setPolicy(Integer policy) {
		this.policy = policy;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final RiskPolicy other = (RiskPolicy) obj;
		return (Objects.equals(this.policy, other.policy));
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Integer.hashCode is the value itself, so a policy of 5 gives 31 + 5 = 36, and a null
		// policy gives 31.
		result = 31 * result + (this.policy == null ? 0 : this.policy.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("policy", this.policy)
				.toString();
	}

}
