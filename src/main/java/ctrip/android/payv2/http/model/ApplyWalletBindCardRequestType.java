/*
 * Request body for applying to bind a card through the wallet: it carries the pay token, amount,
 * chosen coupon, discount and installment ids, a scene code, a value for continuing with an
 * unusable coupon, and a coupon list. Values come either from the nine-argument constructor or
 * field by field after the no-argument one. equals, hashCode and toString all cover the same nine
 * fields, including the inherited requestHead, so two requests compare equal only when every field
 * matches.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 申请银联绑定接口请求参数
 */
public class ApplyWalletBindCardRequestType extends PayHttpBaseRequest implements Serializable {

  /**
   * 序列ID
   */
  private static final long serialVersionUID = 1L;

  /**
   * payToken
   */
  public String payToken = "";

  /**
   * 订单金额
   */
  public String cardAmount;

  /**
   * 带出券码
   */
  public String selectedBrandId = "";

  /**
   * 带出优惠码
   */
  public String selectedDiscountId = "";

  /**
   * 分期期数
   */
  public String selectedInstallmentNumber = "";

  /**
   * 请求场景
   */
  public Integer scene = 0;

  /**
   * 不可用券码继续
   */
  public Integer noUseDiscountContinue = 0;

  /**
   * 商品券码列表
   */
  public List<String> catalogCouponList;

  /**
   * Assigns every argument as given, so a null here replaces the empty-string or zero default the
   * field would otherwise keep; no argument is checked.
   */
  public ApplyWalletBindCardRequestType(
      RequestHead requestHead,
      String payToken,
      String cardAmount,
      String selectedBrandId,
      String selectedDiscountId,
      String selectedInstallmentNumber,
      Integer scene,
      Integer noUseDiscountContinue,
      List<String> catalogCouponList
  ) {
    super();
    // requestHead is inherited from PayHttpBaseRequest, which is why it is set here rather than
    // declared in this class.
    this.requestHead = requestHead;
    this.payToken = payToken;
    this.cardAmount = cardAmount;
    this.selectedBrandId = selectedBrandId;
    this.selectedDiscountId = selectedDiscountId;
    this.selectedInstallmentNumber = selectedInstallmentNumber;
    this.scene = scene;
    this.noUseDiscountContinue = noUseDiscountContinue;
    // The list reference is stored as is, not copied, so later changes the caller makes to it show
    // up in this request, including its equals and hashCode results.
    this.catalogCouponList = catalogCouponList;
  }

  /**
   * Leaves the field defaults in place: empty strings for payToken and the three selected ids, 0
   * for scene and noUseDiscountContinue, and null for cardAmount and catalogCouponList.
   */
  public ApplyWalletBindCardRequestType() {
    super();
  }

  public RequestHead getRequestHead() {
    return requestHead;
  }

  public void setRequestHead(RequestHead requestHead) {
    this.requestHead = requestHead;
  }

  public String getPayToken() {
    return payToken;
  }

  public void setPayToken(String payToken) {
    this.payToken = payToken;
  }

  public String getCardAmount() {
    return cardAmount;
  }

  public void setCardAmount(String cardAmount) {
    this.cardAmount = cardAmount;
  }

  public String getSelectedBrandId() {
    return selectedBrandId;
  }

  public void setSelectedBrandId(String selectedBrandId) {
    this.selectedBrandId = selectedBrandId;
  }

  public String getSelectedDiscountId() {
    return selectedDiscountId;
  }

  public void setSelectedDiscountId(String selectedDiscountId) {
    this.selectedDiscountId = selectedDiscountId;
  }

  public String getSelectedInstallmentNumber() {
    return selectedInstallmentNumber;
  }

  public void setSelectedInstallmentNumber(String selectedInstallmentNumber) {
    this.selectedInstallmentNumber = selectedInstallmentNumber;
  }

  public Integer getScene() {
    return scene;
  }

  public void setScene(Integer scene) {
    this.scene = scene;
  }

  public Integer getNoUseDiscountContinue() {
    return noUseDiscountContinue;
  }

  public void setNoUseDiscountContinue(Integer noUseDiscountContinue) {
    this.noUseDiscountContinue = noUseDiscountContinue;
  }

  public List<String> getCatalogCouponList() {
    return catalogCouponList;
  }

  public void setCatalogCouponList(List<String> catalogCouponList) {
    this.catalogCouponList = catalogCouponList;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Requires the exact same runtime class, so an instance of a subclass never equals an instance
    // of this class even with identical fields.
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    final ApplyWalletBindCardRequestType that = (ApplyWalletBindCardRequestType) obj;
    // Objects.equals treats two nulls as equal and a null against a non-null value as unequal, so
    // a null field matches only a null field.
    return Objects.equals(this.requestHead, that.requestHead)
        && Objects.equals(this.payToken, that.payToken)
        && Objects.equals(this.cardAmount, that.cardAmount)
        && Objects.equals(this.selectedBrandId, that.selectedBrandId)
        && Objects.equals(this.selectedDiscountId, that.selectedDiscountId)
        && Objects.equals(this.selectedInstallmentNumber, that.selectedInstallmentNumber)
        && Objects.equals(this.scene, that.scene)
        && Objects.equals(this.noUseDiscountContinue, that.noUseDiscountContinue)
        && Objects.equals(this.catalogCouponList, that.catalogCouponList);
  }

  @Override
  public int hashCode() {
    // Folds the fields in the same order as equals with the multiplier 31, a null counting as 0;
    // if payToken were the only non-null field, with hash 5, that 5 would be multiplied by 31
    // seven more times, once per later field, with int overflow wrapping silently.
    int result = 1;
    result = 31 * result + ((this.requestHead == null) ? 0 : this.requestHead.hashCode());
    result = 31 * result + ((this.payToken == null) ? 0 : this.payToken.hashCode());
    result = 31 * result + ((this.cardAmount == null) ? 0 : this.cardAmount.hashCode());
    result = 31 * result + ((this.selectedBrandId == null) ? 0 : this.selectedBrandId.hashCode());
    result =
        31 * result + ((this.selectedDiscountId == null) ? 0 : this.selectedDiscountId.hashCode());
    result =
        31 * result + ((this.selectedInstallmentNumber == null) ? 0
            : this.selectedInstallmentNumber.hashCode());
    result = 31 * result + ((this.scene == null) ? 0 : this.scene.hashCode());
    result = 31 * result + ((this.noUseDiscountContinue == null) ? 0
        : this.noUseDiscountContinue.hashCode());
    result = 31 * result + ((this.catalogCouponList == null) ? 0 : this.catalogCouponList.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Lists all nine fields by name in declaration order through MoreObjects.toStringHelper.
    return MoreObjects.toStringHelper(this)
        .add("requestHead", this.requestHead)
        .add("payToken", this.payToken)
        .add("cardAmount", this.cardAmount)
        .add("selectedBrandId", this.selectedBrandId)
        .add("selectedDiscountId", this.selectedDiscountId)
        .add("selectedInstallmentNumber", this.selectedInstallmentNumber)
        .add("scene", this.scene)
        .add("noUseDiscountContinue", this.noUseDiscountContinue)
        .add("catalogCouponList", this.catalogCouponList)
        .toString();
  }

}
