/*
 * Carries the points-redemption terms for a payment as 13 String fields with matching getters and
 * setters. It holds limits such as the maximum and minimum deduction, the point step, the value of
 * one point and the usable balance, plus rule texts, all exactly as supplied. Nothing here
 * converts these strings to numbers or checks them against each other. equals, hashCode and
 * toString each cover all 13 fields. Instances are serializable but, unlike the discount model
 * beside it, not cloneable.
 */
package ctrip.android.pay.foundation.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class PointQueryInfo implements Serializable {
    /**
     * Fixed version id, so serialized forms stay readable across compatible field changes. Fields
     * missing from the stream deserialize as null.
     */
    private static final long serialVersionUID = 1L;
    /**
     * No field has an initializer, so an instance from the no-arg constructor holds 13 nulls.
     * Callers reading amounts must allow for null as well as malformed text.
     */
    public String token;
    public String atMostAmount;/* 最多抵扣金额 */
    public String pointCountStep;/* 积分使用粒度 */
    public String pointCountAmount;/* 1积分对应的金额 */
    public String atMostPercent;/* 最高多少积分可抵一笔订单价格 */
    public String atLeastAmount;/* 积分抵扣金额最小额 */
    public String pointsAmount;/* 可用积分 */
    public String ruleId;/* 规则id */
    public String ruleName;/* 规则名称 */
	public String ruleDescTitle;/* 规则详细描述 */
	public String caption;/* 显示描述 */
	public String ruleTip;/* 当前使用规则 */
	public String pointName;
	/**
	 * All 13 arguments are Strings taken by position and stored as given, null included. A
	 * misordered call compiles without error, so follow the declaration order exactly.
	 */
	public PointQueryInfo(String token,String atMostAmount,String pointCountStep,String pointCountAmount,String atMostPercent,String atLeastAmount,String pointsAmount,String ruleId,String ruleName,String ruleDescTitle,String caption,String ruleTip,String pointName) {
		this.token = token;
		this.atMostAmount = atMostAmount;
		this.pointCountStep = pointCountStep;
		this.pointCountAmount = pointCountAmount;
		this.atMostPercent = atMostPercent;
		this.atLeastAmount = atLeastAmount;
		this.pointsAmount = pointsAmount;
		this.ruleId = ruleId;
		this.ruleName = ruleName;
		this.ruleDescTitle = ruleDescTitle;
		this.caption = caption;
		this.ruleTip = ruleTip;
		this.pointName = pointName;
	}

	/**
	 * Leaves every field null until setters or direct field writes fill it.
	 */
	public PointQueryInfo() {
	}


	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public String getAtMostAmount() {
		return atMostAmount;
	}


	public void setAtMostAmount(String atMostAmount) {
		this.atMostAmount = atMostAmount;
	}


	public String getPointCountStep() {
		return pointCountStep;
	}


	public void setPointCountStep(String pointCountStep) {
		this.pointCountStep = pointCountStep;
	}


	public String getPointCountAmount() {
		return pointCountAmount;
	}


	public void setPointCountAmount(String pointCountAmount) {
		this.pointCountAmount = pointCountAmount;
	}


	public String getAtMostPercent() {
		return atMostPercent;
	}


	public void setAtMostPercent(String atMostPercent) {
		this.atMostPercent = atMostPercent;
	}


	public String getAtLeastAmount() {
		return atLeastAmount;
	}


	public void setAtLeastAmount(String atLeastAmount) {
		this.atLeastAmount = atLeastAmount;
	}


	public String getPointsAmount() {
		return pointsAmount;
	}


	public void setPointsAmount(String pointsAmount) {
		this.pointsAmount = pointsAmount;
	}


	public String getRuleId() {
		return ruleId;
	}


	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}


	public String getRuleName() {
		return ruleName;
	}


	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}


	public String getRuleDescTitle() {
		return ruleDescTitle;
	}


	public void setRuleDescTitle(String ruleDescTitle) {
		this.ruleDescTitle = ruleDescTitle;
	}


	public String getCaption() {
		return caption;
	}


	public void setCaption(String caption) {
		this.caption = caption;
	}


	public String getRuleTip() {
		return ruleTip;
	}


	public void setRuleTip(String ruleTip) {
		this.ruleTip = ruleTip;
	}


	public String getPointName() {
		return pointName;
	}


	public void setPointName(String pointName) {
		this.pointName = pointName;
	}


	/**
	 * Equal only when the classes match and all 13 fields match pairwise under Objects.equals,
	 * where two nulls count as equal. Amounts are compared as text, so "1.0" and "1.00" differ.
	 */
	@Override
	public boolean equals( Object obj ) {
		if (obj == null) {
			return false;
		}
		// Exact class check, so a subclass instance is never equal to a base instance, and the
		// cast below is always safe.
		if (getClass() != obj.getClass()) return false;
		PointQueryInfo other = (PointQueryInfo) obj;
		if (!Objects.equals(this.token, other.token)) {
			return false;
		}
		if (!Objects.equals(this.atMostAmount, other.atMostAmount)) {
			return false;
		}
		if (!Objects.equals(this.pointCountStep, other.pointCountStep)) {
			return false;
		}
		if (!Objects.equals(this.pointCountAmount, other.pointCountAmount)) {
			return false;
		}
		if (!Objects.equals(this.atMostPercent, other.atMostPercent)) {
			return false;
		}
		if (!Objects.equals(this.atLeastAmount, other.atLeastAmount)) {
			return false;
		}
		if (!Objects.equals(this.pointsAmount, other.pointsAmount)) {
			return false;
		}
		if (!Objects.equals(this.ruleId, other.ruleId)) {
			return false;
		}
		if (!Objects.equals(this.ruleName, other.ruleName)) {
			return false;
		}
		if (!Objects.equals(this.ruleDescTitle, other.ruleDescTitle)) {
			return false;
		}
		if (!Objects.equals(this.caption, other.caption)) {
			return false;
		}
		if (!Objects.equals(this.ruleTip, other.ruleTip)) {
			return false;
		}
		if (!Objects.equals(this.pointName, other.pointName)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the standard 31-multiplier fold over the same 13 fields, with 0 standing for null, so
	 * equal objects share a hash. For example, all fields null gives 31^13 with int overflow, the
	 * same value for every empty instance.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.token == null) ? 0 : this.token.hashCode());
		result = prime * result + ((this.atMostAmount == null) ? 0 : this.atMostAmount.hashCode());
		result = prime * result + ((this.pointCountStep == null) ? 0 : this.pointCountStep.hashCode());
		result = prime * result + ((this.pointCountAmount == null) ? 0 : this.pointCountAmount.hashCode());
		result = prime * result + ((this.atMostPercent == null) ? 0 : this.atMostPercent.hashCode());
		result = prime * result + ((this.atLeastAmount == null) ? 0 : this.atLeastAmount.hashCode());
		result = prime * result + ((this.pointsAmount == null) ? 0 : this.pointsAmount.hashCode());
		result = prime * result + ((this.ruleId == null) ? 0 : this.ruleId.hashCode());
		result = prime * result + ((this.ruleName == null) ? 0 : this.ruleName.hashCode());
		result = prime * result + ((this.ruleDescTitle == null) ? 0 : this.ruleDescTitle.hashCode());
		result = prime * result + ((this.caption == null) ? 0 : this.caption.hashCode());
		result = prime * result + ((this.ruleTip == null) ? 0 : this.ruleTip.hashCode());
		result = prime * result + ((this.pointName == null) ? 0 : this.pointName.hashCode());
		return result;
	}

	/**
	 * Lists all 13 fields by name through the helper, nulls included, so the output shows which
	 * values the server left unset.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper( this )
				.add( "token", this.token )
				.add( "atMostAmount", this.atMostAmount )
				.add( "pointCountStep", this.pointCountStep )
				.add( "pointCountAmount", this.pointCountAmount )
				.add( "atMostPercent", this.atMostPercent )
				.add( "atLeastAmount", this.atLeastAmount )
				.add( "pointsAmount", this.pointsAmount )
				.add( "ruleId", this.ruleId )
				.add( "ruleName", this.ruleName )
				.add( "ruleDescTitle", this.ruleDescTitle )
				.add( "caption", this.caption )
				.add( "ruleTip", this.ruleTip )
				.add( "pointName", this.pointName )
				.toString();
	}
	}
