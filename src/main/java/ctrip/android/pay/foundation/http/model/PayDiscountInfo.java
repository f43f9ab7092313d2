/*
 * Holds one payment discount offer as a mutable set of public fields, most with a plain getter and
 * setter. Amounts, limits and texts are kept as Strings exactly as given, and nothing here parses
 * or checks them. equals, hashCode and toString all work over the same 25 fields, the ones the
 * long constructor fills. clone copies every field and also duplicates the nested coupon model, so
 * a copy can be edited without touching that model in the original.
 */
package ctrip.android.pay.foundation.http.model;

import ctrip.android.pay.foundation.server.model.CouponBackExtendModel;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PayDiscountInfo implements Serializable, Cloneable {
    /**
     * The id is fixed, so serialized data stays readable after fields are added. On
     * deserialization Java does not run this class's field initializers, so a field missing from
     * the stream comes back null rather than "" or 0.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every field except couponBackExtendModel starts non-null ("", 0 or a new empty list), so a
     * no-arg instance can be read without null checks; the long constructor and the setters can
     * still store null.
     */
    public String token = "";
	public Integer category = 0;
	public String discountKey = ""; /* 支付優惠Key */
	public Integer discountType = 0;
	/**
	 * The list object is stored and returned by reference, so callers holding it share it with
	 * this instance and with any shallow clone.
	 */
	public List<String> discountStatus = new ArrayList<>();
	public List<String> supportCatalogs = new ArrayList<>(); /* 一组产品支持的类型 */
	public String availableMinAmount = ""; /* 最低使用金额 */
	/**
	 * cardTypeID, siscountContent and brandCatalogCode have no getters or setters and are not
	 * constructor parameters. They are also ignored by equals, hashCode and toString, so two
	 * offers differing only in these fields compare equal. clone still copies them.
	 */
	public String cardTypeID = ""; /* 可用的卡券号 */
    public String siscountContent = "";
	public String discountAmount = ""; /* 抵扣金额 */
	public Integer discountLevel = 0;
	public String discountTitle = ""; /* 优惠名称 */
	public String promotionId = ""; /* 对应活动id */
	public String extend = ""; /* 拓展字段 */
	public String bankName = ""; /* 支持银行名称 */
	public String supportBrands = "";
	public Integer brandCatalogCode = 0;
	public String discountContent = "";
	public String brandId = "";
	public String bankCode = ""; /* 支持bankCode */
	public String notice = ""; /* 讲解说明 */
	public String discountLimitAmount = ""; /* 最高减免值 */
    public String thirdRetainTips = "";
    public Integer methodId = 0;
    public String couponBackExtend = "";
    /**
     * Nothing in this class builds this model from couponBackExtend or the reverse, so the two are
     * set independently. The model is left out of equals, hashCode and toString, and only clone
     * treats it specially.
     */
    public CouponBackExtendModel couponBackExtendModel = null;
    public String invalidTip = "";
    public String amountChangeText = "";
    public String discountPercent = "";


	/**
	 * Arguments are positional and stored as given, null included. The last two parameters are
	 * discountPercent then amountChangeText, the reverse of their declaration order, so swapping
	 * them compiles silently. The four fields that are not parameters keep their initial values,
	 * with couponBackExtendModel left null.
	 */
	public PayDiscountInfo(String token,Integer category,String discountKey,Integer discountType,List<String> discountStatus,List<String> supportCatalogs,String availableMinAmount,String discountAmount,Integer discountLevel,String discountTitle,String promotionId,String extend,String bankName,String supportBrands,String discountContent,String brandId,String bankCode,String notice,String discountLimitAmount,String thirdRetainTips,Integer methodId,String couponBackExtend,String invalidTip,String discountPercent,String amountChangeText) {
		this.token = token;
		this.category = category;
		this.discountKey = discountKey;
		this.discountType = discountType;
		this.discountStatus = discountStatus;
		this.supportCatalogs = supportCatalogs;
		this.availableMinAmount = availableMinAmount;
		this.discountAmount = discountAmount;
		this.discountLevel = discountLevel;
		this.discountTitle = discountTitle;
		this.promotionId = promotionId;
		this.extend = extend;
		this.bankName = bankName;
		this.supportBrands = supportBrands;
		this.discountContent = discountContent;
		this.brandId = brandId;
		this.bankCode = bankCode;
		this.notice = notice;
		this.discountLimitAmount = discountLimitAmount;
		this.thirdRetainTips = thirdRetainTips;
		this.methodId = methodId;
		this.couponBackExtend = couponBackExtend;
		this.invalidTip = invalidTip;
		this.amountChangeText = amountChangeText;
		this.discountPercent = discountPercent;
	}

	/**
	 * Leaves every field at its declared default, giving "" for Strings, 0 for Integers, empty
	 * lists and a null coupon model.
	 */
	public PayDiscountInfo() {
	}


	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public Integer getCategory() {
		return category;
	}


	public void setCategory(Integer category) {
		this.category = category;
	}


	public String getAmountChangeText(){
		return amountChangeText;
	}

	public void setAmountChangeText(String amountChangeText){
		this.amountChangeText = amountChangeText;
	}

	public String getDiscountKey() {
		return discountKey;
	}


	public void setDiscountKey(String discountKey) {
		this.discountKey = discountKey;
	}


	public Integer getDiscountType() {
		return discountType;
	}


	public void setDiscountType(Integer discountType) {
		this.discountType = discountType;
	}


	/**
	 * Returns the live list. Adding or removing items changes this object's equals and hashCode
	 * result, which matters if it already sits in a hash-based collection.
	 */
	public List<String> getDiscountStatus() {
		return discountStatus;
	}


	/**
	 * Stores the caller's list itself, not a copy, and accepts null.
	 */
	public void setDiscountStatus(List<String> discountStatus) {
		this.discountStatus = discountStatus;
	}


	public List<String> getSupportCatalogs() {
		return supportCatalogs;
	}


	public void setSupportCatalogs(List<String> supportCatalogs) {
		this.supportCatalogs = supportCatalogs;
	}


	public String getAvailableMinAmount() {
		return availableMinAmount;
	}


	public void setAvailableMinAmount(String availableMinAmount) {
		this.availableMinAmount = availableMinAmount;
	}


	public String getDiscountAmount() {
		return discountAmount;
	}


	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}


	public Integer getDiscountLevel() {
		return discountLevel;
	}

	public void setDiscountLevel(Integer discountLevel) {
		this.discountLevel = discountLevel;
	}


	public String getDiscountTitle() {
		return discountTitle;
	}


	public void setDiscountTitle(String discountTitle) {
		this.discountTitle = discountTitle;
	}


	public String getPromotionId() {
		return promotionId;
	}


	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}


	public String getExtend() {
		return extend;
	}


	public void setExtend(String extend) {
		this.extend = extend;
	}


	public String getBankName() {
		return bankName;
	}


	public void setBankName(String bankName) {
		this.bankName = bankName;
	}


	public String getSupportBrands() {
		return supportBrands;
	}


	public void setSupportBrands(String supportBrands) {
		this.supportBrands = supportBrands;
	}


	public String getDiscountContent() {
		return discountContent;
	}


	public void setDiscountContent(String discountContent) {
		this.discountContent = discountContent;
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


	public String getNotice() {
		return notice;
	}


	public void setNotice(String notice) {
		this.notice = notice;
	}


	public String getDiscountLimitAmount() {
		return discountLimitAmount;
	}


	public void setDiscountLimitAmount(String discountLimitAmount) {
		this.discountLimitAmount = discountLimitAmount;
	}

    public String getThirdRetainTips() {
        return thirdRetainTips;
    }

    public void setThirdRetainTips(String thirdRetainTips) {
        this.thirdRetainTips = thirdRetainTips;
    }

    public Integer getMethodId() {
        return methodId;
    }

    public void setMethodId(Integer methodId) {
        this.methodId = methodId;
    }

    public String getCouponBackExtend() {
        return couponBackExtend;
    }

    public void setCouponBackExtend(String couponBackExtend) {
        this.couponBackExtend = couponBackExtend;
    }

	public CouponBackExtendModel getCouponBackExtendModel() {
		return couponBackExtendModel;
	}

	public void setCouponBackExtendModel(CouponBackExtendModel couponBackExtendModel) {
		this.couponBackExtendModel = couponBackExtendModel;
	}
	public String getInvalidTip() {
		return invalidTip;
	}

	public void setInvalidTip(String invalidTip) {
		this.invalidTip = invalidTip;
	}
	public String getDiscountPercent() {
		return discountPercent;
	}

	public void setDiscountPercent(String discountPercent) {
		this.discountPercent = discountPercent;
	}

	/**
	 * Two offers are equal only when all 25 compared fields match. Objects.equals treats two nulls
	 * as equal and one null as unequal, so a null field never throws here.
	 */
	@Override
	public boolean equals( Object obj ) {
		if (obj == null) {
			return false;
		}
		// Exact class comparison rather than instanceof, so an instance of a subclass never equals
		// a plain PayDiscountInfo.
		if (getClass() != obj.getClass()) return false;
		PayDiscountInfo other = (PayDiscountInfo) obj;
		if (!Objects.equals(this.token, other.token)) {
			return false;
		}
		if (!Objects.equals(this.category, other.category)) {
			return false;
		}
		if (!Objects.equals(this.discountKey, other.discountKey)) {
			return false;
		}
		if (!Objects.equals(this.discountType, other.discountType)) {
			return false;
		}
		// For the two lists, List.equals compares elements one by one in order, so ["a","b"] and
		// ["b","a"] differ.
		if (!Objects.equals(this.discountStatus, other.discountStatus)) {
			return false;
		}
		if (!Objects.equals(this.supportCatalogs, other.supportCatalogs)) {
			return false;
		}
		if (!Objects.equals(this.availableMinAmount, other.availableMinAmount)) {
			return false;
		}
		if (!Objects.equals(this.discountAmount, other.discountAmount)) {
			return false;
		}
		if (!Objects.equals(this.discountLevel, other.discountLevel)) {
			return false;
		}
		if (!Objects.equals(this.discountTitle, other.discountTitle)) {
			return false;
		}
		if (!Objects.equals(this.promotionId, other.promotionId)) {
			return false;
		}
		if (!Objects.equals(this.extend, other.extend)) {
			return false;
		}
		if (!Objects.equals(this.bankName, other.bankName)) {
			return false;
		}
		if (!Objects.equals(this.supportBrands, other.supportBrands)) {
			return false;
		}
		if (!Objects.equals(this.discountContent, other.discountContent)) {
			return false;
		}
		if (!Objects.equals(this.brandId, other.brandId)) {
			return false;
		}
		if (!Objects.equals(this.bankCode, other.bankCode)) {
			return false;
		}
		if (!Objects.equals(this.notice, other.notice)) {
			return false;
		}
		if (!Objects.equals(this.discountLimitAmount, other.discountLimitAmount)) {
			return false;
		}
		if (!Objects.equals(this.thirdRetainTips, other.thirdRetainTips)) {
			return false;
		}
		if (!Objects.equals(this.methodId, other.methodId)) {
			return false;
		}
		if (!Objects.equals(this.couponBackExtend, other.couponBackExtend)) {
			return false;
		}
		if (!Objects.equals(this.invalidTip, other.invalidTip)) {
			return false;
		}
		if (!Objects.equals(this.discountPercent, other.discountPercent)) {
			return false;
		}
		if (!Objects.equals(this.amountChangeText, other.amountChangeText)) {
			return false;
		}
		return true;
	}

	/**
	 * Folds the same 25 fields as equals with the usual 31-multiplier scheme, using 0 for a null
	 * field, so equal objects hash alike. With all 25 fields null the result is 31^25 with int
	 * overflow, which is deterministic. The fold order differs slightly from the comparison order
	 * in equals, and that does not affect equality.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.token == null) ? 0 : this.token.hashCode());
		result = prime * result + ((this.category == null) ? 0 : this.category.hashCode());
		result = prime * result + ((this.discountKey == null) ? 0 : this.discountKey.hashCode());
		result = prime * result + ((this.discountType == null) ? 0 : this.discountType.hashCode());
		result = prime * result + ((this.discountStatus == null) ? 0 : this.discountStatus.hashCode());
		result = prime * result + ((this.supportCatalogs == null) ? 0 : this.supportCatalogs.hashCode());
		result = prime * result + ((this.availableMinAmount == null) ? 0 : this.availableMinAmount.hashCode());
		result = prime * result + ((this.discountAmount == null) ? 0 : this.discountAmount.hashCode());
		result = prime * result + ((this.discountLevel == null) ? 0 : this.discountLevel.hashCode());
		result = prime * result + ((this.discountTitle == null) ? 0 : this.discountTitle.hashCode());
		result = prime * result + ((this.promotionId == null) ? 0 : this.promotionId.hashCode());
		result = prime * result + ((this.extend == null) ? 0 : this.extend.hashCode());
		result = prime * result + ((this.bankName == null) ? 0 : this.bankName.hashCode());
		result = prime * result + ((this.supportBrands == null) ? 0 : this.supportBrands.hashCode());
		result = prime * result + ((this.discountContent == null) ? 0 : this.discountContent.hashCode());
		result = prime * result + ((this.brandId == null) ? 0 : this.brandId.hashCode());
		result = prime * result + ((this.bankCode == null) ? 0 : this.bankCode.hashCode());
		result = prime * result + ((this.notice == null) ? 0 : this.notice.hashCode());
		result = prime * result + ((this.discountLimitAmount == null) ? 0 : this.discountLimitAmount.hashCode());
		result = prime * result + ((this.thirdRetainTips == null) ? 0 : this.thirdRetainTips.hashCode());
		result = prime * result + ((this.methodId == null) ? 0 : this.methodId.hashCode());
		result = prime * result + ((this.couponBackExtend == null) ? 0 : this.couponBackExtend.hashCode());
		result = prime * result + ((this.invalidTip == null) ? 0 : this.invalidTip.hashCode());
		result = prime * result + ((this.amountChangeText == null) ? 0 : this.amountChangeText.hashCode());
		result = prime * result + ((this.discountPercent == null) ? 0 : this.discountPercent.hashCode());
		return result;
	}

	/**
	 * Prints the same 25 fields in declaration-like order through the helper. cardTypeID,
	 * siscountContent, brandCatalogCode and couponBackExtendModel do not appear in the output.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper( this )
				.add( "token", this.token )
				.add( "category", this.category )
				.add( "discountKey", this.discountKey )
				.add( "discountType", this.discountType )
				.add( "discountStatus", this.discountStatus )
				.add( "supportCatalogs", this.supportCatalogs )
				.add( "availableMinAmount", this.availableMinAmount )
				.add( "discountAmount", this.discountAmount )
				.add( "discountLevel", this.discountLevel )
				.add( "discountTitle", this.discountTitle )
				.add( "promotionId", this.promotionId )
				.add( "extend", this.extend )
				.add( "bankName", this.bankName )
				.add( "supportBrands", this.supportBrands )
				.add( "discountContent", this.discountContent )
				.add( "brandId", this.brandId )
				.add( "bankCode", this.bankCode )
				.add( "notice", this.notice )
				.add( "discountLimitAmount", this.discountLimitAmount )
				.add( "thirdRetainTips", this.thirdRetainTips )
				.add( "methodId", this.methodId )
				.add( "couponBackExtend", this.couponBackExtend )
				.add( "invalidTip", this.invalidTip )
				.add( "amountChangeText", this.amountChangeText )
				.add( "discountPercent", this.discountPercent )
				.toString();
	}

	/**
	 * Object.clone makes a field-by-field copy. Strings and Integers are immutable, so sharing
	 * them is harmless, but the two lists stay shared between original and copy.
	 */
	@Override
	public PayDiscountInfo clone() {
		PayDiscountInfo clone = null;
		try {
			clone = (PayDiscountInfo) super.clone();
			// Only the coupon model gets its own copy, so changes to the clone's model leave the
			// original's alone. A null model stays null.
			if (this.couponBackExtendModel != null) {
				clone.couponBackExtendModel = this.couponBackExtendModel.clone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clone;
	}
}
