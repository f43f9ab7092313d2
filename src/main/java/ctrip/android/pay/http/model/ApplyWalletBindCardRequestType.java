/*
 * Request body for applying to bind a card to a wallet: it carries the pay token, the chosen card
 * brand, discount, installment count, coupon list and scene values, plus the inherited request
 * head. Callers either pass everything through the ten-argument constructor, or start from the
 * no-arg constructor and then fill fields through setters or direct public access. equals,
 * hashCode and toString all walk the same ten fields in the same order. A new field must therefore
 * be added to each of them and to the constructor to keep them in step.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/*
* 钱包绑卡接口
*/
public class ApplyWalletBindCardRequestType extends PayHttpBaseRequest implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 支付口令
     */
    public String payToken = "";
    /**
     * 选中的card的Id
     */
    public String selectedBrandId = "";
    /**
     * 选中的优惠券
     */
    public String selectedDiscountId = "";
    /**
     * 选中的银行卡期数
     */
    public String selectedInstallmentNumber = "";
    /**
     * Starts at 0 like noUseDiscountContinue, while cardAmount, catalogCouponList and pageScene
     * below have no initializer and stay null until set.
     */
    public Integer scene = 0;
    /**
     * 是否不使用券/优惠继续绑卡
     */
    public Integer noUseDiscountContinue = 0;
    /**
     * Held as text rather than a number, so equals compares it character by character: an amount
     * of "10" and one of "10.00" count as different requests.
     */
    public String cardAmount;
    /**
     * 目录券列表
     */
    public List<String> catalogCouponList;
    /**
     * 页面场景
     */
    public Integer pageScene;

    /**
     * Arguments arrive in a different order from the field declarations, with cardAmount second,
     * so positional calls must follow this signature. Every argument is stored as given, replacing
     * the field defaults even when null is passed. requestHead is written to the field inherited
     * from the base request.
     */
    public ApplyWalletBindCardRequestType(RequestHead requestHead, String payToken, String cardAmount, String selectedBrandId, String selectedDiscountId,
                                          String selectedInstallmentNumber, Integer scene, Integer noUseDiscountContinue, List<String> catalogCouponList, Integer pageScene) {
        this.requestHead = requestHead;
        this.payToken = payToken;
        this.cardAmount = cardAmount;
        this.selectedBrandId = selectedBrandId;
        this.selectedDiscountId = selectedDiscountId;
        this.selectedInstallmentNumber = selectedInstallmentNumber;
        this.scene = scene;
        this.noUseDiscountContinue = noUseDiscountContinue;
        // The caller's list object itself is kept, so later changes the caller makes to that list
        // alter this request's equals and hashCode results.
        this.catalogCouponList = catalogCouponList;
        this.pageScene = pageScene;
    }

    /**
     * Leaves the four initialized string fields at their empty defaults and scene and
     * noUseDiscountContinue at 0; cardAmount, catalogCouponList and pageScene remain null.
     */
    public ApplyWalletBindCardRequestType() {
    }

    /**
     * Gets the requestHead.
     *
     * @return {@link RequestHead}
     */
    @Override
    public RequestHead getRequestHead() {
        return this.requestHead;
    }

    /**
     * Sets the requestHead.
     *
     * @param requestHead the requestHead.
     */
    @Override
    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    /**
     * Gets the payToken.
     *
     * @return {@link String}
     */
    public String getPayToken() {
        return this.payToken;
    }

    /**
     * Sets the payToken.
     *
     * @param payToken the payToken.
     */
    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    /**
     * Gets the cardAmount.
     *
     * @return {@link String}
     */
    public String getCardAmount() {
        return this.cardAmount;
    }

    /**
     * Sets the cardAmount.
     *
     * @param cardAmount the cardAmount.
     */
    public void setCardAmount(String cardAmount) {
        this.cardAmount = cardAmount;
    }

    /**
     * Gets the selectedBrandId.
     *
     * @return {@link String}
     */
    public String getSelectedBrandId() {
        return this.selectedBrandId;
    }

    /**
     * Sets the selectedBrandId.
     *
     * @param selectedBrandId the selectedBrandId.
     */
    public void setSelectedBrandId(String selectedBrandId) {
        this.selectedBrandId = selectedBrandId;
    }

    /**
     * Gets the selectedDiscountId.
     *
     * @return {@link String}
     */
    public String getSelectedDiscountId() {
        return this.selectedDiscountId;
    }

    /**
     * Sets the selectedDiscountId.
     *
     * @param selectedDiscountId the selectedDiscountId.
     */
    public void setSelectedDiscountId(String selectedDiscountId) {
        this.selectedDiscountId = selectedDiscountId;
    }

    /**
     * Gets the selectedInstallmentNumber.
     *
     * @return {@link String}
     */
    public String getSelectedInstallmentNumber() {
        return this.selectedInstallmentNumber;
    }

    /**
     * Sets the selectedInstallmentNumber.
     *
     * @param selectedInstallmentNumber the selectedInstallmentNumber.
     */
    public void setSelectedInstallmentNumber(String selectedInstallmentNumber) {
        this.selectedInstallmentNumber = selectedInstallmentNumber;
    }

    /**
     * Gets the scene.
     *
     * @return {@link Integer}
     */
    public Integer getScene() {
        return this.scene;
    }

    /**
     * Sets the scene.
     *
     * @param scene the scene.
     */
    public void setScene(Integer scene) {
        this.scene = scene;
    }

    /**
     * Gets the noUseDiscountContinue.
     *
     * @return {@link Integer}
     */
    public Integer getNoUseDiscountContinue() {
        return this.noUseDiscountContinue;
    }

    /**
     * Sets the noUseDiscountContinue.
     *
     * @param noUseDiscountContinue the noUseDiscountContinue.
     */
    public void setNoUseDiscountContinue(Integer noUseDiscountContinue) {
        this.noUseDiscountContinue = noUseDiscountContinue;
    }

    /**
     * Gets the catalogCouponList.
     *
     * @return {@link List<String>}
     */
    public List<String> getCatalogCouponList() {
        return this.catalogCouponList;
    }

    /**
     * Sets the catalogCouponList.
     *
     * @param catalogCouponList the catalogCouponList.
     */
    public void setCatalogCouponList(List<String> catalogCouponList) {
        this.catalogCouponList = catalogCouponList;
    }

    /**
     * Gets the pageScene.
     *
     * @return {@link Integer}
     */
    public Integer getPageScene() {
        return this.pageScene;
    }

    /**
     * Sets the pageScene.
     *
     * @param pageScene the pageScene.
     */
    public void setPageScene(Integer pageScene) {
        this.pageScene = pageScene;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object object) {
        // Starts false so each early exit below reports inequality.
        boolean equal = false;
        if (object == null) {
            return equal;
        }
        // Compares exact runtime classes rather than using instanceof, so an instance of a
        // subclass is never equal to one of this class, even with identical fields.
        if (this.getClass() != object.getClass()) {
            return equal;
        }
        ApplyWalletBindCardRequestType target = (ApplyWalletBindCardRequestType) object;
        // Objects.equals treats two nulls as equal and never throws on null. The list check uses
        // List.equals, so coupon lists must hold equal elements in the same order to match.
        equal = Objects.equals(this.requestHead, target.requestHead)
                && Objects.equals(this.payToken, target.payToken)
                && Objects.equals(this.cardAmount, target.cardAmount)
                && Objects.equals(this.selectedBrandId, target.selectedBrandId)
                && Objects.equals(this.selectedDiscountId, target.selectedDiscountId)
                && Objects.equals(this.selectedInstallmentNumber, target.selectedInstallmentNumber)
                && Objects.equals(this.scene, target.scene)
                && Objects.equals(this.noUseDiscountContinue, target.noUseDiscountContinue)
                && Objects.equals(this.catalogCouponList, target.catalogCouponList)
                && Objects.equals(this.pageScene, target.pageScene);
        return equal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Folds each field in with multiplier 31, in the same order equals checks them, with null
        // counting as 0, so equal requests always hash alike. The int arithmetic wraps silently on
        // overflow, which happens here because ten multiplications by 31 exceed the int range.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((null == requestHead) ? 0 : requestHead.hashCode());
        result = prime * result + ((null == payToken) ? 0 : payToken.hashCode());
        result = prime * result + ((null == cardAmount) ? 0 : cardAmount.hashCode());
        result = prime * result + ((null == selectedBrandId) ? 0 : selectedBrandId.hashCode());
        result = prime * result + ((null == selectedDiscountId) ? 0 : selectedDiscountId.hashCode());
        result = prime * result + ((null == selectedInstallmentNumber) ? 0 : selectedInstallmentNumber.hashCode());
        result = prime * result + ((null == scene) ? 0 : scene.hashCode());
        result = prime * result + ((null == noUseDiscountContinue) ? 0 : noUseDiscountContinue.hashCode());
        // Hashes the list by its elements and their order, matching the List.equals comparison
        // above.
        result = prime * result + ((null == catalogCouponList) ? 0 : catalogCouponList.hashCode());
        result = prime * result + ((null == pageScene) ? 0 : pageScene.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Adds every field by name, including payToken and the coupon list, so anything that logs
        // this string records those values.
        return MoreObjects.toStringHelper(this)
                .add("requestHead", requestHead)
                .add("payToken", payToken)
                .add("cardAmount", cardAmount)
                .add("selectedBrandId", selectedBrandId)
                .add("selectedDiscountId", selectedDiscountId)
                .add("selectedInstallmentNumber", selectedInstallmentNumber)
                .add("scene", scene)
                .add("noUseDiscountContinue", noUseDiscountContinue)
                .add("catalogCouponList", catalogCouponList)
                .add("pageScene", pageScene)
                .toString();
    }
}
