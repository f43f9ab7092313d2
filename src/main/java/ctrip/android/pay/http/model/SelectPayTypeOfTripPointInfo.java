/*
 * Describes a card's point information for a pay-type selection: a brand id, a bank code, a card
 * info id, a numeric card type and a list of status strings. The values are set through the
 * constructor or through setters. equals and hashCode compare and fold the same five fields, so
 * equal instances hash alike.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 积分信息
 * 
 */
public class SelectPayTypeOfTripPointInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String brandId;
	public String bankCode;
	public String cardInfoId;
	/**
	 * Boxed Integer, so it is null when unset and must be checked before unboxing.
	 */
	public Integer cardType;
	/**
	 * Kept by reference, not copied; changing the list afterwards changes this object's equality
	 * and hash.
	 */
	public List<String> status;

	/**
	 * Takes three String parameters in a row, so brandId, bankCode and cardInfoId can be swapped
	 * without a compile error.
	 */
	public SelectPayTypeOfTripPointInfo(String brandId, String bankCode,
			String cardInfoId, Integer cardType, List<String> status) {
		super();
		this.brandId = brandId;
		this.bankCode = bankCode;
		this.cardInfoId = cardInfoId;
		this.cardType = cardType;
		this.status = status;
	}

	public SelectPayTypeOfTripPointInfo() {
		super();
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getCardInfoId() {
		return cardInfoId;
	}

	public void setCardInfoId(String cardInfoId) {
		this.cardInfoId = cardInfoId;
	}

	public Integer getCardType() {
		return cardType;
	}

	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}

	public List<String> getStatus() {
		return status;
	}

	public void setStatus(List<String> status) {
		this.status = status;
	}

	/**
	 * Returns false for null or for another runtime class, and otherwise matches all five fields
	 * with Objects.equals; status must hold equal elements in the same order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SelectPayTypeOfTripPointInfo other = (SelectPayTypeOfTripPointInfo) obj;
		return (Objects.equals(brandId, other.brandId)
				&& Objects.equals(bankCode, other.bankCode)
				&& Objects.equals(cardInfoId, other.cardInfoId)
				&& Objects.equals(cardType, other.cardType) && Objects.equals(
				status, other.status));
	}

	/**
	 * With every field null, the five folding steps give 31^5 = 28629151.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result
				+ (this.brandId == null ? 0 : this.brandId.hashCode());
		result = 31 * result
				+ (this.bankCode == null ? 0 : this.bankCode.hashCode());
		result = 31 * result
				+ (this.cardInfoId == null ? 0 : this.cardInfoId.hashCode());
		result = 31 * result
				+ (this.cardType == null ? 0 : this.cardType.hashCode());
		result = 31 * result
				+ (this.status == null ? 0 : this.status.hashCode());
		return result;
	}

	/**
	 * Prints the status list through the list's own toString.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("brandId", this.brandId)
				.add("bankCode", this.bankCode)
				.add("cardInfoId", this.cardInfoId)
				.add("cardType", this.cardType)
				.add("status", this.status)
				.toString();
	}
}
